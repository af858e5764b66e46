/*
 * Opens a map app for the address typed into the edit form, or shows a toast when the field is
 * empty.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.bralatia.diabetescoach.free.R;

final class OpenMapListener implements View.OnClickListener {
	final EditText addressField;
	final Context context;

	OpenMapListener(EditText pAddressField, Context pContext) {
		addressField = pAddressField;
		context = pContext;
	}

	@Override
	public void onClick(View v) {
		Editable address = addressField.getText();
		if (TextUtils.isEmpty(address)) {
			Toast.makeText(context, R.string.toast_please_enter_an_address, Toast.LENGTH_SHORT).show();
		} else {
			// A geo URI with 0,0 coordinates and a q parameter asks the handling app to search for
			// the text rather than show a fixed point.
			Uri uri = Uri.parse("geo:0,0?q=" + address.toString());
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			context.startActivity(intent);
		}
	}
}
