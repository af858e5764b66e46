package unnamed;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralatia.diabetescoach.activities.EditDiaryEntryActivity;
import com.bralatia.diabetescoach.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ProbeT13Test {
    static void dump(View v, String ind) {
        String s = ind + v.getClass().getSimpleName() + " id=" + (v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "-") + " vis=" + v.getVisibility();
        if (v instanceof TextView) s += " text=" + ((TextView) v).getText();
        System.out.println(s);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
    }

    @Test
    public void probe() {
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        MainActivity.openDiaryEntry(host);
        Intent intent = Shadows.shadowOf(host).getNextStartedActivity();
        System.out.println("INTENT " + intent);
        EditDiaryEntryActivity a = Robolectric.buildActivity(EditDiaryEntryActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        dump(a.getWindow().getDecorView(), "");
    }
}
