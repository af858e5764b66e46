/*
 * Builds the alarm screen for one planned diary entry. onViewCreated turns the entry into up to
 * five instruction lines (appointment, carbohydrates, bolus, correction, basal), joins them as
 * HTML in one TextView, picks a themed icon matching the content, and wires the close, edit and
 * map buttons to listener classes that each hold this fragment. Nothing is filled in when the
 * entry is missing from the intent.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralatia.diabetescoach.DiaryEntry;
import com.bralatia.diabetescoach.DiaryProvider.Diary.Appointment;
import com.bralatia.diabetescoach.diabetes.ExtUnitFormat;
import com.bralatia.diabetescoach.free.R;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * This fragment is displayed when an alarm is triggered. It tells the user what to do,
 * for example eat, inject insulin or visit a doctor.
 */
public class AlarmFragment extends Fragment {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_alarm, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The entry is read from the host activity's launch intent; on either early return the
        // layout stays without text or click listeners.
        Bundle extras = getActivity().getIntent().getExtras();
        if (extras == null) {
            Log.e("AlarmFragment", "onViewCreated() No EXTRA_PLANNED_DIARY_ENTRY given with the intent");
            return;
        }

        DiaryEntry entry = extras.getParcelable("planned_diary_entry");
        if (entry == null) {
            Log.e("AlarmFragment", "onViewCreated() No EXTRA_PLANNED_DIARY_ENTRY given with the intent");
            return;
        }

        Context context = getActivity();
        // Capacity five matches the most lines the steps below can add, one per kind.
        List<String> messages = new ArrayList<>(5);

        Doctor doctor;

        Appointment appointment = entry.getAppointment(context);
        // doctor ends up null both when there is no appointment and when getDoctor returns null;
        // the two cases are told apart below by the name placeholder and the map button.
        if (appointment == null)
            doctor = null;
        else
            doctor = appointment.getDoctor(context);

        if (appointment != null) {
            long diff, timestamp;

            timestamp = entry.getTimeMillis();
            // Being absolute, the difference counts as now from five minutes before to five
            // minutes after; e.g. 10:00 checked at 9:57 gives 180000 ms, under the 300000 ms
            // limit.
            diff = Math.abs(System.currentTimeMillis() - timestamp);

            String name;
            if (doctor == null)
                name = "<Doctor deleted>";
            else
                name = doctor.getDisplayName(context) + " (" + doctor.getTypeLabel(context) + ")";

            if (diff < 5 * 60000)
                messages.add(context.getString(R.string.coach_message_appointment_now, name));
            else {
                // Other times are phrased relative to now at minute resolution, and as an absolute
                // date once they are a week or more away.
                String when = DateUtils.getRelativeDateTimeString(context, timestamp, DateUtils.MINUTE_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, 0).toString();
                messages.add(context.getString(R.string.coach_message_appointment_at, when, name));
            }
        }

        float carbs = entry.getCarbs();
        if (carbs > 0)
            messages.add(context.getString(R.string.coach_instruction_eat_carbohydrates,
                    new ExtUnitFormat(context, EnumSet.of(FormatFlag.HTML_TAGS)).formatNutrient((double) carbs)));

        // A manual bolus wins over a pump bolus when both are set, giving one bolus line; the
        // correction check below follows the same rule.
        if (entry.hasBolus() || entry.hasPumpBolus())
            messages.add(context.getString(R.string.coach_instruction_inject_bolus_insulin, entry.hasBolus() ? entry.getBolus() : entry.getPumpBolus()));

        if (entry.hasCorrection() || entry.hasPumpCorrection())
            messages.add(context.getString(R.string.coach_instruction_inject_correction_insulin, entry.hasCorrection() ? entry.getCorrection() : entry.getPumpCorrection()));

        if (entry.hasBasal())
            messages.add(context.getString(R.string.coach_instruction_inject_basis_insulin, entry.getBasal()));

        // An empty list is only logged; the screen then shows no text and the time icon.
        if (messages.isEmpty())
            Log.e("AlarmFragment", "onViewCreated() No text was generated!");

        final TextView textView = (TextView)view.findViewById(android.R.id.summary);
        final View actionClose = view.findViewById(R.id.action_close),
                   actionEdit = view.findViewById(R.id.action_edit),
                   showMap = view.findViewById(R.id.show_map);

        textView.setTypeface(TypefaceCache.getTypeface(context, 2));

        StringBuilder sb = new StringBuilder(128);

        // If there is only one instruction, make it more prominent
        if (messages.size() == 1) {
            sb.append("<big>");
            sb.append(messages.get(0));
            sb.append("</big>");

            textView.setGravity(Gravity.CENTER_HORIZONTAL);
        } else {
            // Only the first item lacks a line break, since sb is still empty then; messages A and
            // B give "&bull; A<br />&bull; B".
            for (String message : messages)
                sb
                    .append(sb.length() > 0 ? "<br />&bull; " : "&bull; ")
                    .append(message);

            textView.setGravity(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? Gravity.START : Gravity.LEFT);
        }

        textView.setText(Html.fromHtml(sb.toString()));

        // Display an icon above the text in a matching context
        int[] attrs = new int[]{ appointment != null ? R.attr.iconDoctor : messages.size() == 1 ? carbs > 0 ? R.attr.iconEat : (entry.hasBolus() || entry.hasCorrection() || entry.hasBasal()) ? R.attr.iconInsulinPen : (entry.hasPumpBolus() || entry.hasPumpCorrection()) ? R.attr.iconInsulinPump : R.attr.iconTime : R.attr.iconTime };
        TypedArray ta = context.obtainStyledAttributes(attrs);
        Drawable icon = ta.getDrawable(0);
        ta.recycle();

        ViewCompatFactory.impl.setCompoundDrawables(textView, null, icon, null, null);

        actionClose.setOnClickListener(new CloseClickListener(this));
        actionEdit.setOnClickListener(new EditEntryClickListener2(this, context, entry));

        // The map button needs a loaded doctor, whose address and name its listener reads.
        if ((appointment != null) && (doctor != null)) {
            showMap.setVisibility(View.VISIBLE);
            showMap.setOnClickListener(new DoctorMapClickListener(this, doctor, context));
        } else
            showMap.setVisibility(View.GONE);
    }
}
