/*
 * Drives MainActivity under Robolectric and checks which fragment fills R.id.container after
 * navigation, lifecycle changes and back presses. shown idles the main looper before reading the
 * container. assertScreen builds on it to check a screen's class, its tag against a title string
 * and one view inside its layout. The tests cover the launch screen, returning after the
 * background, the 60 s idle exit, the ways screens are opened with the back history, and the
 * new-system question.
 */
package com.meltavex.au;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.concurrent.TimeUnit;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

import app.ui.AboutFragment;
import app.ui.DeviceSettingsFragment;
import app.ui.ExifEditFragment;
import app.ui.ImageFragment;
import app.ui.PinEntryFragment;
import app.ui.SamplesFragment;
import app.ui.SignalFragment;
import app.ui.SystemListFragment;
import app.ui.UsageFragment;
import testsupport.AppTest;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {

    /**
     * Fragment transactions commit asynchronously, so without idling first the container could
     * still hold the previous screen.
     */
    private static Fragment shown(MainActivity activity) {
        ShadowLooper.idleMainLooper();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * A screen is identified three ways: by class, by a tag equal to its title string, and by a
     * view id from its layout.
     */
    private static void assertScreen(MainActivity activity, Class<?> type, int titleId, int viewId) {
        Fragment fragment = shown(activity);
        // The fragment's simple class name is the failure message, so a wrong screen names itself.
        assertTrue(fragment.getClass().getSimpleName(), type.isInstance(fragment));
        assertEquals(activity.getString(titleId), fragment.getTag());
        View view = fragment.getView();
        assertNotNull(view);
        assertNotNull(view.findViewById(viewId));
    }

    @Test
    public void startsOnTheLaunchScreen() {
        MainActivity activity = startApp();
        assertScreen(activity, ImageFragment.class, 0x7f1301f8, R.id.image_view);
        // the launch screen keeps the toolbar and navigation hidden and stays out of the history
        assertEquals(View.GONE, activity.appBar.getVisibility());
        assertTrue(activity.screenHistory.isEmpty());
    }

    @Test
    public void resumeReturnsToTheLastScreenAndAMinuteInTheBackgroundEndsTheApp() {
        // Starting through a controller rather than startApp lets the test step the lifecycle
        // itself.
        ActivityController<MainActivity> controller = start(MainActivity.class, null);
        MainActivity activity = controller.get();
        activity.bottomNav.setSelectedItemId(R.id.exif);
        assertScreen(activity, ExifEditFragment.class, 0x7f1301f7, R.id.wheel_picker_exif);
        // Pause and stop, then restart and resume, make the round trip through the background.
        controller.pause().stop();
        controller.restart().resume();
        assertScreen(activity, ExifEditFragment.class, 0x7f1301f7, R.id.wheel_picker_exif);
        // One entry: the Exif screen alone, since the launch screen is not recorded and returning
        // added none.
        assertEquals(1, activity.screenHistory.size());
        // so is the info screen, which no menu item opens
        activity.showAboutScreen();
        controller.pause().stop();
        controller.restart().resume();
        // The info screen is a SamplesFragment like the data tab, told apart by its own title
        // string.
        assertScreen(activity, SamplesFragment.class, 0x7f1301f6, R.id.status_image);

        // in the background with no result awaited, the idle check ends the app after 60 s
        controller.pause().stop();
        // 59 s keeps the activity alive; 2 s more, 61 s in all, passes the 60 s mark and the
        // activity finishes.
        ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
        assertFalse(activity.isFinishing());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void navigationAndMenuOpenEachScreen() {
        MainActivity activity = startApp();
        activity.bottomNav.setSelectedItemId(R.id.settings);
        assertScreen(activity, SignalFragment.class, 0x7f1301fa, R.id.gauge);
        // Leaving the launch screen shows the app bar.
        assertEquals(View.VISIBLE, activity.appBar.getVisibility());
        activity.bottomNav.setSelectedItemId(R.id.exif);
        assertScreen(activity, ExifEditFragment.class, 0x7f1301f7, R.id.wheel_picker_exif);
        activity.bottomNav.setSelectedItemId(R.id.camera);
        assertScreen(activity, DeviceSettingsFragment.class, 0x7f1301fb, R.id.settings_layout);
        activity.bottomNav.setSelectedItemId(R.id.data);
        assertScreen(activity, SamplesFragment.class, 0x7f1301f4, R.id.status_image);
        // Screens beyond the bottom bar's four are opened through selectScreen.
        activity.selectScreen(R.id.map);
        assertScreen(activity, UsageFragment.class, 0x7f1301f9, R.id.date_button);
        activity.selectScreen(R.id.system_list);
        assertScreen(activity, SystemListFragment.class, 0x7f1301f2, R.id.pager);
        activity.selectScreen(R.id.sign_in);
        assertScreen(activity, PinEntryFragment.class, 0x7f1301f5, R.id.pinInput);
        // The about screen is opened through the options menu, as a user's tap would.
        shadowOf(activity).clickMenuItem(R.id.about);
        assertScreen(activity, AboutFragment.class, 0x7f1301f1, R.id.action_support);
        activity.showAboutScreen();
        assertScreen(activity, SamplesFragment.class, 0x7f1301f6, R.id.status_image);

        // back walks the screen history: info -> about -> PIN entry
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertScreen(activity, AboutFragment.class, 0x7f1301f1, R.id.action_support);
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertScreen(activity, PinEntryFragment.class, 0x7f1301f5, R.id.pinInput);
    }

    @Test
    public void newSystemWithoutStoredDeviceAsksToAddOne() {
        MainActivity activity = startApp();
        // A fresh app has no stored device, so the new-system item asks to add one; idling lets
        // the dialog show.
        shadowOf(activity).clickMenuItem(R.id.new_system);
        ShadowLooper.idleMainLooper();
        assertTrue(activity.confirmDialog.isShowing());
    }
}
