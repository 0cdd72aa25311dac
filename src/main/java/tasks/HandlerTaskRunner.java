package tasks;

import android.os.Handler;

import app.devicecontrol.InternetCheckTask;

/**
 * Runs an internet check on the calling (worker) thread and tells its listener the result on the
 * handler's thread. An interrupted check counts as no connection.
 */
public final class HandlerTaskRunner implements Runnable {
    public final InternetCheckTask task;
    public final Handler handler;

    public HandlerTaskRunner(InternetCheckTask task, Handler handler) {
        this.task = task;
        this.handler = handler;
    }

    @Override
    public void run() {
        boolean connected;
        try {
            connected = task.call();
        } catch (InterruptedException e) {
            connected = false;
        }
        final boolean result = connected;
        handler.post(() -> task.listener.onInternetStatus(result));
    }
}
