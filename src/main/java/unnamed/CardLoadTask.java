/*
 * Drives a background card load and turns its progress, finish and cancel callbacks into changes
 * on the owning fragment. Progress values and the final result both go through onResultsLoaded.
 * That method updates the activity's progress bar, except on KITKAT_WATCH, and hands the results
 * to the fragment, but only when the task is not cancelled and the activity is an
 * AppCompatActivity. Finishing and cancelling both reset the bar and release the fragment's
 * loadTask. Only finishing delivers results.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;

import com.bralatia.diabetescoach.dynamiclayout.Card;
import com.bralatia.diabetescoach.dynamiclayout.CardResults;
import com.bralatia.diabetescoach.dynamiclayout.ContentData;

public abstract class CardLoadTask extends AsyncTask<CardLoadRequest, CardResults, CardResults> {

    /**
     * The fragment whose activity shows progress, which receives the results, and whose loadTask
     * field this task releases.
     */
    final DynamicLayoutFragment fragment;

    @Override
    protected void onCancelled(CardResults value) {
        onLoadCancelled(value);
    }

    @Override
    protected void onPostExecute(CardResults value) {
        onLoadFinished(value);
    }

    @Override
    protected void onProgressUpdate(CardResults[] values) {
        updateProgress(values);
    }

    protected CardLoadTask(DynamicLayoutFragment fragment) {
        this.fragment = fragment;
    }


    protected void onResultsLoaded(CardResults results) {
        FragmentActivity activity = fragment.getActivity();
        if (!isCancelled()) {
            if (activity instanceof AppCompatActivity) {
                AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
                if (Build.VERSION.SDK_INT != Build.VERSION_CODES.KITKAT_WATCH) {
                    // Progress counts updated cards plus the fill fraction of each pending card
                    float fraction = 0f;
                    // Example: two updated cards and one pending card at level fraction 0.5 give
                    // state 2.5 and fraction 0.5, so the progress is round(10000 × 2.5 / 3.0) =
                    // 8333 out of 10000. With no updated and no pending cards the ratio is 0/0,
                    // which is NaN, and Math.round returns 0.
                    float state = results.getUpdated().size();
                    for (CardType2 type : results.getPending()) {
                        ContentData content = results.getOrCreateContent(type);
                        if (content != null) {
                            float toAdd = Card.getLevelFraction(content.getState());
                            fraction += (1f - toAdd);
                            state += toAdd;
                        }
                    }
                    appCompatActivity.setSupportProgress(Math.round(10000f * (state / (state + fraction))));
                }
                // Results are delivered even on KITKAT_WATCH, where the progress bar is skipped.
                fragment.loadResults(results);
            }
        }
    }

    protected void updateProgress(CardResults... values) {
        // Uses only the first published value; any others in the same batch are dropped.
        onResultsLoaded(values[0]);
    }

    protected void onLoadFinished(CardResults loaded) {
        FragmentActivity fragmentActivity = fragment.getActivity();
        if (fragmentActivity instanceof AppCompatActivity) {
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.KITKAT_WATCH) {
                AppCompatActivity appCompatActivity = (AppCompatActivity) fragmentActivity;
                appCompatActivity.setSupportProgressBarVisibility(false);
                appCompatActivity.setSupportProgressBarIndeterminateVisibility(false);
                appCompatActivity.setSupportProgress(0);
            }
        }
        // Clears the field only if the fragment has not started another task since this one.
        if (fragment.loadTask == this) {
            fragment.loadTask = null;
        }
        onResultsLoaded(loaded);
    }

    /**
     * Partial results passed to a cancelled task are not delivered to the fragment.
     */
    protected void onLoadCancelled(CardResults results) {
        FragmentActivity fragmentActivity = fragment.getActivity();
        if (fragmentActivity instanceof AppCompatActivity) {
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.KITKAT_WATCH) {
                AppCompatActivity appCompatActivity = (AppCompatActivity) fragmentActivity;
                appCompatActivity.setSupportProgressBarVisibility(false);
                appCompatActivity.setSupportProgressBarIndeterminateVisibility(false);
                appCompatActivity.setSupportProgress(0);
            }
        }
        if (fragment.loadTask == this) {
            fragment.loadTask = null;
        }
    }

}
