/*
 * Drives one Esptouch provisioning run for EsptouchActivity: a progress dialog on the main thread,
 * UDP sending of guide and data codes on a worker thread, then a result dialog. The worker builds
 * a ProvisionTask from five byte arrays and stores it in connectionTask under lock. cancelTask and
 * the dialog's Cancel button can then stop its EsptouchTask with the same two calls. The worker
 * returns the task's result list. The activity is held only weakly.
 */
package app.devicecontrol;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Looper;

import app.esptouch.protocol.ProvisionCodes;
import app.esptouch.result.EsptouchResult;
import app.esptouch.socket.UdpSocketClient;
import app.esptouch.udp.EsptouchTask;
import app.esptouch.udp.ProvisionTask;
import app.esptouch.udp.UdpReceiverThread;
import app.ui.DialogClickListener;

import callbacks.RefreshCallback;

import com.meltavex.au.EsptouchActivity;
import com.meltavex.au.R;

import androidx.appcompat.app.AlertDialog;

import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import util.ViewUtils;

public final class EsptouchAsyncTask
        extends AsyncTask {
    public ProgressDialog progressDialog;
    public AlertDialog resultDialog;
    public ProvisionTask connectionTask;
    /**
     * Guards connectionTask between its creation in doInBackground and ConfirmClickListener kind
     * 0, which stops the task while holding the same lock.
     */
    public final Object lock = new Object();
    /**
     * Weak, so this task does not keep the activity in memory; each callback reads it again.
     */
    public final WeakReference activityRef;

    public EsptouchAsyncTask(EsptouchActivity esptouchActivity) {
        this.activityRef = new WeakReference(esptouchActivity);
    }

    public final void cancelTask() {
        // cancel(true) also interrupts the worker thread, which can wake it from the 15 s wait in
        // doInBackground.
        this.cancel(true);
        Dialog progress = this.progressDialog;
        if (progress != null && progress.isShowing()) {
            this.progressDialog.dismiss();
        }
        Dialog result = this.resultDialog;
        if (result != null && result.isShowing()) {
            this.resultDialog.dismiss();
        }
        ProvisionTask task = this.connectionTask;
        if (task != null) {
            EsptouchTask esptouchTask = task.task;
            // The task is marked connected and then interrupted; the send loop ends once
            // esptouchTask.interrupted is true.
            esptouchTask.connected.set(true);
            esptouchTask.interrupt();
        }
    }

    @Override
    public final Object doInBackground(Object[] params) {
        // Expects five arrays: SSID, BSSID, password, the expected device count as decimal text,
        // and a one-byte broadcast flag.
        byte[][] args = (byte[][]) params;
        EsptouchActivity esptouchActivity = (EsptouchActivity) this.activityRef.get();
        int expectedCount;
        EsptouchTask esptouchTask;
        synchronized (this.lock) {
            byte[] ssid = args[0];
            byte[] bssid = args[1];
            byte[] password = args[2];
            byte[] countBytes = args[3];
            byte[] broadcastBytes = args[4];
            // Empty count text gives -1, and any count up to 0 later becomes Integer.MAX_VALUE;
            // "3" gives 3, and text that is not a number throws NumberFormatException.
            if (countBytes.length == 0) {
                expectedCount = -1;
            } else {
                expectedCount = Integer.parseInt(new String(countBytes));
            }
            Context applicationContext = esptouchActivity.getApplicationContext();
            ProvisionTask task = new ProvisionTask(ssid, bssid, password, applicationContext);
            this.connectionTask = task;
            // Only a first byte of exactly 1 turns broadcast on.
            boolean broadcast = broadcastBytes[0] == 1;
            task.params.broadcast = broadcast;
            RefreshCallback refreshCallback = esptouchActivity.refreshCallback;
            esptouchTask = task.task;
            esptouchTask.callback = refreshCallback;
        }
        if (expectedCount <= 0) {
            expectedCount = Integer.MAX_VALUE;
        }
        // An EsptouchTask runs once; a second run fails before any network work.
        if (esptouchTask.executed) {
            throw new IllegalStateException("the Esptouch task could be executed only once");
        }
        esptouchTask.executed = true;
        esptouchTask.config.expectedCount = expectedCount;
        // The send loop sleeps and blocks, so it must not run on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new RuntimeException("Don't call the esptouch Task at Main(UI) thread directly.");
        }
        // WifiManager gives the address as an int whose lowest byte is the first octet.
        int ipAddress = ((WifiManager) esptouchTask.context.getApplicationContext().getSystemService("wifi")).getConnectionInfo()
                .getIpAddress();
        // local IPv4 address as dotted text
        StringBuilder builder = new StringBuilder();
        // addressBytes holds the int from its highest byte down, and the second loop prints from
        // the lowest byte up, so 0x0101A8C0 becomes 192.168.1.1.
        byte[] addressBytes = new byte[4];
        for (int i = 0; i < 4; i++) {
            addressBytes[i] = (byte) (ipAddress >>> (3 - i) * 8 & 0xff);
        }
        for (int i = 3; i >= 0; i--) {
            builder.append(addressBytes[i] & 0xff);
            if (i > 0) {
                builder.append(".");
            }
        }
        String localAddress = builder.toString();
        InetAddress inetAddress;
        try {
            // A dotted literal is parsed without a DNS lookup. On failure, null is passed on to
            // ProvisionCodes.
            inetAddress = InetAddress.getByName(localAddress);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            inetAddress = null;
        }
        // The codes are built once and reused by every send, and the receiver thread starts before
        // sending begins.
        ProvisionCodes codes = new ProvisionCodes(esptouchTask.apSsid, esptouchTask.apBssid, esptouchTask.apPassword, inetAddress);
        (esptouchTask.receiverThread = new UdpReceiverThread(esptouchTask)).start();
        // Attempt 0 is the only sending pass; at attempt 1 the loop waits up to 15 s more unless
        // the task has already finished, then interrupts the task and ends.
        int attempt = 0;
        while (true) {
            if (attempt >= 1) {
                if (!esptouchTask.finished) {
                    try {
                        Thread.sleep(15000);
                    } catch (InterruptedException e) {
                        // A wait cut short after a cancel ends the loop without a second
                        // interrupt; any other interruption still interrupts the task.
                        if (esptouchTask.interrupted) {
                            break;
                        }
                    }
                    esptouchTask.interrupt();
                }
                break;
            }
            long startTime = System.currentTimeMillis();
            // Backdating by 6 s makes the first pass send guide codes at once.
            long lastGuideTime = startTime - 6000L;
            byte[][] guideCodes = codes.guideCodes;
            byte[][] dataCodes = codes.dataCodes;
            long now = startTime;
            int index = 0;
            while (!esptouchTask.finished) {
                // Within a pass, a burst of about 2 s of guide codes starts every 6 s and data
                // codes fill the gaps, until 45 s have passed, the task finishes or it is
                // interrupted.
                if (now - lastGuideTime >= 6000L) {
                    // guide codes for up to two seconds
                    while (!esptouchTask.finished) {
                        // Measured from the start of this guide burst, not from the start of the
                        // pass.
                        long elapsed = System.currentTimeMillis() - now;
                        if (elapsed >= 2000L) {
                            break;
                        }
                        UdpSocketClient udpSender = esptouchTask.sender;
                        String targetHost = esptouchTask.config.nextAddress();
                        udpSender.send(guideCodes, 0, guideCodes.length, targetHost);
                        long total = System.currentTimeMillis() - startTime;
                        if (total > 45000) {
                            break;
                        }
                    }
                    // lastGuideTime takes the burst's start time, so the next burst begins 6 s
                    // after this one began.
                    lastGuideTime = now;
                } else {
                    UdpSocketClient udpSender = esptouchTask.sender;
                    String targetHost = esptouchTask.config.nextAddress();
                    // Three data codes per send, wrapping to the start: with 9 codes the index
                    // runs 0, 3, 6, 0.
                    udpSender.send(dataCodes, index, 3, targetHost);
                    index += 3;
                    index %= dataCodes.length;
                }
                now = System.currentTimeMillis();
                if (now - startTime > 45000) {
                    break;
                }
                // A cancelled run (interrupted) stops sending at once.
                if (esptouchTask.interrupted) {
                    break;
                }
            }
            if (esptouchTask.interrupted) {
                break;
            }
            attempt++;
        }
        return esptouchTask.getResults();
    }

    @Override
    public final void onPostExecute(Object object) {
        // A null list leads to the failure dialog; otherwise only the first result decides which
        // dialog shows.
        List results = (List) object;
        EsptouchActivity esptouchActivity = (EsptouchActivity) this.activityRef.get();
        Dialog progress = this.progressDialog;
        if (progress != null && progress.isShowing()) {
            this.progressDialog.dismiss();
        }
        if (results == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(esptouchActivity, R.style.Theme_Reclaim_Light_Dialog_Alert);
            builder.setMessage(R.string.esptouch_config_failed);
            builder.setPositiveButton(android.R.string.ok, null);
            builder.setIcon(R.drawable.ic_dialog_error);
            (this.resultDialog = builder.create()).setCanceledOnTouchOutside(false);
            ViewUtils.applyDialogStyle(this.resultDialog);
            // The dialog is built even while the activity is finishing, but it is shown only when
            // the activity is not finishing.
            if (!esptouchActivity.isFinishing()) {
                this.resultDialog.show();
            }
        } else {
            EsptouchResult esptouchResult = (EsptouchResult) results.get(0);
            // A cancelled first result shows no dialog at all.
            if (!esptouchResult.cancelled.get()) {
                AlertDialog dialog;
                if (esptouchResult.succeed) {
                    String message = esptouchActivity.getString(R.string.esptouch_success_msg_fmt, android.support.v4.media.session.Helpers.formatMac(esptouchResult.bssid),
                            esptouchResult.ipAddress.getHostAddress());
                    AlertDialog.Builder builder = new AlertDialog.Builder(esptouchActivity, R.style.Theme_Reclaim_Light_Dialog_Alert);
                    builder.setTitle(R.string.esptouch_success_title);
                    builder.setMessage(message);
                    // When OK is pressed, DialogClickListener kind 1 gets this task, the activity
                    // and the result.
                    builder.setPositiveButton(android.R.string.ok, new DialogClickListener(this, esptouchActivity, esptouchResult, 1));
                    dialog = builder.create();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(esptouchActivity, R.style.Theme_Reclaim_Light_Dialog_Alert);
                    builder.setMessage(R.string.esptouch_no_device_found);
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.setIcon(R.drawable.ic_dialog_error);
                    dialog = builder.create();
                }
                this.resultDialog = dialog;
                this.resultDialog.setCanceledOnTouchOutside(false);
                ViewUtils.applyDialogStyle(this.resultDialog);
                if (!esptouchActivity.isFinishing()) {
                    Dialog result = this.resultDialog;
                    if (result != null) {
                        result.show();
                    }
                }
            }
            esptouchActivity.task = null;
        }
    }

    @Override
    public final void onPreExecute() {
        Context activity = (Activity) this.activityRef.get();
        this.progressDialog = new ProgressDialog(activity);
        this.progressDialog.setMessage(activity.getString(R.string.esptouch_configuring));
        this.progressDialog.setCanceledOnTouchOutside(false);
        // Cancelling the dialog (ProgressCancelListener kind 1) and pressing its Cancel button
        // (ConfirmClickListener kind 0) both act on this task.
        this.progressDialog.setOnCancelListener(new ProgressCancelListener(1, this));
        this.progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getText(android.R.string.cancel), new ConfirmClickListener(0, this));
        ViewUtils.applyDialogStyle(this.progressDialog);
        this.progressDialog.show();
    }
}
