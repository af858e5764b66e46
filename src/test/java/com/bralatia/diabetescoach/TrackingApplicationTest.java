/*
 * Starts the app under Robolectric and checks that the manifest's Application is
 * TrackingApplication, that the id in ResourceIds equals R.string.app_name, and that both ids
 * resolve to the same text, "Diabetes Coach".
 */
package com.bralatia.diabetescoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bralatia.diabetescoach.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ResourceIds;

/** The manifest's Application is created and the code's pinned ids name the same resources as R. */
@RunWith(RobolectricTestRunner.class)
public class TrackingApplicationTest {
    @Test
    public void manifestApplicationReadsPinnedString() {
        Application application = RuntimeEnvironment.getApplication();

        assertTrue(application instanceof TrackingApplication);
        // Equal ids come first; the getString calls after it confirm that both ids resolve through
        // the same resource table.
        assertEquals(R.string.app_name, ResourceIds.app_name);
        assertEquals(application.getString(R.string.app_name), application.getString(ResourceIds.app_name));
        assertEquals("Diabetes Coach", application.getString(ResourceIds.app_name));
    }
}
