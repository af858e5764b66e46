/*
 * Describes a header for a list of FullFoodData items on top of ItemListHeader, coded by
 * ItemCodec.INSTANCE. The factories and the private constructor all use version 1 and size 80,
 * differing in change date and item count. read builds an empty instance, sets its size, then lets
 * the base class fill the header from the buffer.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bralatia.base.food.FullFoodData;

import java.nio.ByteBuffer;
import java.util.List;

public class WorkingSet extends ItemListHeader<FullFoodData> {
    public WorkingSet(int version, long size, long changeDate, long count, long extra) {
        // Arguments are reordered for the base constructor: change date before size, extra before
        // count.
        super(ItemCodec.INSTANCE, version, changeDate, size, extra, count);
    }

    @NonNull
    public static WorkingSet createFromList(long changeDate, @NonNull List<FullFoodData> items) {
        return new WorkingSet(1, 80, changeDate, items.size(), -1);
    }

    @NonNull
    public static WorkingSet create(long changeDate) {
        return new WorkingSet(1, 80, changeDate, 0, -1);
    }

    private WorkingSet() {
        this(1, 80, -1, 0, -1);
    }

    @Override
    protected int getMagic() {
        return 0xf00dca04;
    }

    public static final WorkingSet NONE = create(-1);

    @Override
    public byte getType() {
        return 4;
    }

    @Override
    public int getItemSize() {
        return 191;
    }

    @Nullable
    public static WorkingSet read(long size, @NonNull ByteBuffer in) throws SyncFormatException {
        WorkingSet set = new WorkingSet();
        // Size is set from the caller before the header bytes are parsed.
        set.size = size;
        set.readHeaderBuffer(in);
        return set;
    }
}
