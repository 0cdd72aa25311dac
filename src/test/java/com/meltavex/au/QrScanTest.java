package com.meltavex.au;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import app.devicecontrol.ReclaimDbHelper;
import testsupport.AppTest;

/**
 * QR scan (J7): from the main screen's "add a system" question to the scanner, which reads the
 * device code, stores it and returns. There is no camera here: the code is handed to the activity's
 * result handler as the scanner view would.
 */
@RunWith(RobolectricTestRunner.class)
public class QrScanTest extends AppTest {
    /** Device code of MAC a1b2c3d4e5f6: its 12 hex digits and CRC-8 (polynomial 0x07) as a decimal number. */
    private static final String CODE = "45514025410623159";
    private static final String MAC = "a1b2c3d4e5f6";

    @Test
    public void scannedDeviceCodeIsStoredAddedAndReturned() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = startApp();
        // no stored device: "new system" asks to add one, and yes opens the scanner
        shadowOf(main).clickMenuItem(R.id.new_system);
        ShadowLooper.idleMainLooper();
        main.confirmDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ScanQRCodeActivity.class.getName(), started.getComponent().getClassName());

        ScanQRCodeActivity scanner = start(ScanQRCodeActivity.class, started).get();
        assertTrue(scanner.binding.tipSwitch.isChecked());
        scanner.handleResult(new Result(CODE, null, null, BarcodeFormat.QR_CODE));
        ReclaimDbHelper db = ReclaimDbHelper.getInstance(app);
        assertEquals(MAC, db.getConfigValue(app.getString(R.string.PREF_SCANED_QR_CODE)));
        assertEquals(1, db.countSystems());
        // the screen returns OK 2 s later
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
    }

    @Test
    public void codeWithAWrongChecksumOrLengthIsRejectedAndScanningGoesOn() {
        Application app = RuntimeEnvironment.getApplication();
        ScanQRCodeActivity scanner = start(ScanQRCodeActivity.class, null).get();
        scanner.handleResult(new Result("45514025410623158", null, null, BarcodeFormat.QR_CODE));
        scanner.handleResult(new Result("4551402541062315", null, null, BarcodeFormat.QR_CODE));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(scanner.isFinishing());
        ReclaimDbHelper db = ReclaimDbHelper.getInstance(app);
        assertEquals("", db.getConfigValue(app.getString(R.string.PREF_SCANED_QR_CODE)));
        assertEquals(0, db.countSystems());
    }
}
