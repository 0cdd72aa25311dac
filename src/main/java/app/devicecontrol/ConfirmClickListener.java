package app.devicecontrol;

import android.content.DialogInterface;

import app.evvidex.udp.ProvisionTask;

import com.meltavex.au.MainActivity;

/**
 * kind 0 stops the UDP run of the target EvvidexTask. Any other kind asks the target MainActivity
 * for camera permission.
 */
public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public ConfirmClickListener(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (kind) {
            case 0:
                // Holding the lock that doInBackground uses means connectionTask is either null or
                // fully configured here.
                synchronized (((EvvidexTask) this.target).lock) {
                    ProvisionTask connectionTask = ((EvvidexTask) this.target).connectionTask;
                    if (connectionTask != null) {
                        app.evvidex.udp.EvvidexTask evvidexTask = (app.evvidex.udp.EvvidexTask) connectionTask.task;
                        // Same stop sequence as EvvidexTask.cancelTask: mark connected, then
                        // interrupt.
                        evvidexTask.connected.set(true);
                        evvidexTask.interrupt();
                    }
                    return;
                }
            default: {
                ((MainActivity) this.target).requestCameraPermission();
                return;
            }
        }
    }
}
