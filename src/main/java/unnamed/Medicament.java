/*
 * Holds one medication entry as a type, a unit and an amount, and converts lists of entries to and
 * from bytes. A list is written as an int count and then, for each entry, an int type code, a
 * float amount and a short unit ordinal, and it is read back in the same order. readList and
 * writeList work on a caller's stream. fromBytes and toBytes use in-memory buffers and return null
 * instead of throwing an IOException. The static list getters only delegate to the cached lists in
 * MedicamentLists.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Medicament {

    public static List<MedicamentGroupItem> getGroups(@NonNull Context context) {
        return MedicamentLists.getGroups(context);
    }

    public static List<SpinnerItem> getTypes(@NonNull Context context, @NonNull MedicamentGroup group) {
        return MedicamentLists.getTypes(context, group);
    }

    public static List<InsulinType> getUnits(@NonNull Context context) {
        return MedicamentLists.getUnits(context);
    }

    @Nullable
    public static List<Medicament> fromBytes(@Nullable byte[] data) {
        // Null input, zero-length input and a count of zero or less all return null here, whereas
        // readList throws for a non-positive count.
        if (data != null && data.length > 0) {
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream ds = new DataInputStream(bais);

            try {
                int size = ds.readInt();
                if (size > 0) {
                    List<Medicament> medicaments = new ArrayList<>();
                    for (int i=0; i<size; i++) {
                        medicaments.add(readMedicament(ds));
                    }
                    return medicaments;
                }
            } catch (IOException e) {
                // unreadable data yields null
            }
        }
        return null;
    }

    @NonNull
    public static List<Medicament> readList(@NonNull DataInputStream input) throws IOException {
        // writeList writes nothing, not even a zero count, for a null or empty list, so the caller
        // must know from its own data whether a list follows; otherwise this reads the next field
        // as the count.
        int size = input.readInt();
        if (size > 0) {
            List<Medicament> medicaments = new ArrayList<>();
            for (int i=0; i<size; i++) {
                medicaments.add(readMedicament(input));
            }
            return medicaments;
        } else {
            throw new SyncFormatException("Could not read medications, invalid count: " + size);
        }
    }

    /**
     * The return value tells the caller whether any bytes were written at all.
     */
    public static boolean writeList(@Nullable List<Medicament> medicaments, @NonNull DataOutputStream output) throws IOException {
        if (medicaments != null && !medicaments.isEmpty()) {
            output.writeInt(medicaments.size());
            for (Medicament medicament : medicaments) {
                medicament.write(output);
            }
            return true;
        }
        return false;
    }

    @Nullable
    public static byte[] toBytes(@Nullable List<Medicament> medicaments) {
        if (medicaments != null && !medicaments.isEmpty()) {
            // Each entry takes 10 bytes (4 for the code, 4 for the float, 2 for the short) plus 4
            // for the count, so 3 entries need 34 bytes and the buffer grows past its initial 30.
            ByteArrayOutputStream baos = new ByteArrayOutputStream(medicaments.size() * 10);
            DataOutputStream ds = new DataOutputStream(baos);

            try {
                writeList(medicaments, ds);
                ds.close();
            } catch (IOException e) {
                return null;
            }

            return baos.toByteArray();
        }
        return null;
    }

    @NonNull
    private static Medicament readMedicament(@NonNull DataInputStream input) throws IOException {
        // The amount is checked before the unit short is read, so a negative amount leaves the
        // stream just after the float. NaN passes, because every comparison with NaN is false.
        int typeCode = input.readInt();
        float amount = input.readFloat();
        if (!(amount < 0f)) {
            short unitOrdinal = input.readShort();

            MedicamentType type = MedicamentType.fromCode(typeCode);
            if (type != null) {
                MedicamentUnit unit = MedicamentUnit.fromOrdinal(unitOrdinal);
                if (unit != null) {
                    return new Medicament(type, amount, unit);
                } else {
                    throw new SyncFormatException("Could not read unit, invalid ordinal " + unitOrdinal);
                }
            } else {
                throw new SyncFormatException("Could not read medicament, invalid type " + typeCode);
            }

        } else {
            throw new SyncFormatException("Could not read medicament, invalid amount: " + amount);
        }
    }

    private void write(@NonNull DataOutputStream output) throws IOException {
        output.writeInt(type.code);
        output.writeFloat(amount);
        // The unit is stored by ordinal, so reordering the MedicamentUnit constants changes how
        // stored data decodes. preset is not written, so entries read back always have preset
        // false.
        output.writeShort(unit.ordinal());
    }

    public static Medicament defaultMedicament() {
        // getUnit for the biguanide type gives TABLETS, so this is one tablet, flagged as preset.
        return new Medicament(MedicamentType.ANTIDIABETIC_BIGUANIDES, 1f, MedicamentType.ANTIDIABETIC_BIGUANIDES.getUnit(), true);
    }




    @NonNull
    private final MedicamentType type;
    private final boolean preset;
    private float amount;
    @NonNull
    private final MedicamentUnit unit;

    public Medicament(@NonNull MedicamentType type, float amount, @NonNull MedicamentUnit unit) {
        this(type, amount, unit, false);
    }

    private Medicament(@NonNull MedicamentType type, float amount, @NonNull MedicamentUnit unit, boolean preset) {
        this.type = type;
        this.unit = unit;
        this.amount = amount;
        this.preset = preset;
    }

    public boolean isPreset() {
        return preset;
    }

    @NonNull
    public MedicamentType getType() {
        return type;
    }

    public float getAmount() {
        return amount;
    }

    @NonNull
    public MedicamentUnit getUnit() {
        return unit;
    }

    public boolean hasAmount() {
        return amount >= 0f;
    }

    @NonNull
    public String describe(@NonNull Context context, @NonNull UnitFormatter formatter) {
        return formatAmount(formatter) + " " + getTypeName(context);
    }

    @NonNull
    public String format(@NonNull Context context) {
        return formatAmount(new UnitFormatter(context));
    }

    @NonNull
    public String formatAmount(@NonNull UnitFormatter formatter) {
        // Any unit without its own case falls into the tablets branch; milliliters are widened to
        // double for the volume formatter.
        switch (unit) {
            case TABLETS:
            default:
                return formatter.formatTablets(amount);

            case MILLILITERS:
                return formatter.formatVolumeAuto((double) amount);

            case DROPS:
                return formatter.formatDrops(amount);
        }
    }

    @NonNull
    public String getTypeName(@NonNull Context context) {
        return type.getName(context);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Medicament)) return false;

        Medicament that = (Medicament) o;

        // preset is ignored, so a preset entry equals a user entry with the same values.
        // Float.compare tells -0.0f from 0.0f and treats NaN as equal to itself.
        return type == that.type && unit == that.unit && Float.compare(that.amount, amount) == 0;
    }

    @Override
    public int hashCode() {
        int result = type.hashCode();
        result = 31 * result + unit.hashCode();
        // Both zeros compare equal to +0.0f here and hash as 0, which keeps equal objects on equal
        // hashes.
        result = 31 * result + (amount != +0.0f ? Float.floatToIntBits(amount) : 0);
        return result;
    }

    @Override
    public String toString() {
        return amount + " " + unit + " of " + type;
    }

}
