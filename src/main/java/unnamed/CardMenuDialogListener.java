package unnamed;

import android.content.DialogInterface;

/**
 * The "add card" dialog: adds the picked card type to the shortest column.
 */
class CardMenuDialogListener implements DialogInterface.OnClickListener {
	final CardColumnManager manager;
	final CardType2[] types;
	final CharSequence[] items;

	CardMenuDialogListener(CardColumnManager manager, CardType2[] types, CharSequence[] items) {
		this.manager = manager;
		this.types = types;
		this.items = items;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which >= 0 && which < types.length)
			manager.addCard(types[which], CardColumnManager.COLUMN_NONE, -1);
	}
}
