package com.meltavex.au;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

import app.devicecontrol.DeviceConnectionManager;
import app.devicecontrol.HistorySyncManager;
import app.devicecontrol.ReclaimDbHelper;
import app.ui.AboutFragment;
import app.ui.DeviceSettingsFragment;
import app.ui.ExifEditFragment;
import app.ui.ImageFragment;
import app.ui.PinEntryFragment;
import app.ui.SamplesFragment;
import app.ui.SignalFragment;
import app.ui.SystemListFragment;
import app.ui.UsageFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The app keeps its stores in statics; each test starts with a new app. */
    @Before
    public void resetSingletons() {
        ReclaimDbHelper.instance = null;
        DeviceConnectionManager.instance = null;
        HistorySyncManager.instance = null;
    }

    private static Fragment shown(MainActivity activity) {
        ShadowLooper.idleMainLooper();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static void assertScreen(MainActivity activity, Class<?> type, int titleId, int viewId) {
        Fragment fragment = shown(activity);
        assertTrue(fragment.getClass().getSimpleName(), type.isInstance(fragment));
        assertEquals(activity.getString(titleId), fragment.getTag());
        View view = fragment.getView();
        assertNotNull(view);
        assertNotNull(view.findViewById(viewId));
    }

    @Test
    public void startsOnTheLaunchScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertScreen(activity, ImageFragment.class, 0x7f1301f8, R.id.image_view);
        // the launch screen keeps the toolbar and navigation hidden and stays out of the history
        assertEquals(View.GONE, activity.appBar.getVisibility());
        assertTrue(activity.screenHistory.isEmpty());
    }

    @Test
    public void navigationAndMenuOpenEachScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.bottomNav.setSelectedItemId(R.id.settings);
        assertScreen(activity, SignalFragment.class, 0x7f1301fa, R.id.gauge);
        assertEquals(View.VISIBLE, activity.appBar.getVisibility());
        activity.bottomNav.setSelectedItemId(R.id.exif);
        assertScreen(activity, ExifEditFragment.class, 0x7f1301f7, R.id.wheel_picker_exif);
        activity.bottomNav.setSelectedItemId(R.id.camera);
        assertScreen(activity, DeviceSettingsFragment.class, 0x7f1301fb, R.id.settings_layout);
        activity.bottomNav.setSelectedItemId(R.id.data);
        assertScreen(activity, SamplesFragment.class, 0x7f1301f4, R.id.status_image);
        activity.selectScreen(R.id.map);
        assertScreen(activity, UsageFragment.class, 0x7f1301f9, R.id.date_button);
        activity.selectScreen(R.id.system_list);
        assertScreen(activity, SystemListFragment.class, 0x7f1301f2, R.id.pager);
        activity.selectScreen(R.id.sign_in);
        assertScreen(activity, PinEntryFragment.class, 0x7f1301f5, R.id.pinInput);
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
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.new_system);
        ShadowLooper.idleMainLooper();
        assertTrue(activity.confirmDialog.isShowing());
    }
}
