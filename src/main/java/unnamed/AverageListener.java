/*
 * Records an estimated average and its local timestamp in the card's content data, marks the
 * statistics card updated, then hands results to the owning task.
 */
package unnamed;

import com.bralatia.diabetescoach.dynamiclayout.CardResults;
import com.bralatia.diabetescoach.dynamiclayout.ContentData;

class AverageListener implements EstimateListener
{
    final StatisticsLoadTask owner;
    final ContentData data;
    final CardResults results;

    AverageListener(StatisticsLoadTask task, ContentData data, CardResults results)
    {
        this.owner = task;
        this.data = data;
        this.results = results;
    }

    @Override
    public void onEstimate(float avgMgdl, long millisLocal)
    {
        //store the estimated average and publish it
        data.putCustomData(1, avgMgdl);
        data.putCustomData(2, millisLocal);
        data.setState(1);
        results.markUpdated(CardType2.STATISTICS_CORRECTED_BLOODSUGAR, 1);
        // Publishes a new CardResults built from the shared results object, not that object
        // itself.
        owner.publishResults(new CardResults(results));
    }
}
