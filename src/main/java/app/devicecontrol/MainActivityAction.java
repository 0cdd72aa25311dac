/*
 * Runs one MainActivity action chosen by kind. Kind 0 starts the swipe-refresh spinner, 2
 * refreshes the systems, 3 shows the confirm dialog and any other kind stops the spinner. Kind 1
 * is an idle check that posts itself again every 60 s through the activity's mainHandler.
 */
package app.devicecontrol;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Handler;

import com.meltavex.au.MainActivity;
import com.meltavex.au.MainApplication;

import java.util.ArrayList;

public final class MainActivityAction implements Runnable {
    public final int kind;
    public final MainActivity activity;

    public MainActivityAction(MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = this.activity;
        int kind = this.kind;
        switch (kind) {
            case 0: {
                mainActivity.swipeRefresh.setRefreshing(true);
                break;
            }
            case 1: {
                Application application = mainActivity.getApplication();
                // With any other Application type the idle check does nothing and is not posted
                // again.
                if (application instanceof MainApplication) {
                    MainApplication mainApplication = (MainApplication) application;
                    boolean inBackground = mainApplication.inBackground;
                    Runnable idleTask = mainActivity.idleTask;
                    Handler handler = mainActivity.mainHandler;
                    if (inBackground) {
                        // In the background the confirm dialog is dismissed first, even when the
                        // activities are kept open.
                        Dialog dialog = mainActivity.confirmDialog;
                        if (dialog != null && dialog.isShowing()) {
                            int level = LogTags.level;
                            mainActivity.confirmDialog.dismiss();
                        }
                        // With no pending action, every started activity is finished and the check
                        // ends without being posted again; ActivityResultHandler's default branch
                        // is what clears hasPendingAction.
                        if (!mainActivity.hasPendingAction) {
                            int level = LogTags.level;
                            for (Activity openActivity : (ArrayList<Activity>) mainApplication.startedActivities) {
                                openActivity.getComponentName().getClassName();
                                int activityLevel = LogTags.level;
                                openActivity.finish();
                            }
                            break;
                        }
                    }
                    int level = LogTags.level;
                    // In the foreground, or with an action still pending, the same idleTask runs
                    // again after 60000 ms.
                    handler.postDelayed(idleTask, 60000);
                }
                break;
            }
            case 2: {
                mainActivity.refreshSystems();
                break;
            }
            case 3: {
                int logLevel = LogTags.level;
                mainActivity.showConfirmDialog();
                break;
            }
            default: {
                mainActivity.swipeRefresh.setRefreshing(false);
            }
        }
    }
}
