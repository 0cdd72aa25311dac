package ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;

import com.meltavex.au.EsptouchActivity;

/**
 * Fills the provisioning screen from the Wi-Fi connection on each Wi-Fi or location change: SSID,
 * BSSID and details, or resets the screen while no Wi-Fi network is joined.
 */
public final class WifiStateReceiver extends BroadcastReceiver {
    public final EsptouchActivity activity;

    /** kind is the caller's task number (1: provisioning screen). */
    public WifiStateReceiver(int kind, EsptouchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        EsptouchActivity activity = this.activity;
        WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        // Without location access or location services the SSID reads "<unknown ssid>".
        if (info == null || info.getNetworkId() == -1 || info.getBSSID() == null
                || "<unknown ssid>".equals(info.getSSID())) {
            activity.bssid = null;
            activity.resetViews();
            return;
        }
        String ssid = info.getSSID();
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        activity.bssid = info.getBSSID();
        activity.binding.ssidText.setText(ssid);
        activity.binding.ssidText.setTag(null);
        activity.binding.detailsText.setText("BSSID: " + info.getBSSID() + "\nFrequency: " + info.getFrequency() + " MHz");
        activity.binding.passwordEdit.setEnabled(true);
        activity.binding.statusText.setVisibility(View.GONE);
        activity.binding.confirmButton.setVisibility(View.VISIBLE);
    }
}
