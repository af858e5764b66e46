/*
 * Writes diary entries from a cursor as CSV text. exportCsv builds the header from the bit flags
 * in columnSelection, then turns each cursor row into a DiaryEntry and passes it with the same
 * flags to formatRow. Header and rows line up only because both methods test the flags in the same
 * order and formatRow writes one field per header name. Progress is reported after every row, and
 * the cursor is closed once the loop ends.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.bralatia.diabetescoach.BasisRate;
import com.bralatia.diabetescoach.DiaryEntry;
import com.bralatia.diabetescoach.DiaryProvider;
import com.bralatia.diabetescoach.diabetes.Action;

import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("UnusedDeclaration")
public final class DiaryCsvExporter
{
	// columnSelection is a set of bit flags, one per exported column group
	public static EatCount exportCsv(
			@NonNull Context context, @NonNull Cursor cursor, int columnSelection,
			@NonNull Writer writer, @NonNull ExportProgressListener callback
	) throws IOException
	{
		// Locale.US keeps digits and separators the same on every device; the same formatter is
		// handed to formatRow for every row.
		SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz", Locale.US);

		// The order here must match formatRow's append order exactly: 0x2 (measure_tag) is tested
		// after 0x8000, and 0x100 adds the carbohydrate columns here and diary_food_list near the
		// end. Example: flags 0x9 give "_id,time,bloodsugar,bolus,bolus_type,appointments".
		List<String> cols = new ArrayList<String>(14);
		if ((columnSelection & 0x1) == 0x1)
			cols.add("bloodsugar");
		if ((columnSelection & 0x4) == 0x4)
			cols.add("ketones");
		if ((columnSelection & 0x8) == 0x8) {
			cols.add("bolus");
			cols.add("bolus_type");
		}
		if ((columnSelection & 0x10) == 0x10) {
			cols.add("correction");
			cols.add("correction_type");
		}
		if ((columnSelection & 0x20) == 0x20) {
			cols.add("basal");
			cols.add("basal_type");
		}
		if ((columnSelection & 0x40) == 0x40) {
			cols.add("pump_insulin");
			cols.add("pump_insulin_type");
		}
		if ((columnSelection & 0x80) == 0x80) {
			cols.add("pump_insulin_correction");
			cols.add("pump_insulin_type");
		}
		if ((columnSelection & 0x100) == 0x100) {
			cols.add("carbohydrates_high_gi");
			cols.add("carbohydrates_medium_gi");
			cols.add("carbohydrates_low_gi");
		}
		if ((columnSelection & 0x200) == 0x200) {
			cols.add("sports");
			cols.add("sports_duration");
		}
		if ((columnSelection & 0x400) == 0x400)
			cols.add("symptoms");
		if ((columnSelection & 0x800) == 0x800)
			cols.add("weight");
		if ((columnSelection & 0x1000) == 0x1000) {
			cols.add("blood_pressure_sys");
			cols.add("blood_pressure_dia");
		}
		if ((columnSelection & 0x2000) == 0x2000)
			cols.add("pulse");
		if ((columnSelection & 0x4000) == 0x4000) {
			cols.add("pump_temp_basis_rate_change");
		}
		if ((columnSelection & 0x8000) == 0x8000) {
			cols.add("basis_rate");
		}
		if ((columnSelection & 0x2) == 0x2)
			cols.add("measure_tag");
		if ((columnSelection & 0x10000) == 0x10000) {
			cols.add("actions");
		}
		if ((columnSelection & 0x20000) == 0x20000) {
			cols.add("comment");
		}
		if ((columnSelection & 0x100) == 0x100) {
			cols.add("diary_food_list");
		}
		// This column is added whatever the flags are, and formatRow always writes it as the last
		// field.
		cols.add("appointments");

		StringBuilder header = new StringBuilder(512);
		header.append("_id,time");
		for (String col : cols) {
			header.append(',').append(col);
		}
		writer.write(header.append('\n').toString());

		// Progress runs from 0 to 10000. With count 4, increase is 0.25, so the callback receives
		// 2500, 5000, 7500 and 10000. With count 0 the loop body never runs, so the infinite
		// increase is never used.
		int count = cursor.getCount();
		float performed = 0;
		float increase = 1.0f / (float)count;
		while (cursor.moveToNext()) {
			DiaryEntry entry = DiaryEntry.fromCursor2(cursor);
			writer.write(formatRow(context, entry, columnSelection, isoDateFormat));
			performed += increase;
			callback.onProgress(Math.round(performed * 10000));
		}

		// The cursor is closed here after the loop, so the caller must not use it after this
		// method returns.
		cursor.close();

		// Only the number of cursor rows is reported; the other two values are always zero.
		return new EatCount(count, 0, 0);
	}

	/**
	 * Formats one CSV line ending in a newline. Each selected group writes its comma even when the
	 * value is missing, which leaves an empty field and keeps the columns lined up with the
	 * header.
	 */
	public static String formatRow(
			@NonNull Context context, DiaryEntry entry, int columnSelection, SimpleDateFormat dateFormat)
	{
		StringBuilder row = new StringBuilder(512);

		row.append(entry.getRowId()).append(',').append(dateFormat.format(entry.getDate()));

		if ((columnSelection & 0x1) == 0x1) {
			row.append(',');
			if (entry.hasBloodSugar()) row.append(entry.getBloodSugar());
		}
		if ((columnSelection & 0x4) == 0x4) {
			row.append(',');
			if (entry.hasKetones()) row.append(entry.getKetones());
		}
		if ((columnSelection & 0x8) == 0x8) {
			row.append(',');
			if (entry.hasBolus()) row.append(entry.getBolus());
			row.append(',');
			if (entry.hasBolusType()) row.append(entry.getBolusTypeId());
		}
		if ((columnSelection & 0x10) == 0x10) {
			row.append(',');
			if (entry.hasCorrection()) row.append(entry.getCorrection());
			row.append(',');
			if (entry.hasCorrectionType()) row.append(entry.getCorrectionTypeId());
		}
		if ((columnSelection & 0x20) == 0x20) {
			row.append(',');
			if (entry.hasBasal()) row.append(entry.getBasal());
			row.append(',');
			if (entry.hasBasalType()) row.append(entry.getBasalTypeId());
		}
		if ((columnSelection & 0x40) == 0x40) {
			row.append(',');
			if (entry.hasPumpBolus()) row.append(entry.getPumpBolus());
			row.append(',');
			if (entry.hasPumpInsulinType()) row.append(entry.getPumpBolusTypeId());
		}
		if ((columnSelection & 0x80) == 0x80) {
			row.append(',');
			if (entry.hasPumpCorrection()) row.append(entry.getPumpCorrection());
			row.append(',');
			if (entry.hasPumpInsulinType()) row.append(entry.getPumpBolusTypeId());
		}
		if ((columnSelection & 0x100) == 0x100) {
			row.append(',');
			if (entry.hasHighGiCarbs()) row.append(entry.getCarbsHighGi());
			row.append(',');
			if (entry.hasMediumGiCarbs()) row.append(entry.getCarbsMediumGi());
			row.append(',');
			if (entry.hasLowGiCarbs()) row.append(entry.getCarbsLowGi());
		}
		if ((columnSelection & 0x200) == 0x200) {
			row.append(',');
			// The name depends on getSports being non-null, but the duration depends on hasSports,
			// so either field can be empty on its own.
			if (entry.getSports() != null) row.append(entry.getSports().name());
			row.append(',');
			if (entry.hasSports()) row.append(entry.getSportsDuration());
		}
		if ((columnSelection & 0x400) == 0x400) {
			row.append(',');
			// The joined symptom names are wrapped in quotes so that they form a single field.
			if (entry.getSymptoms() != null) row.append('"').append(Symptom.joinNames(entry.getSymptoms())).append('"');
		}
		if ((columnSelection & 0x800) == 0x800) {
			row.append(',');
			if (entry.hasWeight()) row.append(entry.getWeight());
		}
		if ((columnSelection & 0x1000) == 0x1000) {
			row.append(',');
			// Blood pressure fills two columns, so the else branch adds the second comma to keep
			// the count at two when the value is absent.
			if (entry.hasBloodPressure()) row.append(entry.getBloodPressureSys()).append(',').append(entry.getBloodPressureDia());
			else row.append(',');
		}
		if ((columnSelection & 0x2000) == 0x2000) {
			row.append(',');
			if (entry.hasPulse()) row.append(entry.getPulse());
		}
		if ((columnSelection & 0x4000) == 0x4000) {
			row.append(',');
			if (entry.hasPumpTempRate()) {
				row.append(BasisRate.formatTemporaryChange(
						entry.getPumpTempRateKindOrZero(),
						entry.getPumpTempRateValue(),
						entry.getPumpTempRateMinutes(),
						entry.getHourOfDay()
				));
			}
		}
		if ((columnSelection & 0x8000) == 0x8000) {
			BasisRate basisRate = entry.getBasisRate(context);
			row.append(',');
			if (basisRate != null) row.append(basisRate.serialize());
		}
		if ((columnSelection & 0x2) == 0x2) {
			row.append(',');
			if (entry.hasMeasureTag()) row.append(entry.getMeasureTag());
		}
		if ((columnSelection & 0x10000) == 0x10000) {
			row.append(',');
			if (entry.getActions() != null) row.append('"').append(Action.joinNames(entry.getActions())).append('"');
		}
		if ((columnSelection & 0x20000) == 0x20000) {
			row.append(',');
			// Inner double quotes are doubled, as CSV quoting requires, so a comment that contains
			// quotes or commas stays one field.
			if (entry.getComment() != null) row.append('"').append(entry.getComment().replace("\"", "\"\"")).append('"');
		}
		if ((columnSelection & 0x100) == 0x100) {
			ContentResolver contentResolver = context.getContentResolver();
			// Runs one provider query per entry, keyed by the entry's row id and sorted by _id.
			// Column 0 is read as the food id and column 2 as the weight.
			Cursor diaryFoodListCursor = contentResolver.query(ContentUris.withAppendedId(DiaryFoodContract2.contentUri, entry.getRowId()), DiaryFoodContract2.projection, null, null, "_id ASC");
			row.append(',');
			if (diaryFoodListCursor != null) {
				// When the cursor is empty the field stays empty. Otherwise pairs are written as
				// "foodId|weight", separated by semicolons, for example "12|150;34|80".
				if (diaryFoodListCursor.moveToFirst() && diaryFoodListCursor.getCount() > 0) {
					row.append('"');

					boolean first = true;
					while (true) {
						long foodId = diaryFoodListCursor.getLong(0);
						int weight = diaryFoodListCursor.getInt(2);
						if (!first) row.append(';');
						row.append(foodId).append('|').append(weight);

						if (diaryFoodListCursor.moveToNext()) {
							first = false;
						} else {
							row.append('"');
							break;
						}
					}
				}

				// The food cursor is closed only when the query returned one; a null result just
				// leaves the field empty.
				diaryFoodListCursor.close();
			}
		}

		// The appointment field is always written: the doctor id if there is an appointment,
		// otherwise an empty field after the comma.
		DiaryProvider.Diary.Appointment appointment = entry.getAppointment(context);
		row.append(',');
		if (appointment != null) {
			row.append(appointment.getDoctorId());
		}

		return row.append('\n').toString();
	}
}
