/*
 * Handles activity results for MainActivity and picks its action by the kind fixed at
 * construction. Kinds 0 and 2 only read the log level and turn the result into text. Kind 1 opens
 * EsptouchActivity through the activity's pickerLauncher after a successful result. Every other
 * kind clears the activity's hasPendingAction flag.
 */
package app.devicecontrol;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;

import com.meltavex.au.EsptouchActivity;
import com.meltavex.au.MainActivity;

import java.util.Objects;

public final class ActivityResultHandler implements ActivityResultCallback {
    /**
     * Selects the branch in onActivityResult; any value other than 0, 1 and 2 takes the default
     * branch.
     */
    public final int kind;
    public final MainActivity activity;

    /**
     * The activity comes first and the kind second, the reverse of the field order.
     */
    public ActivityResultHandler(MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
    }

    @Override
    public final void onActivityResult(Object object) {
        MainActivity mainActivity = this.activity;
        int kind = this.kind;
        // The callback is typed on Object, so the result is cast here; anything that is not an
        // ActivityResult throws ClassCastException before any branch runs.
        ActivityResult activityResult = (ActivityResult) object;
        switch (kind) {
            case 0: {
                int logLevel = LogTags.level;
                Objects.toString(activityResult);
                int level = LogTags.level;
                break;
            }
            case 1: {
                int logLevel = LogTags.level;
                Objects.toString(activityResult);
                int level = LogTags.level;
                // Only Activity.RESULT_OK opens it. A cancelled result does nothing, and so does a missing
                // pickerLauncher.
                if (activityResult.getResultCode() == Activity.RESULT_OK) {
                    ActivityResultLauncher pickerLauncher = mainActivity.pickerLauncher;
                    if (pickerLauncher != null) {
                        pickerLauncher.launch(new Intent(mainActivity, EsptouchActivity.class));
                    }
                }
                break;
            }
            case 2: {
                int logLevel = LogTags.level;
                Objects.toString(activityResult);
                int level = LogTags.level;
                break;
            }
            default: {
                int logLevel = LogTags.level;
                Objects.toString(activityResult);
                int level = LogTags.level;
                // Clearing hasPendingAction lets MainActivityAction kind 1 finish the activities
                // once the app is in the background.
                mainActivity.hasPendingAction = false;
            }
        }
    }
}
