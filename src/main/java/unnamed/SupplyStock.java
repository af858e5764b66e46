/*
 * Tracks consumable supplies: test strips, lancets, pen needles, insulin cartridges, and the
 * insulin left in each pen or pump. All of it is stored in the default SharedPreferences. An
 * instance loads counts and settings in its constructor and changes them as uses are recorded
 * (useLancet, or recordDoses to recordUsage to consumeInsulin). It writes every field back with
 * saveState. When a lancet, needle or cartridge is due, it first checks a ChecklistDialog for a
 * stored answer, and otherwise shows an AlertDialog whose listeners call back into the instance.
 * Static helpers read and write single keys without an instance, and estimateDaysLeft with
 * getStockSummary turn stock and usage statistics into refill text.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

import com.bralatia.diabetescoach.BasisRate;
import com.bralatia.diabetescoach.DiaryProvider.Diary.Statistics;
import com.bralatia.diabetescoach.Settings;
import com.bralatia.diabetescoach.free.R;

import java.text.DateFormat;
import java.util.Calendar;

public class SupplyStock {
   /**
    * Consumption-tracking flags read from preferences; a lancet or needle prompt is shown only
    * when both the track flag and its matching remember flag are true.
    */
   private boolean trackLancet;
   private boolean trackPenNeedle;
   private boolean rememberLancet;
   private boolean rememberPenNeedle;
   /**
    * Taken from Settings in loadSettings; they decide which cartridge kinds estimateDaysLeft
    * includes and whether bolus and correction share one pen (type 3).
    */
   private boolean bolusEnabled;
   private boolean basalEnabled;
   private boolean correctionEnabled;
   private boolean sharedBolusCorrection;
   private boolean pumpEnabled;
   /**
    * Package sizes are only loaded, exposed through getters and saved back; nothing in this class
    * computes with them.
    */
   private int packageSizeStrips;
   private int packageSizeLancets;
   private int packageSizePenNeedles;
   private int packageSizeCartridges;
   /**
    * Cartridge capacities in dose units, used as the full-reservoir value on refill and to turn
    * cartridge counts into insulin amounts. A stored 0 is replaced by 300.
    */
   private int bolusCartridgeSize;
   private int correctionCartridgeSize;
   private int basisCartridgeSize;
   private int pumpCartridgeSize;
   /**
    * Number of uses after which a lancet or pen needle is due; the string fallback in loadSettings
    * forces these to be at least 1.
    */
   private int lancetReplaceAfter;
   private int needleReplaceAfter;
   private boolean trackStrips;
   /**
    * Public stock counts that callers may change directly. The consume methods clamp them at 0,
    * and saveState persists them.
    */
   public int stripStock;
   public int lancetStock;
   public int penNeedleStock;
   public int bolusCartridgeStock;
   public int correctionCartridgeStock;
   public int basisCartridgeStock;
   public int pumpCartridgeStock;
   /**
    * Insulin remaining in each pen or the pump, lowered by consumeInsulin and reset to the full
    * cartridge size by refillCartridge.
    */
   public float bolusInPen;
   public float correctionInPen;
   public float basisInPen;
   public float pumpInsulin;
   /**
    * Uses since the last replacement. Types 0 and 3 share the bolus needle counter, and the pump
    * has no counter.
    */
   private int currentLancetUses;
   private int currentBolusNeedleUses;
   private int currentCorrectionNeedleUses;
   private int currentBasisNeedleUses;

   /**
    * Uses the shared Settings instance for this context.
    */
   public SupplyStock(@NonNull Context context) {
      this(context, Settings.getInstance(context));
   }

   /**
    * Loads every persisted stock value, then the settings. The order matters: the in-pen defaults
    * are half of the cartridge sizes, which loadSettings sets first. With no stored value and a
    * 300 size, the default is 150.
    */
   public SupplyStock(@NonNull Context context, @NonNull Settings settings) {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
      this.stripStock = prefs.getInt("bloodsugar_test_stripes_in_stock", 0);
      this.lancetStock = prefs.getInt("lancets_in_stock", 0);
      this.penNeedleStock = prefs.getInt("insulin_pen_needles_in_stock", 0);
      this.bolusCartridgeStock = prefs.getInt("bolus_insulin_cartridges_in_stock", 0);
      this.correctionCartridgeStock = prefs.getInt("correction_insulin_cartridges_in_stock", 0);
      this.basisCartridgeStock = prefs.getInt("basis_insulin_cartridges_in_stock", 0);
      this.pumpCartridgeStock = prefs.getInt("pump_insulin_cartridges_in_stock", 0);
      loadSettings(context, settings);
      this.bolusInPen = prefs.getFloat("bolus_insulin_in_pen", this.bolusCartridgeSize / 2.0F);
      this.correctionInPen = prefs.getFloat("correction_insulin_in_pen", this.correctionCartridgeSize / 2.0F);
      this.basisInPen = prefs.getFloat("basis_insulin_in_pen", this.basisCartridgeSize / 2.0F);
      this.pumpInsulin = prefs.getFloat("insulin_in_pump", this.pumpCartridgeSize / 2.0F);
      this.currentLancetUses = prefs.getInt("current_lancet_uses", 0);
      this.currentBolusNeedleUses = prefs.getInt("current_bolus_needle_uses", 0);
      this.currentCorrectionNeedleUses = prefs.getInt("current_correction_needle_uses", 0);
      this.currentBasisNeedleUses = prefs.getInt("current_basis_needle_uses", 0);
   }

   /**
    * Reads the stored reservoir for a type code without an instance. Codes 0 and 3 read the bolus
    * pen, 4 and 5 read the pump, and unknown codes give 0.
    */
   public static float readInsulinInPen(@NonNull Context context, int insulinType) {
      float inPen;
      switch(insulinType) {
      case 0:
      case 3:
         inPen = readBolusInPen(context);
         break;
      case 1:
         inPen = readCorrectionInPen(context);
         break;
      case 2:
         inPen = readBasisInPen(context);
         break;
      case 4:
      case 5:
         inPen = readPumpInsulin(context);
         break;
      default:
         inPen = 0.0F;
      }

      return inPen;
   }

   /**
    * Same type mapping as readInsulinInPen, but returns the capacity; unknown codes give 0, not
    * the 300 fallback.
    */
   public static int readCartridgeSizeFor(@NonNull Context context, int insulinType) {
      int cartridgeSize;
      switch(insulinType) {
      case 0:
      case 3:
         cartridgeSize = readBolusCartridgeSize(context);
         break;
      case 1:
         cartridgeSize = readCorrectionCartridgeSize(context);
         break;
      case 2:
         cartridgeSize = readBasisCartridgeSize(context);
         break;
      case 4:
      case 5:
         cartridgeSize = readPumpCartridgeSize(context);
         break;
      default:
         cartridgeSize = 0;
      }

      return cartridgeSize;
   }

   /**
    * The static readers default to 150, which matches the constructor's default only when the
    * cartridge size is 300.
    */
   public static float readBolusInPen(@NonNull Context context) {
      return PreferenceManager.getDefaultSharedPreferences(context).getFloat("bolus_insulin_in_pen", 150.0F);
   }

   public static float readCorrectionInPen(@NonNull Context context) {
      return PreferenceManager.getDefaultSharedPreferences(context).getFloat("correction_insulin_in_pen", 150.0F);
   }

   public static float readBasisInPen(@NonNull Context context) {
      return PreferenceManager.getDefaultSharedPreferences(context).getFloat("basis_insulin_in_pen", 150.0F);
   }

   public static float readPumpInsulin(@NonNull Context context) {
      return PreferenceManager.getDefaultSharedPreferences(context).getFloat("insulin_in_pump", 150.0F);
   }

   /**
    * Uses apply, so the write is asynchronous; a read from the same SharedPreferences object still
    * sees the new value.
    */
   public static void writePumpInsulin(@NonNull Context context, float amount) {
      PreferenceManager.getDefaultSharedPreferences(context).edit().putFloat("insulin_in_pump", amount).apply();
   }

   /**
    * A stored 0 is treated like a missing value, so callers never receive 0 here; the three
    * readers below follow the same rule.
    */
   public static int readPumpCartridgeSize(@NonNull Context context) {
      int size = PreferenceManager.getDefaultSharedPreferences(context).getInt("cartridge_size_pump", 300);
      if(size == 0) {
         size = 300;
      }

      return size;
   }

   public static int readBolusCartridgeSize(@NonNull Context context) {
      int size = PreferenceManager.getDefaultSharedPreferences(context).getInt("cartridge_size_bolus", 300);
      if(size == 0) {
         size = 300;
      }

      return size;
   }

   public static int readCorrectionCartridgeSize(@NonNull Context context) {
      int size = PreferenceManager.getDefaultSharedPreferences(context).getInt("cartridge_size_correction", 300);
      if(size == 0) {
         size = 300;
      }

      return size;
   }

   public static int readBasisCartridgeSize(@NonNull Context context) {
      int size = PreferenceManager.getDefaultSharedPreferences(context).getInt("cartridge_size_basis", 300);
      if(size == 0) {
         size = 300;
      }

      return size;
   }

   /**
    * Reloads configuration only; stock counts, reservoirs and use counters stay as they are. An
    * insulin type value of -1 or lower in Settings disables that kind for estimateDaysLeft.
    */
   public void loadSettings(Context context, Settings settings) {
      this.pumpEnabled = settings.isUseInsulinPump();
      this.bolusEnabled = settings.getBolusInsulinType() >= 0L;
      this.basalEnabled = settings.getBasisInsulinType() >= 0L;
      this.correctionEnabled = settings.isUseCorrectionInsulin();
      this.sharedBolusCorrection = settings.isCorrectionAndBolusSharePen();
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
      // These defaults apply only while no value has been saved; after the first saveState the
      // stored values win.
      this.packageSizeStrips = prefs.getInt("package_size_bloodsugar_test_stripes", 50);
      this.packageSizeLancets = prefs.getInt("package_size_lancets", 200);
      this.packageSizePenNeedles = prefs.getInt("package_size_insulin_pen_needles", 100);
      this.packageSizeCartridges = prefs.getInt("package_size_cartridges", 10);
      this.bolusCartridgeSize = prefs.getInt("cartridge_size_bolus", 300);
      if(this.bolusCartridgeSize == 0) {
         this.bolusCartridgeSize = 300;
      }

      this.correctionCartridgeSize = prefs.getInt("cartridge_size_correction", 300);
      if(this.correctionCartridgeSize == 0) {
         this.correctionCartridgeSize = 300;
      }

      this.basisCartridgeSize = prefs.getInt("cartridge_size_basis", 300);
      if(this.basisCartridgeSize == 0) {
         this.basisCartridgeSize = 300;
      }

      this.pumpCartridgeSize = prefs.getInt("cartridge_size_pump", 300);
      if(this.pumpCartridgeSize == 0) {
         this.pumpCartridgeSize = 300;
      }

      this.trackStrips = prefs.getBoolean("track_bloodsugar_test_stripe_consumption", true);
      this.trackLancet = prefs.getBoolean("track_lancet_consumption", false);
      this.trackPenNeedle = prefs.getBoolean("track_insulin_pen_needle_consumption", false);
      this.rememberLancet = prefs.getBoolean("track_lancet_consumption_remember", true);
      this.rememberPenNeedle = prefs.getBoolean("track_insulin_pen_needle_consumption_remember", true);

      // saveState stores these values as strings, so fall back to parsing them
      int usages;
      String needleSetting;
      try {
         // getInt throws ClassCastException when the key holds a String, so the catch parses the
         // text. A value of "3" gives 3, while "0", "-2", "abc" or null all give 1.
         this.lancetReplaceAfter = prefs.getInt("replace_lancet_after_usages", 1);
      } catch (ClassCastException e) {
         String lancetSetting = prefs.getString("replace_lancet_after_usages", (String)null);
         usages = 1;
         if(lancetSetting != null) {
            try {
               usages = Integer.parseInt(lancetSetting);
            } catch (NumberFormatException ignored) {
               ;
            }
         }

         if(usages <= 0) {
            usages = 1;
         }

         this.lancetReplaceAfter = usages;
      }

      try {
         // Same int-or-string fallback as the lancet threshold, with the same lower bound of 1.
         this.needleReplaceAfter = prefs.getInt("replace_insulin_pen_needle_after_usages", 1);
      } catch (ClassCastException e) {
         needleSetting = prefs.getString("replace_insulin_pen_needle_after_usages", (String)null);
         usages = 1;
         if(needleSetting != null) {
            try {
               usages = Integer.parseInt(needleSetting);
            } catch (NumberFormatException ignored) {
               ;
            }
         }

         if(usages <= 0) {
            usages = 1;
         }

         this.needleReplaceAfter = usages;
      }

   }

   /**
    * Each finger prick uses one test strip and one lancet use. State is saved before any prompt,
    * so the new count survives even if the dialog is never answered.
    */
   public void useLancet(@NonNull final Context context, @NonNull final ChecklistDialog decision) {
      this.consumeStrip();
      ++this.currentLancetUses;
      this.saveState(context);
      // With replace-after 3, the third call makes the count 3 and the lancet becomes due; it
      // stays due on later calls until replaceLancet resets the count.
      if(this.isLancetDue()) {
         if(this.isLancetTracked()) {
            // A stored valueA of 1 means replace at once and -1 means keep the lancet. Any other
            // value opens the dialog, whose listeners receive this instance and the same decision
            // object.
            decision.begin();
            if(decision.valueA == 1) {
               this.replaceLancet(context);
               decision.end();
            } else if(decision.valueA == -1) {
               decision.end();
            } else {
               BaseUtils.createDialogBuilder(context).setTitle(R.string.coach_instruction_title_replace_lancet).setMessage(context.getString(R.string.coach_instruction_replace_lancet, new Object[]{Integer.valueOf(this.currentLancetUses)})).setPositiveButton(R.string.coach_replaced, new LancetReplaceListener(this, context, decision)).setNegativeButton(R.string.coach_keep_using, new LancetKeepListener(this, decision)).setCancelable(false).show();
            }
         } else {
            // Without tracking the lancet is swapped silently, so one lancet leaves stock every
            // replace-after uses.
            this.replaceLancet(context);
         }
      }

   }

   public int getPackageSizeStrips() {
      return this.packageSizeStrips;
   }

   public int getPackageSizeLancets() {
      return this.packageSizeLancets;
   }

   public int getPackageSizePenNeedles() {
      return this.packageSizePenNeedles;
   }

   public int getPackageSizeCartridges() {
      return this.packageSizeCartridges;
   }

   public int getLancetReplaceAfter() {
      return this.lancetReplaceAfter;
   }

   public int getNeedleReplaceAfter() {
      return this.needleReplaceAfter;
   }

   public int getBolusCartridgeSize() {
      return this.bolusCartridgeSize;
   }

   public int getCorrectionCartridgeSize() {
      return this.correctionCartridgeSize;
   }

   public int getBasisCartridgeSize() {
      return this.basisCartridgeSize;
   }

   public int getPumpCartridgeSize() {
      return this.pumpCartridgeSize;
   }

   /**
    * Clamps at 0 and returns true whenever the stock ends at 0, including when it was already
    * empty.
    */
   public boolean consumeStrip() {
      this.stripStock = Math.max(0, this.stripStock - 1);
      return this.stripStock == 0;
   }

   /**
    * Writes every field, including settings, so values that static helpers stored after this
    * instance loaded are overwritten. apply commits asynchronously.
    */
   public void saveState(@NonNull Context context) {
      SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(context).edit();
      ed.putInt("bloodsugar_test_stripes_in_stock", this.stripStock).putInt("lancets_in_stock", this.lancetStock).putInt("bolus_insulin_cartridges_in_stock", this.bolusCartridgeStock).putInt("correction_insulin_cartridges_in_stock", this.correctionCartridgeStock).putInt("basis_insulin_cartridges_in_stock", this.basisCartridgeStock).putInt("pump_insulin_cartridges_in_stock", this.pumpCartridgeStock).putFloat("bolus_insulin_in_pen", this.bolusInPen).putFloat("correction_insulin_in_pen", this.correctionInPen).putFloat("basis_insulin_in_pen", this.basisInPen).putFloat("insulin_in_pump", this.pumpInsulin).putInt("current_lancet_uses", this.currentLancetUses).putInt("current_bolus_needle_uses", this.currentBolusNeedleUses).putInt("current_correction_needle_uses", this.currentCorrectionNeedleUses).putInt("current_basis_needle_uses", this.currentBasisNeedleUses).putInt("insulin_pen_needles_in_stock", this.penNeedleStock).putInt("package_size_bloodsugar_test_stripes", this.packageSizeStrips).putInt("package_size_lancets", this.packageSizeLancets).putInt("package_size_insulin_pen_needles", this.packageSizePenNeedles).putInt("package_size_cartridges", this.packageSizeCartridges).putInt("cartridge_size_bolus", this.bolusCartridgeSize).putInt("cartridge_size_correction", this.correctionCartridgeSize).putInt("cartridge_size_basis", this.basisCartridgeSize).putInt("cartridge_size_pump", this.pumpCartridgeSize).putBoolean("track_bloodsugar_test_stripe_consumption", this.trackStrips).putBoolean("track_lancet_consumption", this.trackLancet).putBoolean("track_insulin_pen_needle_consumption", this.trackPenNeedle).putBoolean("track_lancet_consumption_remember", this.rememberLancet).putBoolean("track_insulin_pen_needle_consumption_remember", this.rememberPenNeedle).putString("replace_lancet_after_usages", Integer.toString(this.lancetReplaceAfter)).putString("replace_insulin_pen_needle_after_usages", Integer.toString(this.needleReplaceAfter));

     ed.apply();
   }

   /**
    * Since lancetReplaceAfter is read as an int without a lower bound, a stored int of 0 or less
    * makes every use due.
    */
   public boolean isLancetDue() {
      return this.currentLancetUses >= this.lancetReplaceAfter;
   }

   public boolean isLancetTracked() {
      return this.trackLancet && this.rememberLancet;
   }

   /**
    * Resetting the count to 0 means the next isLancetDue check needs lancetReplaceAfter more uses.
    */
   protected void replaceLancet(@NonNull Context context) {
      this.currentLancetUses = 0;
      this.consumeLancet();
      this.saveState(context);
   }

   public boolean consumeLancet() {
      this.lancetStock = Math.max(0, this.lancetStock - 1);
      return this.lancetStock == 0;
   }

   /**
    * Doses of 0 or less are skipped. With a shared pen, bolus and correction are recorded as one
    * type-3 use of their sum, and the syringe flag is true if either dose used one. For example, 4
    * plus 2 records 6 on one needle use. Basis and pump doses are recorded separately after that.
    */
   public void recordDoses(@NonNull Context context, boolean useBolusSyringe, float dose, boolean useCorrectionSyringe, float corrDose, boolean useBasisSyringe, float basisDose, boolean usePump, float pumpBolus, @NonNull ChecklistDialog decision) {
      if(this.sharedBolusCorrection) {
         float decide = dose + corrDose;
         if(decide > 0.0F) {
            this.recordUsage(context, 3, useBolusSyringe || useCorrectionSyringe, decide, decision);
         }
      } else {
         if(dose > 0.0F) {
            this.recordUsage(context, 0, useBolusSyringe, dose, decision);
         }

         if(corrDose > 0.0F) {
            this.recordUsage(context, 1, useCorrectionSyringe, corrDose, decision);
         }
      }

      if(basisDose > 0.0F) {
         this.recordUsage(context, 2, useBasisSyringe, basisDose, decision);
      }

      if(pumpBolus > 0.0F) {
         this.recordUsage(context, 5, usePump, pumpBolus, decision);
      }

   }

   /**
    * Subtracts the basal insulin delivered since the last update from the stored pump amount and
    * clamps the result at 0. A negative timestamp means no earlier update, so nothing is
    * subtracted. The timestamp is set to now only when the pump is in use; otherwise the method
    * returns 0 and writes nothing.
    */
   public static float updatePumpInsulin(@NonNull Context context) {
      Settings settings = Settings.getInstance(context);
      float pumpInsulin;
      if(!settings.isUseInsulinPump()) {
         pumpInsulin = 0.0F;
      } else {
         long now = System.currentTimeMillis();
         long lastUpdate = Settings.getLastInsulinInPumpUpdate(context);
         if(lastUpdate >= 0L) {
            float newInsulin = BasisRate.integrateBasis(context, BasisRate.findBetween(context, lastUpdate, now), BasisRate.loadTemporaryChanges(context, lastUpdate, now), BasisRate.collectEntryTimes(context, lastUpdate, now), lastUpdate, now);
            pumpInsulin = Math.max(0.0F, readPumpInsulin(context) - newInsulin);
            writePumpInsulin(context, pumpInsulin);
         } else {
            pumpInsulin = readPumpInsulin(context);
         }

         settings.setLastInsulinInPumpUpdate(now);
      }

      return pumpInsulin;
   }

   /**
    * Handles one dose: needle accounting first, then the pump amount is refreshed, then the dose
    * is taken from the reservoir, with a prompt if the reservoir runs empty. State is saved at the
    * end even while a dialog is still open; the listeners hold this instance and act on it later.
    */
   protected void recordUsage(@NonNull final Context context, final int insulinType, boolean usedSyringe, float dose, @NonNull final ChecklistDialog decision) {
      if(usedSyringe) {
         // incrementUses returns false for the pump, so no intermediate save happens for it.
         if(this.incrementUses(insulinType)) {
            this.saveState(context);
         }

         if(this.needsNeedleReplace(insulinType)) {
            if(this.isPenNeedleTracked()) {
               decision.begin();
               // valueB plays the same role for needles that valueA plays for lancets in
               // useLancet: 1 replaces, -1 keeps, anything else asks.
               if(decision.valueB == 1) {
                  this.resetUses(context, insulinType);
                  decision.end();
               } else if(decision.valueB == -1) {
                  decision.end();
               } else {
                  AlertDialog.Builder b = BaseUtils.createDialogBuilder(context);
                  // The message counter matches the one needsNeedleReplace checked; type 3 uses
                  // the bolus counter.
                  switch(insulinType) {
                  default:
                     b.setMessage(context.getString(R.string.coach_instruction_replace_needle_bolus, new Object[]{Integer.valueOf(this.currentBolusNeedleUses)}));
                     break;
                  case 1:
                     b.setMessage(context.getString(R.string.coach_instruction_replace_needle_correction, new Object[]{Integer.valueOf(this.currentCorrectionNeedleUses)}));
                     break;
                  case 2:
                     b.setMessage(context.getString(R.string.coach_instruction_replace_needle_basis, new Object[]{Integer.valueOf(this.currentBasisNeedleUses)}));
                     break;
                  case 3:
                     b.setMessage(context.getString(R.string.coach_instruction_replace_needle_shared_bolus_correction, new Object[]{Integer.valueOf(this.currentBolusNeedleUses)}));
                  case 5:
                  }

                  b.setTitle(R.string.coach_instruction_title_replace_needle).setPositiveButton(R.string.coach_replaced, new NeedleReplaceListener(this, context, insulinType, decision)).setNegativeButton(R.string.coach_keep_using, new NeedleKeepListener(this, decision)).setCancelable(false).show();
               }
            } else {
               this.resetUses(context, insulinType);
            }
         }
      }

      // Runs on every dose, even when no pump is used. The instance field takes the stored amount
      // minus basal, so an earlier in-memory pump value is replaced rather than merged.
      float updatedPumpInsulin = updatePumpInsulin(context);
      if(this.pumpEnabled) {
         this.pumpInsulin = updatedPumpInsulin;
      }
      // For example, with 5 left and a dose of 8, the reservoir clamps to 0 and the cartridge
      // prompt follows.
      if(this.consumeInsulin(dose, insulinType)) {
         decision.begin();
         // The stored answer is kept per insulin type, unlike the single lancet and needle
         // answers.
         int answer = decision.getResult(insulinType);
         if(answer == 1) {
            this.refillCartridge(context, insulinType);
            decision.end();
         } else if(answer == -1) {
            decision.end();
         } else {
            AlertDialog.Builder b = BaseUtils.createDialogBuilder(context);
            switch(insulinType) {
            default:
               b.setMessage(R.string.coach_instruction_replace_insulin_cartridge_bolus);
               break;
            case 1:
               b.setMessage(R.string.coach_instruction_replace_insulin_cartridge_correction);
               break;
            case 2:
               b.setMessage(R.string.coach_instruction_replace_insulin_cartridge_basis);
               break;
            case 3:
               b.setMessage(R.string.coach_instruction_replace_insulin_cartridge_shared_bolus_correction);
               break;
            case 5:
               b.setMessage(R.string.coach_instruction_replace_insulin_cartridge_pump);
               break;
            }
            b.setTitle(R.string.coach_instruction_title_replace_insulin_cartridge).setPositiveButton(R.string.coach_replaced, new CartridgeReplaceListener(this, context, insulinType, decision)).setNegativeButton(R.string.no, new CartridgeKeepListener(this, decision, insulinType)).setCancelable(false).show();
         }
      }

      this.saveState(context);
   }

   public boolean isPenNeedleTracked() {
      return this.trackPenNeedle && this.rememberPenNeedle;
   }

   /**
    * Clamped at 0; returns true when the needle stock ends empty.
    */
   public boolean consumePenNeedle() {
      this.penNeedleStock = Math.max(0, this.penNeedleStock - 1);
      return this.penNeedleStock == 0;
   }

   /**
    * Starts from true and clears it while the type's counter is below the threshold. With a
    * threshold of 1, the first counted use already makes the needle due. Types 0, 3 and any other
    * code fall to the bolus counter, and the pump never needs a needle.
    */
   public boolean needsNeedleReplace(int insulinType) {
      boolean s = true;
      switch(insulinType) {
      default:
         if(this.currentBolusNeedleUses < this.needleReplaceAfter) {
            s = false;
         }
         break;
      case 1:
         if(this.currentCorrectionNeedleUses < this.needleReplaceAfter) {
            s = false;
         }
         break;
      case 2:
         if(this.currentBasisNeedleUses < this.needleReplaceAfter) {
            s = false;
         }
         break;
      case 5:
         s = false;
      }

      return s;
   }

   /**
    * Returns false for codes it does not count, which includes the pump, so the caller knows no
    * counter changed.
    */
   private boolean incrementUses(int insulinType) {
      boolean success = true;
      switch(insulinType) {
      case 0:
      case 3:
         ++this.currentBolusNeedleUses;
         break;
      case 1:
         ++this.currentCorrectionNeedleUses;
         break;
      case 2:
         ++this.currentBasisNeedleUses;
         break;
      default:
         success = false;
      }

      return success;
   }

   /**
    * Types 0, 3 and any other code not listed draw from the bolus pen. The reservoir is clamped at
    * 0, and the method returns true only when it ends exactly at 0.
    */
   public boolean consumeInsulin(float dose, int insulinType) {
      boolean s = true;
      switch(insulinType) {
      case 1:
         this.correctionInPen = Math.max(0.0F, this.correctionInPen - dose);
         if(this.correctionInPen != 0.0F) {
            s = false;
         }
         break;
      case 2:
         this.basisInPen = Math.max(0.0F, this.basisInPen - dose);
         if(this.basisInPen != 0.0F) {
            s = false;
         }
         break;
      case 5:
         this.pumpInsulin = Math.max(0.0F, this.pumpInsulin - dose);
         if(this.pumpInsulin != 0.0F) {
            s = false;
         }
         break;
      default:
         this.bolusInPen = Math.max(0.0F, this.bolusInPen - dose);
         if(this.bolusInPen != 0.0F) {
            s = false;
         }
      }

      return s;
   }

   /**
    * Removes one full cartridge from the matching stock, clamped at 0, and returns true when that
    * stock is then empty; it uses the same type mapping as consumeInsulin.
    */
   public boolean consumeCartridge(int insulinType) {
      boolean s = true;
      switch(insulinType) {
      case 1:
         this.correctionCartridgeStock = Math.max(0, this.correctionCartridgeStock - 1);
         if(this.correctionCartridgeStock != 0) {
            s = false;
         }
         break;
      case 2:
         this.basisCartridgeStock = Math.max(0, this.basisCartridgeStock - 1);
         if(this.basisCartridgeStock != 0) {
            s = false;
         }
         break;
      case 5:
         this.pumpCartridgeStock = Math.max(0, this.pumpCartridgeStock - 1);
         if(this.pumpCartridgeStock != 0) {
            s = false;
         }
         break;
      default:
         this.bolusCartridgeStock = Math.max(0, this.bolusCartridgeStock - 1);
         if(this.bolusCartridgeStock != 0) {
            s = false;
         }
      }

      return s;
   }

   /**
    * Field 6 is Calendar.DAY_OF_YEAR and style 1 is DateFormat.LONG, so with 10 days left the text
    * names the date ten days ahead. 30 or more days give the one-month text, exactly 1 gives
    * tomorrow, and 0 or a negative value, including the -1 for unknown, gives the refill text.
    */
   public static String getStockSummary(@NonNull Context context, int daysLeft) {
      Resources res = context.getResources();
      String s;
      if(daysLeft >= 30) {
         s = res.getString(R.string.stock_summary_at_least_one_month);
      } else if(daysLeft > 1) {
         Calendar cal = Calendar.getInstance();
         cal.add(6, daysLeft);
         s = res.getString(R.string.stock_summary_refill_expected_on_date, new Object[]{DateFormat.getDateInstance(1).format(cal.getTime())});
      } else if(daysLeft == 1) {
         s = res.getString(R.string.stock_summary_refill_expected_tomorrow);
      } else {
         s = res.getString(R.string.stock_summary_refill);
      }

      return s;
   }

   /**
    * Takes the shortest estimate across strips, lancets, needles and each enabled cartridge kind,
    * ignoring -1 (no usage data). Returns -1 only when no estimate is known. Correction is
    * estimated on its own only when it does not share the bolus pen.
    */
   public int estimateDaysLeft(@NonNull Context context, @NonNull Statistics stats) {
      int daysLeft = minKnown(minKnown(this.stripDays(stats), this.lancetDays(stats)), this.penNeedleDays(stats));
      if(this.bolusEnabled) {
         daysLeft = minKnown(daysLeft, this.cartridgeDays(stats, this.sharedBolusCorrection ? 3 : 0));
      }

      if(!this.sharedBolusCorrection && this.correctionEnabled) {
         daysLeft = minKnown(daysLeft, this.cartridgeDays(stats, 1));
      }

      if(this.basalEnabled) {
         daysLeft = minKnown(daysLeft, this.cartridgeDays(stats, 2));
      }

      if(this.pumpEnabled) {
         daysLeft = minKnown(daysLeft, this.cartridgeDays(stats, 5));
      }

      return daysLeft;
   }

   /**
    * -1 or any negative value means unknown, so minKnown(-1, 12) is 12, minKnown(5, 12) is 5, and
    * minKnown(-1, -1) stays -1.
    */
   private static int minKnown(int a, int b) {
      if(a < 0) {
         return b;
      }
      if(b < 0) {
         return a;
      }
      return Math.min(a, b);
   }

   /**
    * Whole days of strips at the daily reading rate; stock 50 at 4.0 readings a day gives
    * floor(12.5) = 12. A rate of 0 gives -1.
    */
   public int stripDays(@NonNull Statistics stats) {
      float readings = stats.getScaledReadingCount(1);
      return readings == 0.0F?-1:(int)Math.floor((double)((float)this.stripStock / readings));
   }

   /**
    * Uses the reading rate too, so it assumes one lancet per reading, whatever the replace-after
    * setting is.
    */
   public int lancetDays(@NonNull Statistics stats) {
      float readings = stats.getScaledReadingCount(1);
      return readings == 0.0F?-1:(int)Math.floor((double)((float)this.lancetStock / readings));
   }

   /**
    * Uses the daily insulin-entry rate, counting one needle per entry.
    */
   public int penNeedleDays(@NonNull Statistics stats) {
      float insulinEntries = stats.getScaledInsulinEntries(1);
      return insulinEntries == 0.0F?-1:(int)Math.floor((double)((float)this.penNeedleStock / insulinEntries));
   }

   /**
    * Counts only unopened cartridges times capacity; insulin still in the pen is not included.
    * Three bolus cartridges of 300 at 40 a day give floor(900 / 40) = 22. Type 3 divides the bolus
    * stock by bolus plus correction usage, and a usage of 0 gives -1.
    */
   public int cartridgeDays(@NonNull Statistics stats, int insulinType) {
      int days = -1;
      float dailyUsage = 0.0F;
      switch(insulinType) {
      default:
         dailyUsage = stats.getScaledBolus(1);
         if(dailyUsage != 0.0F) {
            days = (int)Math.floor((double)((float)(this.bolusCartridgeStock * this.bolusCartridgeSize) / dailyUsage));
         }
         break;
      case 1:
         dailyUsage = stats.getScaledCorrection(1);
         if(dailyUsage != 0.0F) {
            days = (int)Math.floor((double)((float)(this.correctionCartridgeStock * this.correctionCartridgeSize) / dailyUsage));
         }
         break;
      case 2:
         dailyUsage = stats.getScaledBasalAmount(1);
         if(dailyUsage != 0.0F) {
            days = (int)Math.floor((double)((float)(this.basisCartridgeStock * this.basisCartridgeSize) / dailyUsage));
         }
         break;
      case 3:
         dailyUsage = stats.getScaledBolus(1) + stats.getScaledCorrection(1);
         if(dailyUsage != 0.0F) {
            days = (int)Math.floor((double)((float)(this.bolusCartridgeStock * this.bolusCartridgeSize) / dailyUsage));
         }
         break;
      case 5:
         dailyUsage = stats.getScaledPumpTotal(1);
         if(dailyUsage != 0.0F) {
            days = (int)Math.floor((double)((float)(this.pumpCartridgeStock * this.pumpCartridgeSize) / dailyUsage));
         }
      }

      return days;
   }

   /**
    * Clears the type's needle counter, takes one needle from stock and saves. Codes without a
    * counter, such as the pump, return before anything changes.
    */
   protected void resetUses(@NonNull Context context, int insulinType) {
      switch(insulinType) {
      case 0:
      case 3:
         this.currentBolusNeedleUses = 0;
         break;
      case 1:
         this.currentCorrectionNeedleUses = 0;
         break;
      case 2:
         this.currentBasisNeedleUses = 0;
         break;
      default:
         return;
      }

      this.consumePenNeedle();
      this.saveState(context);
   }

   /**
    * Unlike readCartridgeSizeFor, codes other than 1, 2 and 5 read the bolus size here, and a
    * stored 0 falls back to 300.
    */
   public static int readCartridgeSize(@NonNull SharedPreferences prefs, int insulinType) {
      int size;
      switch(insulinType) {
      case 1:
         size = prefs.getInt("cartridge_size_correction", 300);
         break;
      case 2:
         size = prefs.getInt("cartridge_size_basis", 300);
         break;
      case 5:
         size = prefs.getInt("cartridge_size_pump", 300);
         break;
      default:
         size = prefs.getInt("cartridge_size_bolus", 300);
      }

      if(size == 0) {
         size = 300;
      }

      return size;
   }

   public static void refillPen(@NonNull Context context, int insulinType) {
      refillPenPrefs(PreferenceManager.getDefaultSharedPreferences(context), insulinType);
   }

   /**
    * Sets the reservoir to a full cartridge and lowers that cartridge stock in one editor, so both
    * changes land in a single apply. It bypasses any live instance, whose later saveState would
    * overwrite these keys.
    */
   public static void refillPenPrefs(@NonNull SharedPreferences prefs, int insulinType) {
      int cartridgeSize = readCartridgeSize(prefs, insulinType);
      SharedPreferences.Editor ed = prefs.edit();
      switch(insulinType) {
      case 1:
         ed.putFloat("correction_insulin_in_pen", (float)cartridgeSize);
         break;
      case 2:
         ed.putFloat("basis_insulin_in_pen", (float)cartridgeSize);
         break;
      case 5:
         ed.putFloat("insulin_in_pump", (float)cartridgeSize);
         break;
      default:
         ed.putFloat("bolus_insulin_in_pen", (float)cartridgeSize);
      }

      decrementCartridgeStock(prefs, ed, insulinType);
      ed.apply();
   }

   /**
    * Stages the new count on the caller's editor without applying it. The returned value is not
    * clamped: a stock of 0 returns -1 while 0 is staged.
    */
   public static int decrementCartridgeStock(@NonNull SharedPreferences prefs, @NonNull SharedPreferences.Editor ed, int insulinType) {
      String key;
      switch(insulinType) {
      case 1:
         key = "correction_insulin_cartridges_in_stock";
         break;
      case 2:
         key = "basis_insulin_cartridges_in_stock";
         break;
      case 5:
         key = "pump_insulin_cartridges_in_stock";
         break;
      default:
         key = "bolus_insulin_cartridges_in_stock";
      }

      int remaining = prefs.getInt(key, 0) - 1;
      ed.putInt(key, Math.max(0, remaining));
      return remaining;
   }

   /**
    * Instance counterpart of refillPen: it uses the cached cartridge size, takes one cartridge
    * from stock and saves every field.
    */
   public void refillCartridge(@NonNull Context context, int insulinType) {
      switch(insulinType) {
      case 1:
         this.correctionInPen = (float)this.correctionCartridgeSize;
         break;
      case 2:
         this.basisInPen = (float)this.basisCartridgeSize;
         break;
      case 5:
         this.pumpInsulin = (float)this.pumpCartridgeSize;
         break;
      default:
         this.bolusInPen = (float)this.bolusCartridgeSize;
      }

      this.consumeCartridge(insulinType);
      this.saveState(context);
   }
}
