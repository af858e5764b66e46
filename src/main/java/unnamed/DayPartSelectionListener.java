/*
 * Passes day-part spinner picks on to a StatisticsFragment by mapping positions 0 to 4 onto
 * DayPart constants. Any other position, and clearing the selection, change nothing.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.bralatia.diabetescoach.diabetes.DayPart;

class DayPartSelectionListener implements AdapterView.OnItemSelectedListener
   {
   final StatisticsFragment fragment;
   DayPartSelectionListener(StatisticsFragment fragment)
      {
      this.fragment=fragment;
      }

   @Override
   public void onItemSelected(AdapterView<?> parent,View view,int position,long id)
      {
      // The fragment selects the spinner with dayPart.ordinal(), so this mapping only matches it
      // while DayPart declares ALL_DAY, MORNING, NOON, EVENING, NIGHT in that order.
      switch(position)
         {
         case 0:
            fragment.setDayPart(DayPart.ALL_DAY);
            break;
         case 1:
            fragment.setDayPart(DayPart.MORNING);
            break;
         case 2:
            fragment.setDayPart(DayPart.NOON);
            break;
         case 3:
            fragment.setDayPart(DayPart.EVENING);
            break;
         case 4:
            fragment.setDayPart(DayPart.NIGHT);
            break;
         default:
         }
      }

   @Override
   public void onNothingSelected(AdapterView<?> parent)
      {
      }
   }
