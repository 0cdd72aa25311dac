package app.ui;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.app.ActivityCompat;

import com.google.android.material.textfield.TextInputLayout;

import app.devicecontrol.LogTags;

/**
 * One Runnable serves many posted tasks. type picks the action, and payload must be of the type
 * that case casts to, or run() throws ClassCastException.
 */
public final class DispatchRunnable implements Runnable {
    public final int type;
    public final Object payload;

    public DispatchRunnable(int i, Object currentSnapshot) {
        this.type = i;
        this.payload = currentSnapshot;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.type;
        Object obj = this.payload;
        switch (i) {
            case 0:
                int logLevel = LogTags.level;
                return;
            case 1:
                ((TextInputLayout) obj).setEndIconVisible(true);
                return;
            case 3:
                ((TextInputLayout) obj).getEditText().requestLayout();
                return;
            case 4:
                View view = (View) obj;
                ((InputMethodManager) view.getContext().getSystemService("input_method")).showSoftInput(view, 0);
                return;
            case 5:
                ((androidx.activity.ComponentActivity) obj).invalidateOptionsMenu();
                return;
            case 15:
                Activity activity = (Activity) obj;
                // A finishing activity is left alone.
                if (activity.isFinishing()) {
                    return;
                }
                int sdkInt = Build.VERSION.SDK_INT;
                // API 28 and up always uses plain recreate().
                if (sdkInt >= 28) {
                    activity.recreate();
                    return;
                }
                // Below API 28 the library's recreator handles the relaunch.
                ActivityCompat.recreate(activity);
                return;
        }
    }
}
