package com.meltavex.au;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ui.DeviceSettingsFragment;
import testsupport.AppTest;

/**
 * Wi-Fi manager (J16): the settings screen's Wi-Fi button opens the screen, its button opens the
 * system Wi-Fi panel, and coming back from the panel returns OK to the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiManagerTest extends AppTest {

    @Test
    public void wifiPanelOpensAndItsResultReturnsOk() {
        MainActivity main = startApp();
        DeviceSettingsFragment settings = showScreen(main, R.id.camera);
        settings.binding.wifiButton.performClick();
        assertTrue(main.hasPendingAction);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(WifiManagerActivity.class.getName(), started.getComponent().getClassName());

        WifiManagerActivity manager = start(WifiManagerActivity.class, started).get();
        manager.findViewById(R.id.allow_access_location).performClick();
        Intent panel = shadowOf(manager).getNextStartedActivity();
        assertEquals(Settings.Panel.ACTION_WIFI, panel.getAction());
        // the panel has no result of its own: closing it gives CANCELED
        shadowOf(manager).receiveResult(panel, Activity.RESULT_CANCELED, null);
        assertTrue(manager.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(manager).getResultCode());

        shadowOf(main).receiveResult(started, Activity.RESULT_OK, null);
        assertFalse(main.hasPendingAction);
    }
}
