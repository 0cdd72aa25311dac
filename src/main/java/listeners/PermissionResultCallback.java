package listeners;

import android.app.Activity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.meltavex.au.WifiManagerActivity;

/**
 * When the Wi-Fi panel or settings screen closes, the Wi-Fi manager screen returns RESULT_OK and
 * finishes.
 */
public final class PermissionResultCallback implements ActivityResultCallback<ActivityResult> {
    public final WifiManagerActivity activity;

    public PermissionResultCallback(WifiManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        this.activity.setResult(Activity.RESULT_OK);
        this.activity.finish();
    }
}
