/*
 * Combines two carbohydrate results. The inherited fields are built from the later* arguments,
 * while laterResult is built from the plain carbohydrates, upperLimit and cappedAmount. getSelf
 * returns laterResult, and addReminders first emits laterResult's instructions. It then appends
 * one deferred instruction, chosen by type, that uses the inherited rounded values.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bralatia.base.units.CarbohydratesUnit;
import com.bralatia.diabetescoach.Reminder;

import java.util.Collection;

public class LaterCarbohydrateResult extends BaseCarbohydrateResult {

	public final LaterAction type;
	@NonNull
	public final BaseCarbohydrateResult laterResult;

	public LaterCarbohydrateResult(@NonNull CarbohydratesUnit unit, @NonNull LaterAction type,
	                                  float carbohydrates, float upperLimit, float cappedAmount,
	                                  float laterCarbohydrates, float laterUpperLimit, float laterCappedAmount,
	                                  @Nullable String carbsLabel, @Nullable String laterLabel,
	                                  @Nullable String firstLabel, @Nullable String secondLabel,
	                                  @NonNull DataProvider conf) {
		// The inherited correctedCarbohydrates, firstPortion and secondPortion therefore hold the
		// later amounts, with the same caps and rounding applied.
		super(unit, laterCarbohydrates, laterUpperLimit, laterCappedAmount, carbsLabel, laterLabel, firstLabel, secondLabel, conf);
		this.type = type;
		// Shares all four labels with the inherited part.
		this.laterResult = new BaseCarbohydrateResult(unit, carbohydrates, upperLimit, cappedAmount, carbsLabel, laterLabel, firstLabel, secondLabel, conf);
	}

	@NonNull
	@Override
	public BaseCarbohydrateResult getSelf() {
		return laterResult;
	}

	@Override
	public void addReminders(@NonNull Context context, @NonNull Collection<Instruction> out) {
		laterResult.addReminders(context, out);
		// A null type would throw here, so the annotated @NonNull type must hold.
		switch (type) {
			case EAT_MORE:
				// Nothing
				break;
			case EAT_LATER:
				out.add(Instruction.eatLater(correctedCarbohydrates, laterLabel));
				break;
			case INJECT_LATER:
				// Both later portions are passed separately, whatever the correction insulin
				// setting is.
				out.add(Instruction.injectLater(new Reminder.InsulinInjectionData(firstPortion, secondPortion), null));
				break;
			case EAT_MORE_OR_DO_SPORTS_LATER:
			case DO_SPORTS_LATER:
				// Both sport-related types produce the same instruction, with an amount of 0 and
				// no label.
				out.add(new Instruction(InstructionType.DO_SPORTS_LATER, 0, null));
				break;
		}
	}
}
