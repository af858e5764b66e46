/*
 * Models an insulin mixed from a base insulin and a component insulin, each with a percentage
 * share, both looked up by id in a map of already loaded insulins. It is built either from
 * explicit values or from a cursor row. describe renders both shares as percentages beside the
 * type name of each part.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.v4.util.LongSparseArray;

import java.text.NumberFormat;

public class MixedInsulin extends Insulin {
	private final int baseType;
	private final long baseId;
	private final int baseShare;
	@NonNull
	private final Insulin component;
	private final int componentShare;

	MixedInsulin(int id, int flags, String name, String shortName, String brands,
			int componentShare, int componentId, int baseShare, int baseId,
			@NonNull LongSparseArray<Insulin> allInsulins) {
		// Neither lookup in this constructor passes a default, so the base and component ids must
		// already be present in allInsulins.
		super(id, flags, name, shortName, brands, allInsulins.get(baseId));
		final Insulin baseInsulin = allInsulins.get(baseId);

		this.baseType = baseInsulin.type;
		this.baseId = baseInsulin.id;
		this.baseShare = baseShare;

		this.component = allInsulins.get(componentId);
		this.componentShare = componentShare;
	}

	MixedInsulin(@NonNull Cursor insulinCursor, @NonNull LongSparseArray<Insulin> allInsulins) {
		// Cursor columns: 0 id, 9 flags, 2 name, 3 short name, 4 brands, 5 base share, 6 base id,
		// 7 component share, 8 component id.
		super(insulinCursor.getLong(0), insulinCursor.getInt(9), insulinCursor.getString(2), insulinCursor.getString(3), insulinCursor.getString(4), allInsulins.get(insulinCursor.getInt(6)));

		// The base and component lookups fall back to Insulin.getEmpty() when an id is missing;
		// the superclass call receives the lookup without a fallback.
		final Insulin baseInsulin = allInsulins.get(insulinCursor.getInt(6), Insulin.getEmpty());
		this.baseType = baseInsulin.type;
		this.baseId = baseInsulin.id;
		this.baseShare = insulinCursor.getInt(5);

		this.component = allInsulins.get(insulinCursor.getInt(8), Insulin.getEmpty());
		this.componentShare = insulinCursor.getInt(7);
	}

	@Override
	@NonNull
	public String describe(@NonNull Context context) {
		NumberFormat percentFormat = NumberFormat.getPercentInstance();
		return percentFormat.format(getActiveFraction()) + " " + getTypeName(context, getBaseType()) + ", " + percentFormat.format(getInactiveFraction()) + " " + getTypeName(context, getComponentType());
	}

	public int getBaseShare() {
		return baseShare;
	}

	@Override
	public float getActiveFraction() {
		// Shares are whole percentages, so a share of 30 becomes 0.3, which describe's percent
		// format shows as 30%.
		return baseShare / 100f;
	}

	public int getBaseType() {
		return baseType;
	}

	public int getComponentType() {
		return component.getType();
	}

	public long getBaseId() {
		return baseId;
	}

	public long getComponentId() {
		return component.getId();
	}

	public int getComponentShare() {
		return componentShare;
	}

	@Override
	public float getInactiveFraction() {
		return componentShare / 100f;
	}

	@NonNull
	public Insulin getComponent() {
		return component;
	}
}
