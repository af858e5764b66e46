/*
 * Keeps the temporary basal rate dialog in step with its type radio group: switching type shows
 * either the percent spinner or the amount field and at once writes the matching temporary rate to
 * the diary entry, using the duration chosen in the unit spinner.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.bralatia.base.widgets.ExtendedEditText;
import com.bralatia.diabetescoach.DiaryEntry;
import com.bralatia.diabetescoach.free.R;

class BasisRateTypeListener implements RadioGroup.OnCheckedChangeListener
{
    final EditDiaryEntryFragment owner;
    final Spinner unitSpinner;
    final Spinner percentSpinner;
    final String[] unitValues;
    final ExtendedEditText amountEdit;
    final String[] percentValues;
    final DiaryEntry entry;

    BasisRateTypeListener( final EditDiaryEntryFragment owner, final Spinner unitSpinner, final Spinner percentSpinner, final String[] unitValues, final ExtendedEditText amountEdit, final String[] percentValues, final DiaryEntry entry )
    {
        this.owner = owner;
        this.unitSpinner = unitSpinner;
        this.percentSpinner = percentSpinner;
        this.unitValues = unitValues;
        this.amountEdit = amountEdit;
        this.percentValues = percentValues;
        this.entry = entry;
    }

    @Override
    public void onCheckedChanged( final RadioGroup group, final int checkedId )
    {
        final int unitSelection = unitSpinner.getSelectedItemPosition();
        final int percentSelection = percentSpinner.getSelectedItemPosition();
        // Returning here also skips the visibility switch, so the shown input stays as it was
        // while a spinner has no selection.
        if ( unitSelection == AdapterView.INVALID_POSITION || percentSelection == AdapterView.INVALID_POSITION ) {
            return;
        }

        final int unit = NumberParser.parseInt( unitValues[ unitSelection ], 30 );
        if ( checkedId == R.id.change_type_percentaged ) {
            percentSpinner.setVisibility( View.VISIBLE );
            amountEdit.setVisibility( View.GONE );
            final int percent = NumberParser.parseInt( percentValues[ percentSelection ], 0 );
            // e.g. a percent value of 50 with a unit value of 60 stores ratio 0.5 for 60.
            entry.setPumpTempRatio( percent / 100.0f, unit );
        } else {
            percentSpinner.setVisibility( View.GONE );
            amountEdit.setVisibility( View.VISIBLE );
            final float amount = NumberParser.parseFloat( amountEdit, -Float.MAX_VALUE );
            // When the parser returns the fallback marker, the entry keeps its previous rate, yet
            // the amount field is still shown so a value can be entered.
            if ( amount != -Float.MAX_VALUE ) {
                entry.setPumpTempRateAbsolute( amount, unit );
            }
        }
    }
}
