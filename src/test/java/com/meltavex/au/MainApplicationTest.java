/*
 * Checks that MainApplication tracks started activities and marks itself in the background only
 * once every started activity has stopped.
 */
package com.meltavex.au;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    @Test
    public void backgroundFollowsTheStartedActivities() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        // setup starts both activities, so both are counted.
        assertEquals(2, app.startedCount);
        first.pause().stop();
        // One stopped activity leaves the other started, so the app is still in the foreground.
        assertFalse(app.inBackground);
        second.pause().stop();
        assertTrue(app.inBackground);
        second.start();
        assertFalse(app.inBackground);
        // Stopping does not drop an activity from the held set; both stay until destroyed.
        assertEquals(2, app.startedActivities.size());
        // a destroyed activity is no longer held
        first.destroy();
        assertEquals(1, app.startedActivities.size());
    }
}
