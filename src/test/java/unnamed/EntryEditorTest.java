package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteException;

import com.bralatia.diabetescoach.DiaryEntry;
import com.bralatia.diabetescoach.activities.EditDiaryEntryActivity;
import com.bralatia.diabetescoach.activities.MainActivity;
import com.bralatia.diabetescoach.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/**
 * B1/C1: the entry editor, started the way MainActivity's add action starts it. The diary database has no tables here,
 * so the editor's form stops where it first reads the diary (the latest basal rate), and the coach advice is not shown.
 */
@RunWith(RobolectricTestRunner.class)
public class EntryEditorTest {
    @Test
    public void addActionOpensTheEditorUpToTheMissingDiaryTables() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MainActivity.openDiaryEntry(host);
        Intent intent = Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals(EditDiaryEntryActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<EditDiaryEntryActivity> controller = Robolectric.buildActivity(EditDiaryEntryActivity.class, intent);
        try {
            controller.setup();
            fail("the form reads the diary's basis_rate table, which does not exist here");
        } catch (SQLiteException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("no such table: basis_rate"));
        }
        EditDiaryEntryActivity editor = controller.get();
        // the toolbar is the action bar, and the editor's pager fragment is in place
        assertSame(editor.findViewById(R.id.action_bar), editor.findViewById(R.id.action_bar_container).findViewById(R.id.action_bar));
        assertNotNull(editor.getSupportActionBar());
        assertTrue(editor.getSupportFragmentManager().findFragmentById(R.id.drawer_content) instanceof EditDiaryEntryFragment2);
    }

    @Test
    public void adviceIsLeftOutWhenTheDiaryCannotBeRead() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DiaryEntry entry = new DiaryEntry();
        entry.setBloodSugar(250);
        entry.setCarbsMediumGi(60);
        StatusTaskParams params = new StatusTaskParams(activity, new DataProvider(activity), entry, 0, 0);
        // EntryStatusTask's background step: the activity impacts can't be loaded, so there is no advice to show
        assertNull(new EntryStatusTask(new EditDiaryEntryFragment()).computeStatus(params));
    }
}
