package unnamed;

import android.support.annotation.NonNull;

import com.bralatia.base.units.UnitSystemUnit;

/**
 * The ends of a unit chain: the primary unit is the largest unit of the unit's system, the secondary the smallest.
 */
public final class UnitUtils {

	private UnitUtils() {
	}

	@NonNull
	public static <T extends Enum<T> & UnitSystemUnit<T, T>> T getPrimaryUnit(@NonNull T unit) {
		return UnitChain.first(unit);
	}

	@NonNull
	public static <T extends Enum<T> & UnitSystemUnit<T, T>> T getSecondaryUnit(@NonNull T unit) {
		T last = unit;
		// The last unit of the set is the secondary unit. An empty set returns the unit itself.
		for (T u : UnitChain.getUnitSet(unit)) {
			last = u;
		}
		return last;
	}
}
