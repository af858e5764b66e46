/*
 * Card load request for the statistics screen. The fragment sets both fields after construction,
 * and the base request gets a null Activity.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import com.bralatia.diabetescoach.dynamiclayout.CardResults;

import java.util.HashMap;

class StatisticsCardAdapter extends CardLoadRequest
   {
   DataProvider statisticsHelper;
   QueryFilter dataSource;

   StatisticsCardAdapter(Context context,CardResults cardResults,HashMap<CardType2,CardConfiguration> configurations)
      {
      super(context,cardResults,configurations,(Activity)null);
      }
   }
