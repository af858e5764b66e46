package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bralatia.base.units.PoundWeight;
import com.bralatia.base.units.UnitSystemUnit;
import com.bralatia.base.units.WeightUnit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The chain of units of one unit system (e.g. ton, pound, ounce, dram, grain), ordered like the enum: from the
 * largest unit to the smallest, the base unit, which holds the fractional amount.
 */
public final class UnitChain {
	private static final Pattern AMOUNT_PATTERN = Pattern.compile("(\\d+(?:[.,]\\d+)?)\\s*([^\\d\\s.,][^\\d]*)?");

	private UnitChain() {
	}

	@NonNull
	public static <E extends Enum<E>> List<E> toList(@NonNull EnumSet<E> units) {
		return Collections.unmodifiableList(new ArrayList<E>(units));
	}

	/** The units of the chain the unit belongs to. */
	@NonNull
	public static <T extends Enum<T> & UnitSystemUnit<T, T>> EnumSet<T> getUnitSet(@NonNull T unit) {
		return unit.getUnitEnumSet();
	}

	/** The units of the unit's chain, or null for a unit outside any chain (automatic). */
	@Nullable
	public static <T extends Enum<T> & UnitSystemUnit<T, T>> EnumSet<T> getUnitSetOrNull(@Nullable T unit) {
		return (unit == null || unit.isPluralizable()) ? null : unit.getUnitEnumSet();
	}

	/** All units of the enum that belong to a chain. */
	@NonNull
	public static <T extends Enum<T> & UnitSystemUnit<T, T>> EnumSet<T> getChainOf(@NonNull Class<T> unitClass) {
		EnumSet<T> units = EnumSet.noneOf(unitClass);
		for (T unit : unitClass.getEnumConstants()) {
			if (!unit.isPluralizable()) {
				units.add(unit);
			}
		}
		return units;
	}

	/** The largest unit of the unit's chain. */
	@NonNull
	public static <T extends Enum<T> & UnitSystemUnit<T, T>> T first(@NonNull T unit) {
		return unit.getUnitEnumSet().iterator().next();
	}

	/** The next smaller unit of the chain, or null after the base unit. */
	@Nullable
	public static <T extends Enum<T> & UnitSystemUnit<T, T>> T next(@NonNull T unit) {
		Iterator<T> it = unit.getUnitEnumSet().iterator();
		while (it.hasNext()) {
			if (it.next() == unit) {
				return it.hasNext() ? it.next() : null;
			}
		}
		return null;
	}

	/** The next larger unit of the chain, or null after the largest. */
	@Nullable
	public static <T extends Enum<T> & UnitSystemUnit<T, T>> T nextUnit(@NonNull T unit) {
		T larger = null;
		for (T u : unit.getUnitEnumSet()) {
			if (u == unit) {
				return larger;
			}
			larger = u;
		}
		return null;
	}

	/** Whether the unit is the base (smallest) unit of its chain, the one that holds the fractional amount. */
	public static boolean isBaseUnit(@NonNull UnitSystemUnit<?, ?> unit) {
		Object last = null;
		for (Object u : unit.getUnitEnumSet()) {
			last = u;
		}
		return last == unit;
	}

	/** Whether the first unit comes after (is smaller than) the second one. */
	public static <T extends Enum<T> & UnitSystemUnit<T, T>> boolean isAfter(@NonNull T unit, @NonNull T other) {
		return unit.ordinal() > other.ordinal();
	}

	/** Whether the units are the same unit of different systems (e.g. US and imperial pound). */
	public static <T extends Enum<T>> boolean isRelated(@NonNull T unit, @NonNull T other) {
		return baseName(unit).equals(baseName(other));
	}

	/** The unit and the units of other systems related to it. */
	@NonNull
	public static <T extends Enum<T>> EnumSet<T> relatedUnits(@NonNull T unit) {
		EnumSet<T> related = EnumSet.noneOf(unit.getDeclaringClass());
		for (T u : unit.getDeclaringClass().getEnumConstants()) {
			if (isRelated(unit, u)) {
				related.add(u);
			}
		}
		return related;
	}

	private static String baseName(Enum<?> unit) {
		String name = unit.name();
		return name.endsWith("_IMPERIAL") ? name.substring(0, name.length() - 9) : name;
	}

	private static String normalizeUnitText(String text) {
		String key = text.trim().toLowerCase(Locale.getDefault());
		return key.endsWith(".") ? key.substring(0, key.length() - 1) : key;
	}

	/** The unit named by the text, looked up in the abbreviations first, then in the names. */
	@Nullable
	public static <T> T findUnit(@Nullable String text, @Nullable Map<String, T> abbreviations,
			@Nullable Map<String, T> names) {
		if (TextUtils.isEmpty(text)) {
			return null;
		}
		String key = normalizeUnitText(text);
		T unit = abbreviations == null ? null : abbreviations.get(key);
		if (unit == null && names != null) {
			unit = names.get(key);
		}
		return unit;
	}

	/**
	 * Completes the beginning of a unit text to the abbreviation or name it starts, if only one unit starts so.
	 *
	 * @return the complete text, or null if no unit or more than one unit starts with the text
	 */
	@Nullable
	public static <T> String completeUnitText(@Nullable String text, @Nullable Map<String, T> abbreviations,
			@Nullable Map<String, T> names) {
		if (TextUtils.isEmpty(text)) {
			return null;
		}
		String prefix = normalizeUnitText(text);
		String match = null;
		T matchedUnit = null;
		for (Map<String, T> map : java.util.Arrays.asList(abbreviations, names)) {
			if (map == null) {
				continue;
			}
			for (Map.Entry<String, T> entry : map.entrySet()) {
				if (entry.getKey().startsWith(prefix)) {
					if (matchedUnit != null && matchedUnit != entry.getValue()) {
						return null;
					}
					if (match == null || entry.getKey().length() < match.length()) {
						match = entry.getKey();
					}
					matchedUnit = entry.getValue();
				}
			}
		}
		return match;
	}

	/**
	 * Parses a weight like "2 lb 3 oz", with the unit labels and names of the context; an amount without unit
	 * is in the base unit.
	 */
	@Nullable
	public static <M> M parse(@NonNull Context context, @Nullable String text, @NonNull WeightUnit baseUnit,
			@NonNull UnitSystem unitSystem, @NonNull EnumSet<WeightUnit> units, @NonNull Class<M> measureClass) {
		HashMap<String, WeightUnit> abbreviations = new HashMap<>();
		HashMap<String, WeightUnit> names = new HashMap<>();
		for (WeightUnit unit : unitSystem.getWeightUnitSet()) {
			abbreviations.put(normalizeUnitText(unit.getLabel(context)), unit);
			names.put(normalizeUnitText(unit.getLabelForForms(context, null)), unit);
			names.put(normalizeUnitText(unit.getLabelForForms(context, EnumSet.of(PluralForm.SINGULAR_WITHIN_SENTENCE))), unit);
			names.put(normalizeUnitText(unit.getLabelForForms(context, EnumSet.of(PluralForm.PLURAL_WITHIN_SENTENCE))), unit);
		}
		return parseWithUnits(text, baseUnit, unitSystem, units, null, abbreviations, names, measureClass);
	}

	/**
	 * Parses a weight of amounts with units, the units looked up in the keyword maps; an amount without unit is in
	 * the base unit. The sum is split into the given units.
	 *
	 * @return the weight, or null if the text holds no amount or an unknown unit
	 */
	@Nullable
	public static <M> M parseWithUnits(@Nullable String text, @NonNull WeightUnit baseUnit,
			@NonNull UnitSystem unitSystem, @NonNull EnumSet<WeightUnit> units,
			@Nullable EnumSet<FormatFlag> formatFlags,
			@Nullable HashMap<String, WeightUnit> keywords,
			@Nullable HashMap<String, WeightUnit> alternativeKeywords,
			@NonNull Class<M> measureClass) {
		if (TextUtils.isEmpty(text)) {
			return null;
		}
		Matcher matcher = AMOUNT_PATTERN.matcher(text);
		double grams = 0.0;
		boolean found = false;
		while (matcher.find()) {
			double amount;
			try {
				amount = Double.parseDouble(matcher.group(1).replace(',', '.'));
			} catch (NumberFormatException e) {
				return null;
			}
			WeightUnit unit = baseUnit;
			String unitText = matcher.group(2);
			if (!TextUtils.isEmpty(unitText) && !TextUtils.isEmpty(unitText.trim())) {
				unit = findUnit(unitText, keywords, alternativeKeywords);
				if (unit == null) {
					return null;
				}
			}
			grams += unit.toGrams(amount);
			found = true;
		}
		if (!found) {
			return null;
		}
		if (measureClass == PoundWeight.class) {
			return measureClass.cast(PoundWeight.ofUnits(grams, unitSystem, units));
		}
		throw new IllegalArgumentException("Cannot parse into " + measureClass.getSimpleName());
	}
}
