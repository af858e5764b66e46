package unnamed;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.sqlite.SQLiteException;
import android.support.v7.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A doctor's address is shown on a map from the doctor dialog (OpenMapListener) or the alarm screen
 * (DoctorMapClickListener). Both are reached only through the diary's doctors and appointments, which have no
 * tables here: the doctor dialog stops at its doctor count (the free flavor's limit of 1 doctor).
 */
@RunWith(RobolectricTestRunner.class)
public class DoctorMapTest {
    @Test
    public void doctorDialogStopsAtTheMissingDoctorsTable() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        try {
            // showAddDialog counts the stored doctors before it builds anything, so without a
            // doctors table it throws here.
            DoctorListAdapter.showAddDialog(activity); // as AddDoctorListener opens it
            fail("the doctor dialog counts the stored doctors first");
        } catch (SQLiteException e) {
            // Checking the message keeps any other SQLite error failing the test.
            assertTrue(e.getMessage(), e.getMessage().contains("no such table: doctors"));
        }
    }
}
