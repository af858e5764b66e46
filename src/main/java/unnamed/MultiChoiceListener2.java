/*
 * Stores each checkbox toggle from a multi-choice dialog into the shared boolean array at the
 * item's position.
 */
package unnamed;

import android.content.DialogInterface;

public final class MultiChoiceListener2
    implements android.content.DialogInterface.OnMultiChoiceClickListener
{

    public MultiChoiceListener2(boolean aflag[])
    {
        checked = aflag;
    }

    public void onClick(DialogInterface dialoginterface, int i, boolean flag)
    {
        // Writes into the caller's array, so the array must be at least as long as the list of
        // items.
        checked[i] = flag;
    }

    final boolean checked[];
}
