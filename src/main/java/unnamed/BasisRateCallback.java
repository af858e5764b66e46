/*
 * Takes the hourly values from a basal rate dialog and writes them either into the rate this
 * callback was built with or into a new rate, then stores the result on the host and displays it.
 */
package unnamed;

import android.support.annotation.NonNull;

import com.bralatia.diabetescoach.BasisRate;

class BasisRateCallback implements ValuesFiller
{
    final EditDiaryEntryFragment owner;
    final BasisRate rate;
    final EditDiaryEntryFragment2 rateStore;

    BasisRateCallback( final EditDiaryEntryFragment owner, final BasisRate rate, final EditDiaryEntryFragment2 rateStore )
    {
        this.owner = owner;
        this.rate = rate;
        this.rateStore = rateStore;
    }

    @Override
    public void fillValues( @NonNull final BasisRateDialog dialog, final float[] values )
    {
        final BasisRate newRate;
        // A null rate means there was no basal rate yet, so one is created from the values.
        if ( rate == null ) {
            newRate = new BasisRate( rateStore.selectDefaultPage(), values );
        } else {
            rate.setHourlyRates( values );
            newRate = rate;
        }
        rateStore.setBasisRate( newRate );
        owner.updateBasisRateView( newRate );
    }
}
