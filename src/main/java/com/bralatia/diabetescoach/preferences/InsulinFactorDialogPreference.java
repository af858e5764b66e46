package com.bralatia.diabetescoach.preferences;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.bralatia.base.units.CarbohydratesUnit;
import com.bralatia.diabetescoach.Settings;
import com.bralatia.diabetescoach.diabetes.BloodsugarCorrection;
import com.bralatia.diabetescoach.diabetes.InsulinFactorUnit;

import unnamed.InsulinFactorDialog;
import unnamed.InsulinFactorDismissListener;
import unnamed.OnFactorsChangedListener;
import unnamed.TintDrawable;
import unnamed.UnitSystem;

/**
 * A preference that edits the insulin factors over the day in a dialog.
 */
@SuppressWarnings("unused")
public class InsulinFactorDialogPreference extends Preference implements OnFactorsChangedListener {
	@Nullable
	private InsulinFactorUnit insulinUnit = null;
	@Nullable
	private CarbohydratesUnit carbUnit = null;
	/**
	 * A cached array of the data points. {@code null} if not determined yet.
	 */
	@Nullable
	private BloodsugarCorrection.Data[] dataPoints = null;
	
	/**
	 * An extra summary to append to the {@link #getSummary() summary}.
	 */
	@Nullable
	private CharSequence extraSummary = null;
	/**
	 * The source system in which {@link #carbUnit} is defined to convert into foreign systems.
	 */
	@NonNull
	private final UnitSystem conversionSource;
	/**
	 * The dialog we're currently showing, or {@code null}.
	 */
	@Nullable
	private InsulinFactorDialog dialog;
	
	
	/**
	 * Sets the dialog currently shown; used by the dismiss listener.
	 */
	public static InsulinFactorDialog setDialog(final InsulinFactorDialogPreference preference, final InsulinFactorDialog dialog){
		preference.dialog = dialog;
		return dialog;
	}
	
	public InsulinFactorDialogPreference(@NonNull final Context context, @NonNull final AttributeSet attrs){
		super(context, attrs);
		
		final Settings settings = Settings.getInstance2(context);
		conversionSource = settings.getNutrientUnitSystem();
		setUnits(settings.getInsulinFactorInputType(), settings.getCarbohydratesUnit());
	}
	
	@Override
	public void setIcon(@Nullable final Drawable icon){
		super.setIcon(TintDrawable.wrap(getContext(), icon));
	}
	
	@Override
	protected void onBindView(@NonNull final View view){
		final Drawable oldIconDrawable = getIcon();
		super.onBindView(view);
		if(TintDrawable.tintMissingPreferenceIcon(this, oldIconDrawable)){
			super.onBindView(view);
		}
	}
	
	public void setDataPointCount(final int pointCount){
		if(dataPoints == null || dataPoints.length != pointCount){
			final BloodsugarCorrection.Data[] raw = BloodsugarCorrection.loadData(Settings.getInstance2(getContext()));
			
			dataPoints = BloodsugarCorrection.createDefaults(pointCount);
			if(pointCount < raw.length){
				// Average the stored points covered by each new interval, weighting partially covered ones
				final int newMinutesPerPoint = Math.round(24*60f/pointCount);
				final BloodsugarCorrection.Data[] newDataPoints = new BloodsugarCorrection.Data[pointCount];
				final float factor = ((float)raw.length)/pointCount;
				for(int i = 0; i < pointCount; ++i){
					final float oldStart = i*factor;
					final float oldStop = (i+1)*factor;
					
					float weight = 1-(oldStart-(int)oldStart);
					final float weightStop = oldStop-(int)oldStop;
					
					final BloodsugarCorrection.Data first = raw[(int)oldStart];
					float sumA = weight*first.rate;
					float sumC = first.amount*weight;
					float sumB = first.offset*weight;
					for(int j = ((int)oldStart)+1; j < (int)oldStop; ++j){
						final BloodsugarCorrection.Data dataPoint = raw[j];
						sumA += dataPoint.rate;
						sumC += dataPoint.amount;
						sumB += dataPoint.offset;
						weight += 1f;
					}
					weight += weightStop;
					final BloodsugarCorrection.Data last = raw[((int)oldStop) % raw.length];
					sumA += last.rate*weightStop;
					sumC += last.amount*weightStop;
					sumB += last.offset*weightStop;
					newDataPoints[i] = new BloodsugarCorrection.Data(sumA/weight, sumB/weight, sumC/weight, i*newMinutesPerPoint, newMinutesPerPoint);
				}
				dataPoints = newDataPoints;
			} else if(pointCount == raw.length){
				dataPoints = raw;
			} else{
				// Interpolate linearly between neighbouring stored points
				final int newMinutesPerPoint = Math.round(24*60f/pointCount);
				final BloodsugarCorrection.Data[] newDataPoints = new BloodsugarCorrection.Data[pointCount];
				final float factor = ((float)raw.length)/pointCount;
				for(int i = 0; i < pointCount; ++i){
					final float oldPosition = i*factor;
					final float weight = oldPosition-(int)oldPosition;
					final BloodsugarCorrection.Data before = raw[(int)oldPosition];
					final BloodsugarCorrection.Data after = raw[((int)oldPosition+1) % raw.length];
					newDataPoints[i] = new BloodsugarCorrection.Data((1-weight)*before.rate+after.rate*weight,
							(1-weight)*before.offset+after.offset*weight,
							weight*after.amount+before.amount*(1-weight),
							i*newMinutesPerPoint, newMinutesPerPoint);
				}
				dataPoints = newDataPoints;
			}
			
			updateSummary();
		}
	}
	
	/**
	 * Return the average factor in the points.
	 *
	 * @return The average factor in {@link #insulinUnit}.
	 */
	public double getAverageFactor(){
		final double ret;
		final BloodsugarCorrection.Data[] dataPoints = this.dataPoints;
		if(dataPoints == null){
			ret = 0d;
		} else{
			float averageFactor = 0f;
			for(final BloodsugarCorrection.Data dataPoint : dataPoints)
				averageFactor += dataPoint.rate;
			averageFactor /= dataPoints.length;
			
			ret = toDisplayFactor(averageFactor);
		}
		return ret;
	}
	
	/**
	 * Converts a value from the internal storage format in insulin/carbohydrates to the correct unit for displaying.
	 *
	 * @param factor The factor to convert.
	 * @return 0 on error or else the correctly converted value.
	 */
	private double toDisplayFactor(final double factor){
		final double ret;
		if(factor < 0 || carbUnit == null || insulinUnit == null || conversionSource == null){
			ret = 0f;
		} else{
			final float factorF = (float) carbUnit.toCarbohydrateGrams(factor, conversionSource);
			ret = InsulinFactorUnit.INSULIN_PER_CARBS_UNIT.convert(insulinUnit, factorF);
		}
		return ret;
	}
	
	
	@Override
	public void onFactorsChanged(@NonNull final InsulinFactorDialog dialog, final BloodsugarCorrection.Data[] data){
		dataPoints = data;
		//noinspection AssignmentToNull
		this.dialog = null;
		
		BloodsugarCorrection.saveData(Settings.getInstance2(getContext()), data);
		updateSummary();
	}
	
	@Override
	protected void onClick(){
		super.onClick();
		if(dialog == null){
			dialog = new InsulinFactorDialog(getContext(), 0, this, dataPoints, true);
			dialog.setOnDismissListener(new InsulinFactorDismissListener(this));
			dialog.show();
		}
	}
	
	/**
	 * Sets the two units to work with.
	 *
	 * @param newInsulinUnit The new insulin factor unit.
	 * @param newCarbUnit    The new carbohydrates unit.
	 */
	public void setUnits(@NonNull final InsulinFactorUnit newInsulinUnit, @NonNull final CarbohydratesUnit newCarbUnit){
		if(insulinUnit != newInsulinUnit || carbUnit != newCarbUnit){
			final InsulinFactorUnit oldInsulinUnit = (insulinUnit == null) ? InsulinFactorUnit.INSULIN_PER_CARBS_UNIT : insulinUnit;
			final CarbohydratesUnit oldCarbUnit = (carbUnit == null) ? CarbohydratesUnit.BREAD_UNIT : carbUnit;
			
			insulinUnit = newInsulinUnit;
			carbUnit = newCarbUnit;
			updateSummary();
		}
	}
	
	/**
	 * Set the current state as summary.
	 */
	public void updateSummary(){
		setSummary(getSummary());
	}
	
	@Nullable
	@Override
	public CharSequence getSummary(){
		final CharSequence summary;
		
		final Context context = getContext();
		if(context == null || insulinUnit == null){
			summary = null;
		} else{
			final float averageFactor = (float) getAverageFactor();
			final String label = insulinUnit.formatAverageSummary(context, averageFactor);
			
			if(TextUtils.isEmpty(extraSummary)){
				summary = label;
			} else{
				summary = label + extraSummary;
			}
		}
		return summary;
	}
}
