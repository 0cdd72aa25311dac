package app.devicecontrol;

import android.content.DialogInterface;

import app.esptouch.udp.EsptouchTask;
import app.esptouch.udp.ProvisionTask;

import com.meltavex.au.MainActivity;

/**
 * kind 0 stops the UDP run of the target EsptouchAsyncTask. Any other kind asks the target MainActivity
 * for camera permission.
 */
public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public ConfirmClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (kind) {
            case 0:
                // Holding the lock that doInBackground uses means connectionTask is either null or
                // fully configured here.
                synchronized (((EsptouchAsyncTask) this.target).lock) {
                    ProvisionTask connectionTask = ((EsptouchAsyncTask) this.target).connectionTask;
                    if (connectionTask != null) {
                        EsptouchTask esptouchTask = connectionTask.task;
                        // Same stop sequence as EsptouchAsyncTask.cancelTask: mark connected, then
                        // interrupt.
                        esptouchTask.connected.set(true);
                        esptouchTask.interrupt();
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
