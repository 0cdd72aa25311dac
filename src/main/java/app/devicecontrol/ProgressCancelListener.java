package app.devicecontrol;

import android.content.DialogInterface;

/**
 * Cancelling the provisioning progress dialog cancels the task.
 */
public final class ProgressCancelListener implements DialogInterface.OnCancelListener {
    public final EsptouchAsyncTask task;

    /** kind is the caller's task number (1: provisioning progress). */
    public ProgressCancelListener(int kind, EsptouchAsyncTask task) {
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        this.task.cancelTask();
    }
}
