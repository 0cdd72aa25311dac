package util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.google.android.material.snackbar.Snackbar;

import com.meltavex.au.R;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The app's shared helpers for views, dialogs, dates and byte conversions.
 */
public final class ViewUtils {
    /** Format of the history records' "datetime" attribute; it sorts as text in time order. */
    public static final String TIMESTAMP_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /** Accent colour (buttons of the app's dialogs). */
    private static final int COLOR_ACCENT = R.color.colorAccent;

    /** True while the app's screens are paused, in the background, or scanning. */
    public static boolean paused = false;
    public static boolean inBackground = false;
    public static boolean isScanning = false;
    /** Runs the app's delayed UI work; stopPending drops what has not run yet. */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void stopPending() {
        mainHandler.removeCallbacksAndMessages(null);
    }

    /** Milliseconds of a "datetime" text, 0 when it does not parse. */
    public static long parseTimestamp(String text) {
        try {
            return new SimpleDateFormat(TIMESTAMP_FORMAT, Locale.US).parse(text).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    /** "datetime" text of a time in milliseconds. */
    public static String formatTime(long millis) {
        return new SimpleDateFormat(TIMESTAMP_FORMAT, Locale.US).format(millis);
    }

    /** A time of day in the device's 12 or 24 hour form. */
    public static String formatTime(Context context, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        return DateFormat.getTimeFormat(context).format(calendar.getTime());
    }

    /** Offset of the local time zone from UTC at the given time. */
    public static long getTimeOffset(long millis) {
        return TimeZone.getDefault().getOffset(millis);
    }

    /** Now moved by the given number of days (negative: back). */
    public static long daysAgoMillis(int days) {
        return addDays(System.currentTimeMillis(), days);
    }

    public static long addDays(long millis, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTimeInMillis();
    }

    /** Local midnight of today moved by the given number of days. */
    public static long getDayStart(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTimeInMillis();
    }

    /** The last millisecond of the given time's local day. */
    public static long getDayEnd(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTimeInMillis();
    }

    /** High and low nibble of a character's low byte. */
    public static byte[] toNibbles(char value) {
        return new byte[] {(byte) ((value >> 4) & 0x0f), (byte) (value & 0x0f)};
    }

    public static byte[] toBytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    /** A drawable tinted with a colour value. */
    public static Drawable tintedDrawable(Context context, int drawableRes, int color) {
        Drawable drawable = DrawableCompat.wrap(AppCompatResources.getDrawable(context, drawableRes).mutate());
        DrawableCompat.setTint(drawable, color);
        return drawable;
    }

    /** A drawable tinted with a colour resource. */
    public static Drawable getTintedDrawable(Context context, int drawableRes, int colorRes) {
        return tintedDrawable(context, drawableRes, ContextCompat.getColor(context, colorRes));
    }

    public static Drawable loadTintedDrawable(Context context, int drawableRes, int colorRes) {
        return getTintedDrawable(context, drawableRes, colorRes);
    }

    public static Drawable loadDrawable(Context context, int drawableRes, int colorRes) {
        return getTintedDrawable(context, drawableRes, colorRes);
    }

    public static Drawable loadMenuIcon(Context context, int drawableRes, int colorRes) {
        return getTintedDrawable(context, drawableRes, colorRes);
    }

    public static void setTintedBackground(View view, int drawableRes, int color) {
        view.setBackground(tintedDrawable(view.getContext(), drawableRes, color));
    }

    public static void tintBackground(View view, int drawableRes, int color) {
        setTintedBackground(view, drawableRes, color);
    }

    public static void applyTintedBackground(View view, int drawableRes, int color) {
        setTintedBackground(view, drawableRes, color);
    }

    public static void applyIconTint(View view, int drawableRes, int color) {
        setTintedBackground(view, drawableRes, color);
    }

    public static void setTintedIcon(View view, int drawableRes, int color) {
        setTintedBackground(view, drawableRes, color);
    }

    public static void tintView(View view, int drawableRes, int color) {
        setTintedBackground(view, drawableRes, color);
    }

    public static void applyWindowColor(Window window, int color, boolean navigationBar) {
        setStatusBarColor(window, color, navigationBar);
    }

    /** Colours the status bar, and the navigation bar too when asked. */
    public static void setStatusBarColor(Window window, int color, boolean navigationBar) {
        window.setStatusBarColor(color);
        if (navigationBar) window.setNavigationBarColor(color);
    }

    /** Gives an alert's buttons the accent colour once it shows. */
    public static void styleDialog(Dialog dialog) {
        dialog.setOnShowListener(shown -> {
            if (!(dialog instanceof AlertDialog)) return;
            int color = ContextCompat.getColor(dialog.getContext(), COLOR_ACCENT);
            for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
                Button button = ((AlertDialog) dialog).getButton(which);
                if (button != null) button.setTextColor(color);
            }
        });
    }

    public static void configure(Dialog dialog) {
        styleDialog(dialog);
    }

    public static void applyDialogStyle(Dialog dialog) {
        styleDialog(dialog);
    }

    public static void showError(Activity activity, int stringRes, int drawableRes) {
        showMessage(activity, stringRes, drawableRes);
    }

    /** A short message at the bottom of the screen, with an icon before the text. */
    public static void showMessage(Activity activity, int stringRes, int drawableRes) {
        setMenuTitle(drawableRes, activity, activity.getString(stringRes));
    }

    /** Shows a state label (such as the connection state) with its icon at the bottom of the screen. */
    public static void setMenuTitle(int drawableRes, Activity activity, String text) {
        Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), text, Snackbar.LENGTH_LONG);
        TextView label = snackbar.getView().findViewById(com.meltavex.au.R.id.snackbar_text);
        label.setCompoundDrawablesWithIntrinsicBounds(drawableRes, 0, 0, 0);
        label.setCompoundDrawablePadding(16);
        snackbar.show();
    }
}
