package app.devicecontrol;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.concurrent.Callable;

import network.InternetStatusListener;

/**
 * Checks whether the device has a network connection, trying once a second up to the given number
 * of times. With wifiOnly, only a Wi-Fi connection counts.
 */
public final class InternetCheckTask implements Callable<Boolean> {
    public final Context context;
    public final InternetStatusListener listener;
    public final int attempts;
    public final boolean wifiOnly;

    public InternetCheckTask(Context context, InternetStatusListener listener, int attempts, boolean wifiOnly) {
        this.context = context;
        this.listener = listener;
        this.attempts = attempts;
        this.wifiOnly = wifiOnly;
    }

    @Override
    public Boolean call() throws InterruptedException {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int i = 0; i < attempts; i++) {
            if (i > 0) Thread.sleep(1000);
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info != null && info.isConnected() && (!wifiOnly || info.getType() == ConnectivityManager.TYPE_WIFI)) {
                return true;
            }
        }
        return false;
    }
}
