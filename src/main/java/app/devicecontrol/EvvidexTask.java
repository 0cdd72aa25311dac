package app.devicecontrol;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Looper;

import app.evvidex.protocol.ProvisionCodes;
import app.evvidex.result.EvvidexResult;
import app.evvidex.socket.UdpSocketClient;
import app.evvidex.udp.FakeIpGenerator;
import app.evvidex.udp.ProvisionTask;
import app.evvidex.udp.UdpReceiverThread;
import app.ui.DialogClickListener;

import callbacks.RefreshCallback;

import com.meltavex.au.EvvidexActivity;

import androidx.appcompat.app.AlertDialog;

import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import util.ViewUtils;

/**
 * AsyncTask that broadcasts Wi-Fi credentials over UDP and shows progress and result dialogs. The
 * activity is held through a WeakReference.
 */
public final class EvvidexTask
        extends AsyncTask {
    public ProgressDialog progressDialog;
    public AlertDialog resultDialog;
    public ProvisionTask connectionTask;
    public final Object lock = new Object();
    public final WeakReference activityRef;

    public EvvidexTask(EvvidexActivity evvidexActivity) {
        this.activityRef = new WeakReference(evvidexActivity);
    }

    /**
     * connectionTask is null until doInBackground has entered its lock block. In that case only
     * the dialogs are closed.
     */
    public final void cancelTask() {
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
            app.evvidex.udp.EvvidexTask evvidexTask = (app.evvidex.udp.EvvidexTask) task.task;
            evvidexTask.connected.set(true);
            evvidexTask.interrupt();
        }
    }

    @Override
    public final Object doInBackground(Object[] arrobject) {
        // Expects five arrays in order: ssid, bssid, password, count text, broadcast flag. Empty
        // count text means -1. Non-numeric text throws NumberFormatException. The broadcast array
        // needs at least one byte.
        byte[][] arrn = (byte[][]) arrobject;
        EvvidexActivity evvidexActivity = (EvvidexActivity) this.activityRef.get();
        int expectedCount;
        app.evvidex.udp.EvvidexTask evvidexTask;
        synchronized (this.lock) {
            byte[] ssid = arrn[0];
            byte[] bssid = arrn[1];
            byte[] password = arrn[2];
            byte[] countBytes = arrn[3];
            byte[] broadcastBytes = arrn[4];
            if (countBytes.length == 0) {
                expectedCount = -1;
            } else {
                expectedCount = Integer.parseInt(new String(countBytes));
            }
            Context applicationContext = evvidexActivity.getApplicationContext();
            ProvisionTask task = new ProvisionTask(ssid, bssid, password, applicationContext);
            this.connectionTask = task;
            boolean broadcast = broadcastBytes[0] == 1;
            ((FakeIpGenerator) task.params).broadcast = broadcast;
            RefreshCallback refreshCallback = evvidexActivity.refreshCallback;
            evvidexTask = (app.evvidex.udp.EvvidexTask) task.task;
            evvidexTask.callback = refreshCallback;
        }
        // Zero or negative counts mean no limit, so results are collected until the time runs out.
        if (expectedCount <= 0) {
            expectedCount = Integer.MAX_VALUE;
        }
        // The underlying task may run only once. A second execute throws.
        if (evvidexTask.executed) {
            throw new IllegalStateException("the Evvidex task could be executed only once");
        }
        evvidexTask.executed = true;
        evvidexTask.config.seq = expectedCount;
        // Must run off the main thread. doInBackground already does.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new RuntimeException("Don't call the evvidex Task at Main(UI) thread directly.");
        }
        int ipAddress = ((WifiManager) evvidexTask.context.getApplicationContext().getSystemService("wifi")).getConnectionInfo()
                .getIpAddress();
        // local IPv4 address as dotted text
        StringBuilder builder = new StringBuilder();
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
        ProvisionCodes codes = new ProvisionCodes(evvidexTask.apSsid, evvidexTask.apBssid, evvidexTask.apPassword, inetAddress);
        (evvidexTask.receiverThread = new UdpReceiverThread(evvidexTask)).start();
        // Codes are sent in one pass only. When attempt reaches 1, the task waits up to 15 s for
        // results unless already finished, then interrupts.
        int attempt = 0;
        while (true) {
            if (attempt >= 1) {
                if (!evvidexTask.finished) {
                    try {
                        Thread.sleep(15000);
                    } catch (InterruptedException e) {
                        // If the sleep was cut short by a cancel, the second interrupt is skipped.
                        if (evvidexTask.interrupted) {
                            break;
                        }
                    }
                    evvidexTask.interrupt();
                }
                break;
            }
            long startTime = System.currentTimeMillis();
            // Starting 6 s in the past makes the first loop pass send guide codes at once.
            long lastGuideTime = startTime - 6000L;
            byte[][] guideCodes = (byte[][]) codes.task;
            byte[][] dataCodes = (byte[][]) codes.params;
            long now = startTime;
            int index = 0;
            while (!evvidexTask.finished) {
                // Every 6 s, guide codes are sent for 2 s. Between those bursts, data codes go out
                // three at a time, wrapping modulo their length.
                if (now - lastGuideTime >= 6000L) {
                    // guide codes for up to two seconds
                    while (!evvidexTask.finished) {
                        long elapsed = System.currentTimeMillis() - now;
                        if (elapsed >= 2000L) {
                            break;
                        }
                        UdpSocketClient udpSender = evvidexTask.sender;
                        String targetHost = evvidexTask.config.nextAddress();
                        udpSender.send(guideCodes, 0, guideCodes.length, targetHost);
                        long total = System.currentTimeMillis() - startTime;
                        if (total > 45000) {
                            break;
                        }
                    }
                    lastGuideTime = now;
                } else {
                    UdpSocketClient udpSender = evvidexTask.sender;
                    String targetHost = evvidexTask.config.nextAddress();
                    udpSender.send(dataCodes, index, 3, targetHost);
                    index += 3;
                    index %= dataCodes.length;
                }
                now = System.currentTimeMillis();
                // Sending stops 45 s after the pass started, even without results.
                if (now - startTime > 45000) {
                    break;
                }
                // A cancelled run (interrupted) stops sending at once.
                if (evvidexTask.interrupted) {
                    break;
                }
            }
            if (evvidexTask.interrupted) {
                break;
            }
            attempt++;
        }
        return evvidexTask.getResults();
    }

    @Override
    public final void onPostExecute(Object object) {
        List results = (List) object;
        EvvidexActivity evvidexActivity = (EvvidexActivity) this.activityRef.get();
        Dialog progress = this.progressDialog;
        if (progress != null && progress.isShowing()) {
            this.progressDialog.dismiss();
        }
        // A null list shows the failure dialog. Otherwise only the first result is shown, and a
        // cancelled result shows no dialog.
        if (results == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(evvidexActivity, 2132017457);
            builder.setMessage(2131951767);
            builder.setPositiveButton(android.R.string.ok, null);
            builder.setIcon(2131230904);
            (this.resultDialog = builder.create()).setCanceledOnTouchOutside(false);
            ViewUtils.applyDialogStyle(this.resultDialog);
            // Showing a dialog on a finishing activity would fail with a bad window token.
            if (!evvidexActivity.isFinishing()) {
                this.resultDialog.show();
            }
        } else {
            EvvidexResult evvidexResult = (EvvidexResult) results.get(0);
            if (!evvidexResult.cancelled.get()) {
                AlertDialog dialog;
                if (evvidexResult.succeed) {
                    String message = evvidexActivity.getString(2131951770, android.support.v4.media.session.Helpers.formatMac(evvidexResult.bssid),
                            evvidexResult.ipAddress.getHostAddress());
                    AlertDialog.Builder builder = new AlertDialog.Builder(evvidexActivity, 2132017457);
                    builder.setTitle(2131951769);
                    builder.setMessage(message);
                    builder.setPositiveButton(android.R.string.ok, new DialogClickListener(this, evvidexActivity, evvidexResult, 1));
                    dialog = builder.create();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(evvidexActivity, 2132017457);
                    builder.setMessage(2131951768);
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.setIcon(2131230904);
                    dialog = builder.create();
                }
                this.resultDialog = dialog;
                this.resultDialog.setCanceledOnTouchOutside(false);
                ViewUtils.applyDialogStyle(this.resultDialog);
                if (!evvidexActivity.isFinishing()) {
                    Dialog result = this.resultDialog;
                    if (result != null) {
                        result.show();
                    }
                }
            }
            evvidexActivity.task = null;
        }
    }

    @Override
    public final void onPreExecute() {
        Context activity = (Activity) this.activityRef.get();
        this.progressDialog = new ProgressDialog(activity);
        this.progressDialog.setMessage(activity.getString(2131951766));
        this.progressDialog.setCanceledOnTouchOutside(false);
        this.progressDialog.setOnCancelListener(new ProgressCancelListener(1, this));
        this.progressDialog.setButton(-2, activity.getText(android.R.string.cancel), new ConfirmClickListener(0, this));
        ViewUtils.applyDialogStyle(this.progressDialog);
        this.progressDialog.show();
    }
}
