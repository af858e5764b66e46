/*
 * Dialog button listener that opens the store page through GooglePlayLauncher with the context it
 * was built with, whichever button fired it; ProRestrictions attaches it as the buy button.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;

final class BuyProClickListener implements DialogInterface.OnClickListener
{
    final Context context;

    BuyProClickListener(Context context)
    {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        GooglePlayLauncher.launch(context);
    }
}
