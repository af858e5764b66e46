/*
 * Answers a long press with a short toast telling the user that a plain click toggles the
 * favorite.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.bralatia.diabetescoach.free.R;

class FavoriteHintLongClickListener implements View.OnLongClickListener
{
	final PortionDefaults owner;
	final Context context;
	
	FavoriteHintLongClickListener( PortionDefaults owner, Context context )
	{
		this.owner = owner;
		this.context = context;
	}

	public boolean onLongClick( View v )
	{
		Toast.makeText( context, R.string.toast_click_to_toggle_favorite, Toast.LENGTH_SHORT ).show();
		// Returning true consumes the long press, so no click or context menu follows it.
		return true;
	}
}
