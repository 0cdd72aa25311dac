package android.support.v4.media.session;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Patterns;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.util.Preconditions;

import androidx.viewpager2.widget.MarginPageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import com.stealthcopter.networktools.ping.PingOptions;
import com.stealthcopter.networktools.ping.PingResult;
import com.stealthcopter.networktools.ping.PingTools;

import java.io.IOException;
import java.net.InetAddress;
import java.util.List;
import java.util.Locale;

import app.devicecontrol.DeviceConnectionManager;
import app.devicecontrol.DeviceConstants;
import app.devicecontrol.ReclaimDbHelper;
import app.modbus.ModbusRequest;
import app.ui.TaggedWrapper;
import com.meltavex.au.R;
import util.ViewUtils;

/**
 * The app's shared static helpers (requests, flags, preferences, device codes, main thread).
 */
public final class Helpers {
    /** Age after which a request that got no reply is dropped from a pending list. */
    public static final long REQUEST_TIMEOUT_MS = 30000;

    /** Device MAC (12 hex digits) as shown: "A1:B2:C3:D4:E5:F6". */
    public static String formatMac(String mac) {
        if (mac == null) return "";
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < mac.length(); i += 2) {
            if (i > 0) builder.append(':');
            builder.append(mac, i, Math.min(i + 2, mac.length()));
        }
        return builder.toString().toUpperCase(Locale.US);
    }

    /**
     * The device's 17-digit code for a MAC: the 12 hex digits and their CRC-8 as two more hex
     * digits, read as one number (the form its QR code carries). Empty for an invalid MAC.
     */
    public static String deviceCode(Context context, String mac) {
        if (!isMac(mac)) return "";
        int crc = new TaggedWrapper(DeviceConstants.crcPolynomials[0]).computeCrc(mac.getBytes());
        return String.format(Locale.US, "%017d", Long.parseLong(mac + String.format("%02x", crc), 16));
    }

    public static Drawable getDrawable(Context context, int drawableRes) {
        return AppCompatResources.getDrawable(context, drawableRes);
    }

    public static <T> T checkNotNull(T value, String message) {
        return Preconditions.checkNotNull(value, message);
    }

    /** One ping of the address (the signal screen's latency probe). */
    public static PingResult ping(InetAddress address, PingOptions options) throws IOException, InterruptedException {
        return PingTools.doNativePing(address, options);
    }

    /** Marks the stored registers as not yet read from the (newly) selected device. */
    public static void clearRegistersRead(Context context, ReclaimDbHelper database) {
        database.saveConfig(context.getString(R.string.cfg_key_registers_read), "false");
    }

    /** Page transformer for the app's pagers: a gap of the given size between pages. */
    public static ViewPager2.PageTransformer marginTransformer(int margin) {
        return new MarginPageTransformer(margin);
    }

    /** Stores a default preference value on the first start of the app's main screen. */
    public static void saveDefaultPreference(Context context, String value, String key, boolean firstStart) {
        if (firstStart) savePreference(context, key, value);
    }

    public static void runOnMainThread(Runnable runnable) {
        ViewUtils.mainHandler.post(runnable);
    }

    public static void runOnMainThreadDelayed(Runnable runnable, long delayMillis) {
        ViewUtils.mainHandler.postDelayed(runnable, delayMillis);
    }

    /** Stores whether the device's registers have been read ("true"/"false"). */
    public static void saveRegistersRead(Context context, String value) {
        ReclaimDbHelper.getInstance(context).saveConfig(context.getString(R.string.cfg_key_registers_read), value);
    }

    public static boolean isConnected(DeviceConnectionManager manager) {
        return manager != null && manager.isConnected();
    }

    /** Drops the requests that got no reply in time; returns the same list. */
    public static <T> List<T> clean(List<T> requests) {
        long now = System.currentTimeMillis();
        requests.removeIf(request -> now - ((ModbusRequest) request).timestamp > REQUEST_TIMEOUT_MS);
        return requests;
    }

    /** Saves a string in the app's shared preferences. */
    public static void savePreference(Context context, String key, String value) {
        context.getSharedPreferences("reclaimv2", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static int[] toIntArray(List<Integer> values) {
        int[] array = new int[values.size()];
        for (int i = 0; i < array.length; i++) array[i] = values.get(i);
        return array;
    }

    /** A device MAC: 12 hex digits. */
    public static boolean isMac(String mac) {
        return mac != null && mac.matches("[0-9a-fA-F]{12}");
    }

    public static boolean isWebUrl(String url) {
        return url != null && Patterns.WEB_URL.matcher(url).matches();
    }
}
