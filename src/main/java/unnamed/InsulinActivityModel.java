/*
 * Steps a running insulin-on-board value and a glucose effect through time, summing bolus, basal,
 * carb and sports amounts along the way. Each accumulate call walks every recorded impact that has
 * already started and feeds it to applyImpact, which updates the totals and the running
 * insulin-on-board. The glucose factor is read from the current insulin-on-board, so the order of
 * impacts changes the result. reset starts a new period but keeps the glucose effect;
 * setInsulinOnBoard and resetGlucoseEffect clear it.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import it.unimi.dsi.fastutil.longs.Long2ReferenceMap;
import it.unimi.dsi.fastutil.longs.Long2ReferenceSortedMap;

import java.util.ArrayList;
import java.util.List;

class InsulinActivityModel
{
	private float bolusTotal;
	private float basalTotal;
	private float carbTotal;
	private float sportsTotal;

	private float insulinOnBoard;
	private float glucoseEffect;

	/**
	 * Impacts that started within 360000 time units of an accumulate time; appended on each call
	 * and cleared only by reset, so the same impact can appear more than once.
	 */
	@NonNull
	private final List<ActivityImpact> recentEntries;

	InsulinActivityModel(float insulinOnBoard, float glucoseEffect)
	{
		bolusTotal = 0;
		basalTotal = 0;
		carbTotal = 0;
		sportsTotal = 0;
		this.insulinOnBoard = insulinOnBoard;
		this.glucoseEffect = glucoseEffect;
		recentEntries = new ArrayList<>(3);
	}

	public float getInsulinOnBoard()
	{
		return insulinOnBoard;
	}

	public float getGlucoseEffect()
	{
		return glucoseEffect;
	}

	public float getBolusTotal()
	{
		return bolusTotal;
	}

	public float getBasalTotal()
	{
		return basalTotal;
	}

	public float getCarbTotal()
	{
		return carbTotal;
	}

	public float getSportsTotal()
	{
		return sportsTotal;
	}


	public void reset(float insulinOnBoard)
	{
		this.insulinOnBoard = insulinOnBoard;
		bolusTotal = 0;
		basalTotal = 0;
		carbTotal = 0;
		sportsTotal = 0;
		recentEntries.clear();
	}

	public void resetGlucoseEffect()
	{
		this.glucoseEffect = 0;
	}

	public @NonNull List<ActivityImpact> getRecentEntries()
	{
		// Returns the internal list itself, so changes by the caller change the model.
		return recentEntries;
	}

	void setInsulinOnBoard(float insulinOnBoard)
	{
		this.insulinOnBoard = insulinOnBoard;
		this.glucoseEffect = 0;
	}

	void accumulate(long currentTime, float insulinAmount, float carbsFactor, @Nullable Long2ReferenceSortedMap<List<ActivityImpact>> recordedActivities, int mode)
	{
		// With nothing recorded the step still adds 0.25 to the glucose effect and changes nothing
		// else.
		if (recordedActivities == null || recordedActivities.isEmpty())
		{
			glucoseEffect += 0.25f;

			return;
		}

		for (Long2ReferenceMap.Entry<List<ActivityImpact>> entry : recordedActivities.long2ReferenceEntrySet())
		{
			for (ActivityImpact impact : entry.getValue())
			{
				if (currentTime < impact.onsetTime)
					continue;

				// 100 * 60 * 60 = 360000, in the same unit as currentTime and onsetTime.
				if (Math.abs(currentTime - impact.onsetTime) < 100 * 60 * 60)
				{
					recentEntries.add(impact);
				}

				// The return value is not used; applyImpact works through the fields.
				applyImpact(impact, currentTime, carbsFactor, insulinAmount, mode);
			}
		}

		// Same fixed 0.25 per step as the empty case; the double sum is narrowed back to float by
		// the compound assignment.
		glucoseEffect += 0.25;
	}

	private float applyImpact(@NonNull ActivityImpact t, long currentTime, float carbsFactor, float insulinAmount, int mode)
	{
		float entryResult = t.effectAt(currentTime);
		// No effect at this time, so totals and insulin-on-board stay as they are.
		if (entryResult == 0f)
		{
			return 0f;
		}

		// with flag 2 the full effect is used instead of the glucose dependent factor
		float effectFactor = ((mode & 2) == 2) ? 1 : t.glucoseFactor(insulinOnBoard);

		// Example with mode bit 2 set: effectAt 0.5, factor 1 and effect 2 give 1.0.
		entryResult = entryResult * effectFactor * t.effect;

		switch (t.type)
		{
			case BOLUS_INSULIN:
			case PUMP_BOLUS_INSULIN:
			case CORRECTION_INSULIN:
			case PUMP_CORRECTION_INSULIN:
				// With 1.0 and insulinAmount 3: entryResult -3, glucoseEffect +0.075, bolusTotal
				// +3, insulinOnBoard -3.
				entryResult = -entryResult * insulinAmount;

				glucoseEffect += -entryResult * 0.025f / (effectFactor * effectFactor);

				bolusTotal -= entryResult;
				break;

			case BASIS_INSULIN:
			case PUMP_BASIS_INSULIN:
				// basal insulin only counts into its total
				basalTotal += entryResult * insulinAmount;
				entryResult = 0f;
				break;

			case SPORTS:
				// Lowers insulinOnBoard like a bolus when the scaled effect is positive, while the
				// sports total and glucose effect use the absolute value.
				entryResult = -entryResult * insulinAmount;

				sportsTotal += Math.abs(entryResult);

				// sports may affect glucose level
				glucoseEffect += Math.abs(entryResult) * 0.05f / (effectFactor * effectFactor);
				break;

			case CARBOHYDRATE_SUPPLY:
				// Carbs are scaled by carbsFactor instead of insulinAmount, and they raise
				// insulinOnBoard.
				entryResult *= carbsFactor;

				glucoseEffect += 0.04f * entryResult / (effectFactor * effectFactor);

				carbTotal += entryResult;
				break;

			default:
				entryResult = 0f;
				break;
		}

		insulinOnBoard += entryResult;

		return entryResult;
	}
}
