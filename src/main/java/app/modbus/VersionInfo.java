package app.modbus;

import android.content.Context;

import com.meltavex.au.R;

import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Pattern;

import app.devicecontrol.LogTags;
import app.devicecontrol.ReclaimDbHelper;

public final class VersionInfo {
    public final int code;
    public final String[] parts;
    public final String name;
    public final String extra;
    public boolean checked;
    public String note;
    public final int level;
    public VersionInfo(int id, String listStr, String label, String prefix, int size){
        code = id;
        parts = new String[6];
        Arrays.fill(parts, "None");
        if (listStr != null && !listStr.isEmpty()) {
            String[] strings = listStr.split(";");
            for (int i = 0; i<strings.length && i < parts.length; i++) {
                if (!strings[i].isEmpty()) parts[i] = strings[i];
            }
        }
        name = label;
        extra = prefix;
        checked = false;
        note = "";
        level = size;
    }
    /**
     * High byte of i is the major version, its low byte the minor, and the high byte of j the B
     * number; e.g. i=0x0105, j=0x0300 gives "1.05B3".
     */
    public static String formatVersionPair(int i, int j) {
        if (i == 0) return "None";
        int i1 = (i & 0xff00) >> 8;                  // major v.
        int i2 = i & 0x00ff;                         // minor v.
        int j1 = (j & 0xff00) >> 8;
        // "None" when both version bytes are zero or j's high byte is zero.
        if (i1 <= 0 && i2 <= 0) return "None";
        if (j1 <= 0) return "None";
        return String.format(Locale.getDefault(), "%d.%02dB%d", i1, i2, j1);
    }
    /**
     * Minor is the low byte times ten; e.g. 0x0203 gives "2.30".
     */
    public static String formatVersion(int i) {
        if (i == 0) return "None";
        byte i1 = (byte) ((i & 0xff00) >> 8);          // major v.
        byte i2 = (byte) ((i & 0x00ff)*10);            // minor v. * 10
        // A high byte of 0x80 or more is negative after the byte cast, so it also yields "None".
        if (i1 <= 0) return "None";
        return String.format(Locale.getDefault(), "%d.%d", i1, i2);
    }
    /**
     * A register value of -1 is mapped to 0xFFFF, which counts as an unknown model and matches. A
     * missing or unparsable config id leaves j at -1, which never equals the mapped register
     * value.
     */
    public static boolean isModelMatch(Context context, @Nullable ReclaimDbHelper dbHelper) {
        if (context == null || dbHelper == null) return false;
        int i = dbHelper.getRegisterValue(0xFF09);
        if (i == -1) i = 0xffff;
        if (i == 0xFFFF) return true;                                       // unknown
        String modelId = dbHelper.getConfigValue(context.getString(R.string.pref_key_device_id));
        String Id = dbHelper.getConfigValue(context.getString(R.string.pref_key_model_id_fmt, modelId));
        int j = -1;
        if (Id != null && !Id.isEmpty()) {
            try { j = Integer.parseInt(Id); }
            catch (Exception e) { int logLevel = LogTags.level; }
        }
        return j == i;
    }
    /**
     * Uses find(), so digits.digits anywhere in the input match, e.g. "v1.2a".
     */
    public static boolean matchesVersionPattern(String input) {
        Pattern pattern = Pattern.compile("(\\d+)\\.(\\d+)");
        try { if (input != null && !input.isEmpty()) return pattern.matcher(input).find(); }
        catch (Exception e) { int logLevel = LogTags.level; }
        return false;
    }
}
