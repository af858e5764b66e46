/*
 * Confirming the temporary basal rate dialog reads the duration spinner, the type radio group and
 * then either the percent spinner or the amount field, writes a temporary rate to the diary entry
 * and refreshes the editor's rate change view.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.AdapterView;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.bralatia.base.widgets.ExtendedEditText;
import com.bralatia.diabetescoach.DiaryEntry;
import com.bralatia.diabetescoach.free.R;

class BasisRateConfirmListener implements DialogInterface.OnClickListener
{
    final EditDiaryEntryFragment owner;
    final Spinner unitSpinner;
    final Spinner percentSpinner;
    final String[] unitValues;
    final RadioGroup typeGroup;
    final DiaryEntry entry;
    final ExtendedEditText amountEdit;

    BasisRateConfirmListener( final EditDiaryEntryFragment owner, final Spinner unitSpinner, final Spinner percentSpinner, final String[] unitValues, final RadioGroup typeGroup, final DiaryEntry entry, final ExtendedEditText amountEdit )
    {
        this.owner = owner;
        this.unitSpinner = unitSpinner;
        this.percentSpinner = percentSpinner;
        this.unitValues = unitValues;
        this.typeGroup = typeGroup;
        this.entry = entry;
        this.amountEdit = amountEdit;
    }

    @Override
    public void onClick( final DialogInterface dialog, final int which )
    {
        final int valueIndex = unitSpinner.getSelectedItemPosition();
        final int percentIndex = percentSpinner.getSelectedItemPosition();
        // If either spinner has no selection, the entry and the view stay unchanged, because both
        // positions are used as array indexes below.
        if ( valueIndex == AdapterView.INVALID_POSITION || percentIndex == AdapterView.INVALID_POSITION ) {
            return;
        }

        // unitValues runs parallel to the unit spinner's items; 30 is passed as the parser's
        // fallback value.
        final int unit = NumberParser.parseInt( unitValues[ valueIndex ], 30 );
        if ( typeGroup.getCheckedRadioButtonId() == R.id.change_type_percentaged ) {
            // The percent value list is read from resources here, in the same order as the percent
            // spinner's items.
            final int percent = NumberParser.parseInt( owner.getResources().getStringArray( R.array.basis_rate_change_percentages_values )[ percentIndex ], 0 );
            // The percent becomes a ratio, e.g. a value of 80 is stored as 0.8 together with the
            // duration.
            entry.setPumpTempRatio( percent / 100.0f, unit );
        } else {
            final float amount = NumberParser.parseFloat( amountEdit, -Float.MAX_VALUE );
            // The result is compared with the value passed in as fallback, so this marks that no
            // amount was obtained; then nothing is stored and the view is not refreshed.
            if ( amount == -Float.MAX_VALUE ) {
                return;
            }
            entry.setPumpTempRateAbsolute( amount, unit );
        }

        owner.updateBasisRateChangeView( entry );
    }
}
