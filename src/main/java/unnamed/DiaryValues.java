/*
 * Maps each numeric diary display type to a value kind, and uses that kind to compare,
 * binary-serialize and cursor-read a diary value and to give the type an English label. Every
 * switch in valuesEqual, readValue, writeValue and readCursorValue branches on getValueKind, so a
 * new display type only takes effect after it is added there. Food lists are held as a List of
 * FoodAmount in memory and as an "id;grams|id;grams" string in a cursor column, converted by
 * parseFoodList and formatFoodList. Medicament lists stay raw bytes throughout. readValue must be
 * called with the same type that writeValue used, because no type tag or length is stored before a
 * value.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bralatia.base.food.FoodAmount;
import com.bralatia.base.food.FullFoodData;
import com.bralatia.diabetescoach.Settings;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class DiaryValues {
    /**
     * Runs 5 through 34 inclusive, 30 entries; types 1 to 4 and 35 to 41, though mapped by
     * getValueKind, are not included.
     */
    public static final int[] VALID_TYPES = new int[]{5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34};

    /**
     * Two nulls are equal and exactly one null is unequal; otherwise the comparison uses the class
     * that the type's kind implies, and an unknown kind (-1) treats any two non-null values as
     * equal.
     */
    public static boolean valuesEqual(int type, @Nullable Object value1, @Nullable Object value2) {
        boolean result;
        if(value1 == null && value2 != null || value1 != null && value2 == null)
            result = false;
        else if(value1 == null && value1 == value2)
            result = true;
        else
            switch(getValueKind(type)) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                    // Number.equals also checks the boxed class, so an Integer 5 and a Long 5
                    // compare unequal even under the same kind.
                    result = ((Number)value1).equals((Number)value2);
                    break;
                case 5:
                    try {
                        // Kind 5 values may be Integers; if either is a Boolean the cast throws,
                        // and the fallback compares them as Booleans, so an Integer paired with a
                        // Boolean gives false.
                        result = ((Integer)value1).equals((Integer)value2);
                    } catch(ClassCastException e) {
                        result = value1 instanceof Boolean && value2 instanceof Boolean && ((Boolean)value1).equals((Boolean)value2);
                    }
                    break;
                case 6:
                    result = ((String)value1).equals((String)value2);
                    break;
                case 7:
                    result = ((List)value1).equals((List)value2);
                    break;
                case 8:
                    // Compares content byte by byte, since two byte arrays read separately are
                    // never the same reference.
                    result = Arrays.equals((byte[])value1, (byte[])value2);
                    break;
                default:
                    result = true;
            }
        return result;
    }

    @Nullable
    public static Object readValue(@NonNull Context context, int type, @NonNull DataInputStream in) throws IOException {
        Object value = null;
        switch(getValueKind(type)) {
            case 0:
                value = in.readInt();
                break;
            case 1:
                value = in.readLong();
                break;
            case 2:
                value = in.readShort();
                break;
            case 3:
                value = in.readByte();
                break;
            case 4:
                value = in.readFloat();
                break;
            case 5:
                value = in.readBoolean();
                break;
            case 6:
                // readUTF expects the two-byte length prefix that DataOutputStream.writeUTF
                // writes.
                value = in.readUTF();
                break;
            case 7:
                value = DiaryEntrySerializer.readFoodAmounts(context, in);
                break;
            case 8:
                // The list is re-encoded to bytes so this value is a byte[] like the kind 8 value
                // from readCursorValue, which is what valuesEqual and writeValue cast it to.
                value = Medicament.toBytes(Medicament.readList(in));
                break;
        }
        return value;
    }

    /**
     * The value must be the boxed class of its kind (Integer for 0, Long for 1, Short for 2, Byte
     * for 3, Float for 4, Boolean for 5, String for 6). On a mismatch the cast fails before any
     * byte is written, and the method returns normally.
     */
    public static void writeValue(@NonNull Context context, int type, @NonNull DataOutputStream out, Object value) throws IOException {
        try {
            switch(getValueKind(type)) {
                case 0:
                    out.writeInt((Integer)value);
                    break;
                case 1:
                    out.writeLong((Long)value);
                    break;
                case 2:
                    out.writeShort((Short)value);
                    break;
                case 3:
                    out.writeByte((Byte)value);
                    break;
                case 4:
                    out.writeFloat((Float)value);
                    break;
                case 5:
                    out.writeBoolean((Boolean)value);
                    break;
                case 6:
                    out.writeUTF((String)value);
                    break;
                case 7:
                    DiaryEntrySerializer.writeFoodAmounts(out, (List)value);
                    break;
                case 8:
                    out.write((byte[])value); // Medicament.toBytes holds what Medicament.writeList writes
                    break;
            }
        } catch(ClassCastException e) {}
    }

    @Nullable
    public static Object readCursorValue(@NonNull Context context, @NonNull Cursor c, int columnPosition, int displayType) {
        Object value = null;
        switch(getValueKind(displayType)) {
            case 0:
                value = c.getInt(columnPosition);
                break;
            case 1:
                value = c.getLong(columnPosition);
                break;
            case 2:
                value = c.getShort(columnPosition);
                break;
            case 3:
                // Read as a short, then narrowed to its low 8 bits, so a stored 200 becomes -56
                // and 300 becomes 44.
                value = (byte)c.getShort(columnPosition);
                break;
            case 4:
                value = c.getFloat(columnPosition);
                break;
            case 5:
                // Any positive integer is true; zero and negatives are false.
                value = c.getInt(columnPosition) > 0;
                break;
            case 6:
                value = c.getString(columnPosition);
                break;
            case 7:
                value = parseFoodList(context, c.getString(columnPosition));
                break;
            case 8:
                value = c.getBlob(columnPosition);
                break;
        }
        return value;
    }

    @Nullable
    public static List<FoodAmount> parseFoodList(@NonNull Context context, @Nullable String encoded) {
        List<FoodAmount> result = null;
        if(!TextUtils.isEmpty(encoded)) {
            String[] items = BaseUtils.splitString(encoded, "\\|");
            int size = items.length;
            if(size > 0) {
                // The food database is looked up once per call and shared by every loadById in the
                // loop.
                FoodUris database = Settings.getInstance(context).getFoodDatabase();
                result = new ArrayList<>(size);
                for(String item : items) {
                    if(!TextUtils.isEmpty(item)) {
                        String[] parts = BaseUtils.splitString(item, ";");
                        if(parts != null && parts.length >= 2) {
                            long id = NumberParser.parseLong(parts[0], -1);
                            double grams = NumberParser.parseDouble(parts[1], 0);
                            // The parser defaults -1 and 0 flag unparsable parts; negative grams
                            // are still accepted.
                            if(id >= 0 && grams != 0) {
                                FullFoodData data = FullFoodData.loadById(context, id, database);
                                if(data != null)
                                    result.add(new FoodAmount(data, grams));
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    @NonNull
    public static String formatFoodList(@Nullable List<FoodAmount> data) {
        int size = data == null ? 0 : data.size();
        String result;
        if(size > 0) {
            // Ten characters per item is only an initial capacity; the builder grows as needed.
            StringBuilder sb = new StringBuilder(size * 10);
            for(FoodAmount item : data) {
                // A separator goes only between items, so the string never starts or ends with
                // '|'.
                if(sb.length() > 0)
                    sb.append('|');
                sb.append(item.getFoodId()).append(';').append(item.getGrams());
            }
            result = sb.toString();
        } else
            result = "";
        return result;
    }

    // value kinds: 0 int, 1 long, 2 short, 3 byte, 4 float, 5 boolean, 6 string, 7 food list, 8 medicament list (held as its bytes), -1 unknown
    public static int getValueKind(int displayType) {
        // Display types not listed below, including 0 and negatives, give -1, which the other
        // methods treat as no value: readValue and readCursorValue return null, writeValue writes
        // nothing and valuesEqual reports equal.
        int valueKind;
        switch(displayType) {
            case 1:
            case 3:
            case 4:
            case 9:
            case 11:
            case 13:
            case 16:
            case 38:
                valueKind = 1;
                break;
            case 2:
            case 6:
            case 27:
                valueKind = 3;
                break;
            case 5:
            case 17:
            case 18:
            case 19:
            case 21:
            case 24:
            case 25:
            case 26:
            case 28:
            case 33:
            case 39:
                valueKind = 2;
                break;
            case 7:
            case 8:
            case 10:
            case 12:
            case 14:
            case 15:
            case 23:
                valueKind = 4;
                break;
            case 20:
            case 22:
            case 30:
            case 32:
            case 37:
                valueKind = 6;
                break;
            case 29:
            case 34:
            case 35:
                valueKind = 0;
                break;
            case 31:
                valueKind = 8;
                break;
            case 36:
                valueKind = 7;
                break;
            case 40:
            case 41:
                valueKind = 5;
                break;
            default:
                valueKind = -1;
        }
        return valueKind;
    }

    /**
     * Labels are fixed English strings; types 1 and 2, though mapped by getValueKind, have no
     * label and fall to the default, so getTypeName(1) returns "Unknown (1)".
     */
    public static String getTypeName(int displayType) {
        String result;
        switch(displayType) {
            case 3:
                result = "Time"; break;
            case 4:
                result = "ID"; break;
            case 5:
                result = "Bloodsugar"; break;
            case 6:
                result = "Bloodsugar tag"; break;
            case 7:
                result = "Ketones"; break;
            case 8:
                result = "Bolus"; break;
            case 9:
                result = "Bolus type"; break;
            case 10:
                result = "Correction"; break;
            case 11:
                result = "Correction type"; break;
            case 12:
                result = "Basis"; break;
            case 13:
                result = "Basis type"; break;
            case 14:
                result = "Pump Bolus"; break;
            case 15:
                result = "Pump Correction"; break;
            case 16:
                result = "Pump insulin type"; break;
            case 17:
                result = "Carbohydrates High GI"; break;
            case 18:
                result = "Carbohydrates Medium GI"; break;
            case 19:
                result = "Carbohydrates Low GI"; break;
            case 20:
                result = "Sports"; break;
            case 21:
                result = "Sports duration"; break;
            case 22:
                result = "Symptoms"; break;
            case 23:
                result = "Weight"; break;
            case 24:
                result = "Blood pressure systolic"; break;
            case 25:
                result = "Blood pressure diastolic"; break;
            case 26:
                result = "Pulse"; break;
            case 27:
                result = "Temporary basis rate type"; break;
            case 28:
                result = "Temporary basis rate duration"; break;
            case 29:
                result = "Temporary basis rate change value"; break;
            case 30:
                result = "Actions"; break;
            case 31:
                result = "Medications"; break;
            case 32:
                result = "Comments"; break;
            case 33:
                result = "Bolus delay"; break;
            case 34:
                result = "Delayed bolus percentage"; break;
            case 35:
                result = "Revision"; break;
            case 36:
                result = "Food list"; break;
            case 37:
                result = "New basis rate"; break;
            case 38:
                result = "Appointment doctor ID"; break;
            case 39:
                result = "Bloodsugar guess"; break;
            case 40:
                result = "Add marker"; break;
            case 41:
                result = "Delete marker"; break;
            default:
                result = "Unknown (" + displayType + ')';
        }
        return result;
    }
}
