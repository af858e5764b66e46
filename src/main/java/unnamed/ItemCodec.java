/*
 * Adapts the food record format to the serializer contract. Writing and reading are each handed
 * straight to FoodDataCodec, and the file channel is not passed on.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bralatia.base.food.FullFoodData;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.nio.channels.FileChannel;

public class ItemCodec extends RecordSerializer<FullFoodData> {
    @Override
    public long write(@NonNull Context context, @NonNull DataOutputStream out, @NonNull FileChannel fileChannel, @NonNull FullFoodData data) {
        return FoodDataCodec.writeFood(context, out, data);
    }

    @Nullable
    @Override
    public FullFoodData read(@NonNull Context context, @NonNull DataInputStream in, @NonNull FileChannel fileChannel) {
        return FoodDataCodec.readFood(context, in);
    }

    /**
     * One shared instance; the private constructor below stops any other from being created.
     */
    public static final ItemCodec INSTANCE = new ItemCodec();
    private ItemCodec() {}
}
