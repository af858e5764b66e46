/*
 * Converts diary entries to and from a length-prefixed binary record, and hands read records to an
 * applier that writes them through a DataProvider. Writing runs from writeItem or writeEntry into
 * writeEntryPayload. That method buffers the fields from writeEntryFields, appends an optional
 * tail of basal rate, appointment, guess value and food list, then patches the final flag word
 * into the buffer and writes a length prefix. Reading runs from readItem into readFields, which
 * consumes fields by the same flag bits, and then reads the tail in the same order, so both sides
 * must test the bits in identical order.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bralatia.base.food.FoodAmount;
import com.bralatia.base.food.FullFoodData;
import com.bralatia.diabetescoach.BasisRate;
import com.bralatia.diabetescoach.DiaryEntry;
import com.bralatia.diabetescoach.DiaryProvider.Diary.Appointment;
import com.bralatia.diabetescoach.Settings;
import com.bralatia.diabetescoach.diabetes.Action;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class DiaryEntrySerializer {
    public static final RecordSink<DiaryEntryResult> createItemSource(@NonNull Context context) {
        // The applier's target is a new DataProvider bound to the same context.
        return createItemSourceWith(context, new DataProvider(context));
    }

    public static final RecordSink<DiaryEntryResult> createItemSourceWith(@NonNull Context context, @NonNull DataProvider writer) {
        return new DiaryResultApplier(context, writer);
    }

    @NonNull
    public static DiaryEntryResult readItem(@NonNull Context context, @NonNull DataInputStream dataInput) throws IOException {
        List<FoodAmount> foodAmounts = null;
        // This is the length prefix written by writeEntryPayload. The smallest record is 16 bytes:
        // the time long plus the two ints that readFields always reads.
        int structSize = dataInput.readInt();
        if (structSize < 16) {
            throw new SyncFormatException("Invalid entry size " + structSize + " bytes, must be at least 16 bytes");
        }
        DiaryEntryBuilder diaryBuilder = new DiaryEntryBuilder();
        int flags = readFields(dataInput, diaryBuilder);
        float[] rateValuesArr = null;
        // The tail is read in the order rate, appointment, short value, foods, which matches the
        // order writeEntryPayload writes it in.
        if ((524288 & flags) == 524288) {
            rateValuesArr = BasisRate.parseRates(dataInput.readUTF());
        }
        BasisRate rateInfo = rateValuesArr == null ? null : new BasisRate(-1L, rateValuesArr);
        long appointmentTime = -1L;
        if ((1048576 & flags) == 1048576) {
            appointmentTime = dataInput.readLong();
        }
        // A negative time, including the default -1 when bit 1048576 is clear, gives no
        // appointment.
        Appointment appointment = appointmentTime < 0 ? null : new Appointment(-1L, appointmentTime);
        short extraShort = 0;
        if ((2097152 & flags) == 2097152) {
            extraShort = dataInput.readShort();
        }
        if ((flags & 262144) == 262144) {
            foodAmounts = readFoodAmounts(context, dataInput);
        }
        return new DiaryEntryResult(diaryBuilder.build(), foodAmounts, rateInfo, appointment, extraShort);
    }

    public static long writeItem(@NonNull Context context, @NonNull DataOutputStream stream, @NonNull DiaryEntryResult resultItem) throws IOException {
        // Only the entry is required; the foods, rate and appointment may each be null.
        if (resultItem.entry == null) {
            throw new IOException("No diary entry in the given data item " + resultItem);
        }
        return writeEntryPayload(context, stream, resultItem.entry, resultItem.foods, resultItem.rate, resultItem.appointment, resultItem.extraShort);
    }

    public static long writeEntry(@NonNull Context context, @NonNull DataOutputStream stream, @NonNull DiaryEntry entry) throws IOException {
        @Nullable GuessResult bgGuess = BloodsugarGuesses.findGuess(context, entry.getRowId());
        // The guess value is 0 when no guess exists for the entry's row, which leaves bit 2097152
        // clear in the written flags.
        return writeEntryPayload(context, stream, entry, entry.getFoodAmounts(context), entry.getBasisRate(context), entry.getAppointment(context), bgGuess == null ? 0 : bgGuess.guess);
    }

    public static long writeEntryPayload(@NonNull Context context, @NonNull DataOutputStream output, @NonNull DiaryEntry entry,
                                         @Nullable List<FoodAmount> foods, @Nullable BasisRate rate,
                                         @Nullable Appointment appointment, int bgGuess) throws IOException {
        String symptoms = Symptom.joinNames(entry.getSymptoms());
        String actions = Action.joinNames(entry.getActions());
        // joinNames may return null; empty strings keep the length sum and the isEmpty checks
        // below from failing.
        if (symptoms == null) {
            symptoms = "";
        }
        if (actions == null) {
            actions = "";
        }
        String sport = entry.hasSports() ? entry.getSportsName() : "";
        String rateString = rate == null ? "" : rate.serialize();
        String note = entry.hasComment() ? entry.getComment() : "";
        int stringSizes = sport.length() + symptoms.length() + actions.length() + rateString.length() + note.length();
        long appointmentId = appointment == null ? -1 : appointment.getDoctorId();
        int foodItems = foods == null ? 0 : foods.size();
        // initial buffer capacity estimate
        int entrySize = 16 + foodItems * 16 + (stringSizes << 1) + 10;
        // Character counts are doubled as a rough byte count, e.g. 2 foods and 20 characters give
        // 16 + 32 + 40 + 10 = 98. The stream grows if writeUTF needs more.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(entrySize);
        DataOutputStream stream = new DataOutputStream(bytes);
        // The flags written here come from the entry's stored state and sit at offset 12. Their
        // tail bits are rebuilt next and patched over after the tail is written.
        int flags = writeEntryFields(context, stream, entry, symptoms, actions, sport, note);
        // the payload bits follow the supplied values rather than the stored state of the entry
        flags = (flags & ~(262144 | 524288 | 1048576 | 2097152))
                | (foodItems > 0 ? 262144 : 0) | (rate != null ? 524288 : 0)
                | (appointment != null ? 1048576 : 0) | (bgGuess != 0 ? 2097152 : 0);
        // Order rate, appointment, guess, foods must match readItem.
        if ((524288 & flags) == 524288) {
            stream.writeUTF(rateString);
        }
        if ((1048576 & flags) == 1048576) {
            stream.writeLong(appointmentId);
        }
        if ((2097152 & flags) == 2097152) {
            // writeShort keeps only the low 16 bits of bgGuess.
            stream.writeShort(bgGuess);
        }
        if ((flags & 262144) == 262144) {
            writeFoodAmounts(stream, foods);
        }
        stream.flush();
        // The whole record is buffered so that its length can be written first and its flag word
        // rewritten in place.
        byte[] entryBytes = bytes.toByteArray();
        stream.close();
        // flags int follows the time long and revision int
        entryBytes[12] = (byte) (flags >>> 24);
        // Big-endian like DataOutputStream.writeInt, so the readInt in readFields sees the patched
        // value.
        entryBytes[13] = (byte) (flags >>> 16);
        entryBytes[14] = (byte) (flags >>> 8);
        entryBytes[15] = (byte) flags;
        output.writeInt(entryBytes.length);
        output.write(entryBytes);
        // The count includes the 4-byte length prefix, e.g. a minimal 16-byte record returns 20.
        return entryBytes.length + 4;
    }

    public static int readFields(@NonNull DataInputStream stream, @NonNull DiaryEntryBuilder diaryBuilder) throws IOException {
        // Time long, int and flag int: the 16 bytes readItem requires at minimum.
        diaryBuilder.setTime(stream.readLong());
        diaryBuilder.setType(stream.readInt());
        int fieldFlags = stream.readInt();
        if ((fieldFlags & 1) == 1) {
            // Each bit's block consumes the byte widths that writeEntryFields emits for the same
            // bit, e.g. bit 1 is a short plus a byte, 3 bytes.
            diaryBuilder.setBloodsugarAndBolus(stream.readShort(), stream.readByte());
        }
        if ((fieldFlags & 2) == 2) {
            diaryBuilder.setCarbs(stream.readFloat());
        }
        if ((fieldFlags & 4) == 4) {
            diaryBuilder.setFat(stream.readFloat());
            diaryBuilder.setParentId(stream.readLong());
        }
        if ((fieldFlags & 8) == 8) {
            diaryBuilder.setProtein(stream.readFloat());
            diaryBuilder.setCorrectionId(stream.readLong());
        }
        if ((fieldFlags & 16) == 16) {
            diaryBuilder.setFiber(stream.readFloat());
            diaryBuilder.setPumpId(stream.readLong());
        }
        if ((fieldFlags & 32) == 32) {
            diaryBuilder.setInsulin(stream.readFloat());
        }
        if ((fieldFlags & 64) == 64) {
            diaryBuilder.setBasal(stream.readFloat());
        }
        // Mask 96 covers bits 32 and 64, and one shared long follows if either is set, even when
        // both are.
        if ((fieldFlags & 96) != 0) {
            diaryBuilder.setPumpBasalId(stream.readLong());
        }
        if ((fieldFlags & 128) == 128) {
            diaryBuilder.setExercise(stream.readShort());
            diaryBuilder.setStress(stream.readShort());
            diaryBuilder.setIllness(stream.readShort());
        }
        if ((fieldFlags & 1024) == 1024) {
            diaryBuilder.setPressureFloat(stream.readFloat());
        }
        if ((fieldFlags & 2048) == 2048) {
            diaryBuilder.setBasalRange(stream.readShort(), stream.readShort());
        }
        if ((fieldFlags & 4096) == 4096) {
            diaryBuilder.setAlarm(stream.readShort());
        }
        if ((fieldFlags & 8192) == 8192) {
            diaryBuilder.setMood(stream.readByte());
            diaryBuilder.setSteps(stream.readShort());
            diaryBuilder.setSleep(stream.readInt());
        }
        if ((fieldFlags & 131072) == 131072) {
            diaryBuilder.setPulse(stream.readShort());
            diaryBuilder.setWeight(stream.readInt());
        }
        // String blocks come after all numeric blocks whatever their bit values, so bit 131072 is
        // read before bit 256.
        if ((fieldFlags & 256) == 256) {
            diaryBuilder.setInsulinTypeFromName(stream.readUTF(), stream.readShort());
        }
        if ((fieldFlags & 512) == 512) {
            diaryBuilder.setFlags(stream.readUTF());
        }
        if ((fieldFlags & 16384) == 16384) {
            diaryBuilder.setActionsFromString(stream.readUTF());
        }
        if ((fieldFlags & 32768) == 32768) {
            diaryBuilder.setAttachments(Medicament.readList(stream));
        }
        if ((fieldFlags & 65536) == 65536) {
            diaryBuilder.setNote(stream.readUTF());
        }
        // Returns the whole word, including the tail bits from 262144 upward that readItem tests.
        return fieldFlags;
    }

    public static int writeEntryFields(@NonNull Context context, @NonNull DataOutputStream stream, @NonNull DiaryEntry entry, @Nullable String symptoms, @Nullable String actions, @Nullable String sport, @Nullable String note) throws IOException {
        stream.writeLong(entry.getTimeMillis());
        stream.writeInt(entry.getRevision());
        // computeFlags also sets the tail bits, which writeEntryPayload replaces before the word
        // is patched.
        int flags = computeFlags(context, entry);
        stream.writeInt(flags);
        if ((flags & 1) == 1) {
            stream.writeShort(entry.getBloodSugarShort());
            stream.writeByte(entry.getMeasureTag());
        }
        if ((flags & 2) == 2) {
            stream.writeFloat(entry.getKetones());
        }
        if ((flags & 4) == 4) {
            stream.writeFloat(entry.getBolus());
            stream.writeLong(entry.getBolusTypeId());
        }
        if ((flags & 8) == 8) {
            stream.writeFloat(entry.getCorrection());
            stream.writeLong(entry.getCorrectionTypeId());
        }
        if ((flags & 16) == 16) {
            stream.writeFloat(entry.getBasal());
            stream.writeLong(entry.getBasalTypeId());
        }
        if ((flags & 32) == 32) {
            stream.writeFloat(entry.getPumpBolus());
        }
        if ((flags & 64) == 64) {
            stream.writeFloat(entry.getPumpCorrection());
        }
        // The same single shared long that readFields reads under mask 96.
        if ((flags & 96) != 0) {
            stream.writeLong(entry.getPumpBolusTypeId());
        }
        if ((flags & 128) == 128) {
            stream.writeShort(entry.getCarbsLowGi());
            stream.writeShort(entry.getCarbsMediumGi());
            stream.writeShort(entry.getCarbsHighGi());
        }
        if ((flags & 1024) == 1024) {
            stream.writeFloat(entry.getWeight());
        }
        if ((flags & 2048) == 2048) {
            stream.writeShort(entry.getBloodPressureSys());
            stream.writeShort(entry.getBloodPressureDia());
        }
        if ((flags & 4096) == 4096) {
            stream.writeShort(entry.getPulse());
        }
        if ((flags & 8192) == 8192) {
            stream.writeByte(entry.getPumpTempRateKindOrZero());
            stream.writeShort(entry.getPumpTempRateMinutes());
            stream.writeInt(entry.getPumpTempRateThousandths());
        }
        if ((flags & 131072) == 131072) {
            stream.writeShort(entry.getPumpDelay());
            stream.writeInt(entry.getPumpDelayedPercentage());
        }
        if ((flags & 256) == 256 && !TextUtils.isEmpty(sport)) {
            stream.writeUTF(sport);
            stream.writeShort(entry.getSportsDuration());
        }
        if ((flags & 512) == 512 && !TextUtils.isEmpty(symptoms)) {
            stream.writeUTF(symptoms);
        }
        if ((flags & 16384) == 16384 && !TextUtils.isEmpty(actions)) {
            stream.writeUTF(actions);
        }
        if ((flags & 32768) == 32768 && entry.hasMedications()) {
            byte[] atts = Medicament.toBytes(entry.getMedications());
            // The medication bytes are written as produced, with no length prefix added here.
            stream.write(atts);
        }
        if ((flags & 65536) == 65536 && !TextUtils.isEmpty(note)) {
            stream.writeUTF(note);
        }
        return flags;
    }

    // Bit mask of the fields present in the entry; readFields and writeEntryFields use the same bits.
    private static int computeFlags(Context context, DiaryEntry entry) {
        // Bits 1 to 131072 describe blocks written by writeEntryFields; bits 262144 and up
        // describe the tail written by writeEntryPayload.
        int flags = 0;
        // Bit 1 is set when either value is present, and both are always written together.
        if (entry.hasBloodSugar() || entry.hasMeasureTag()) {
            flags = 1;
        }
        if (entry.hasKetones()) {
            flags |= 2;
        }
        if (entry.hasBolus()) {
            flags |= 4;
        }
        if (entry.hasCorrection()) {
            flags |= 8;
        }
        if (entry.hasBasal()) {
            flags |= 16;
        }
        if (entry.hasPumpBolus()) {
            flags |= 32;
        }
        if (entry.hasPumpCorrection()) {
            flags |= 64;
        }
        if (entry.hasLowGiCarbs() || entry.hasMediumGiCarbs() || entry.hasHighGiCarbs()) {
            flags |= 128;
        }
        if (entry.hasWeight()) {
            flags |= 1024;
        }
        if (entry.hasBloodPressure()) {
            flags |= 2048;
        }
        if (entry.hasPulse()) {
            flags |= 4096;
        }
        if (entry.hasPumpTempRate()) {
            flags |= 8192;
        }
        if (entry.hasPumpDelay()) {
            flags |= 131072;
        }
        if (entry.hasSports()) {
            flags |= 256;
        }
        if (entry.hasSymptoms()) {
            flags |= 512;
        }
        if (entry.hasActions()) {
            flags |= 16384;
        }
        if (entry.hasMedications()) {
            flags |= 32768;
        }
        if (entry.hasComment()) {
            flags |= 65536;
        }
        if (entry.hasFoodAmounts(context)) {
            flags |= 262144;
        }
        if (entry.hasBasisRate(context)) {
            flags |= 524288;
        }
        if (entry.isAppointmentScheduled(context)) {
            flags |= 1048576;
        }
        // This looks up the guess for the entry's row on every call.
        if (BloodsugarGuesses.findGuess(context, entry.getRowId()) != null) {
            flags |= 2097152;
        }
        return flags;
    }

    @Nullable
    public static List<FoodAmount> readFoodAmounts(@NonNull Context context, @NonNull DataInputStream dataInput) throws IOException {
        short foodItemCount = dataInput.readShort();
        List<FoodAmount> foodAmounts = null;
        // A zero or negative count returns null rather than an empty list.
        if (foodItemCount > 0) {
            FoodUris db = Settings.getInstance2(context).getFoodDatabase();
            foodAmounts = new ArrayList<>(foodItemCount);
            for (int i = 0; i < foodItemCount; ++i) {
                long id = dataInput.readLong();
                // Id and grams are always read so the stream stays aligned even when the food is
                // missing.
                double grams = dataInput.readDouble();
                FullFoodData food = FullFoodData.loadById(context, id, db);
                // Foods not found in the database are dropped, so the list can be shorter than the
                // count, or empty but not null.
                if (food != null) {
                    foodAmounts.add(new FoodAmount(food, grams));
                }
            }
        }
        return foodAmounts;
    }

    public static void writeFoodAmounts(@NonNull DataOutputStream stream, @Nullable List<FoodAmount> foodAmounts) throws IOException {
        // A null list writes count 0 like an empty list, and readFoodAmounts returns null for
        // both. writeShort keeps only the low 16 bits of the size.
        int sizeValue = foodAmounts == null ? 0 : foodAmounts.size();
        stream.writeShort(sizeValue);
        if (sizeValue > 0) {
            for (FoodAmount item : foodAmounts) {
                // Each item takes 16 bytes, an 8-byte id and an 8-byte double, which matches the
                // per-food figure in the size estimate.
                stream.writeLong(item.getFoodId());
                stream.writeDouble(item.getGrams());
            }
        }
    }

    public static boolean isValidFile(@NonNull File file) {
        // Same magic value as DiaryCountItem.getMagic returns.
        return FileHeader.hasMagic(file, -84279295);
    }
}
