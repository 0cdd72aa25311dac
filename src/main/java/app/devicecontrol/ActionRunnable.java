/*
 * Runs one of two follow-ups on a QR scanning screen when posted. Action 0 resumes the camera
 * preview, and any other value closes the screen with a success result.
 */
package app.devicecontrol;

import android.app.Activity;
import android.content.Intent;

import com.meltavex.au.ScanQRCodeActivity;

public final class ActionRunnable implements Runnable {
    public final int action;
    public final ScanQRCodeActivity activity;

    public ActionRunnable(ScanQRCodeActivity scanQRCodeActivity, int action) {
        this.action = action;
        this.activity = scanQRCodeActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ScanQRCodeActivity scanQRCodeActivity = this.activity;
        switch (action) {
            // The activity is attached again as the scanner listener and the preview resumes.
            case 0:
                scanQRCodeActivity.scannerView.resumeCameraPreview(scanQRCodeActivity);
                return;
            // Every nonzero action lands here. The result Intent is empty, so the caller learns
            // only that the scan screen finished with RESULT_OK.
            default:
                int i = ScanQRCodeActivity.ZERO;
                scanQRCodeActivity.setResult(Activity.RESULT_OK, new Intent());
                scanQRCodeActivity.finish();
                return;
        }
    }
}
