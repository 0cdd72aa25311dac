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
     * High byte of version is the major version, its low byte the minor, and the high byte of build the B
     * number; e.g. version=0x0105, build=0x0300 gives "1.05B3".
     */
    public static String formatVersionPair(int version, int build) {
        if (version == 0) return "None";
        int major = (version & 0xff00) >> 8;         // major v.
        int minor = version & 0x00ff;                // minor v.
        int buildNumber = (build & 0xff00) >> 8;
        // "None" when both version bytes are zero or build's high byte is zero.
        if (major <= 0 && minor <= 0) return "None";
        if (buildNumber <= 0) return "None";
        return String.format(Locale.getDefault(), "%d.%02dB%d", major, minor, buildNumber);
    }
    /**
     * Minor is the low byte times ten; e.g. 0x0203 gives "2.30".
     */
    public static String formatVersion(int version) {
        if (version == 0) return "None";
        byte major = (byte) ((version & 0xff00) >> 8); // major v.
        byte minor = (byte) ((version & 0x00ff)*10);   // minor v. * 10
        // A high byte of 0x80 or more is negative after the byte cast, so it also yields "None".
        if (major <= 0) return "None";
        return String.format(Locale.getDefault(), "%d.%d", major, minor);
    }
    /**
     * A register value of -1 is mapped to 0xFFFF, which counts as an unknown model and matches. A
     * missing or unparsable config id leaves configModel at -1, which never equals the mapped register
     * value.
     */
    public static boolean isModelMatch(Context context, @Nullable ReclaimDbHelper dbHelper) {
        if (context == null || dbHelper == null) return false;
        int registerModel = dbHelper.getRegisterValue(0xFF09);
        if (registerModel == -1) registerModel = 0xffff;
        if (registerModel == 0xFFFF) return true;                           // unknown
        String deviceId = dbHelper.getConfigValue(context.getString(R.string.pref_key_device_id));
        String modelId = dbHelper.getConfigValue(context.getString(R.string.pref_key_model_id_fmt, deviceId));
        int configModel = -1;
        if (modelId != null && !modelId.isEmpty()) {
            try { configModel = Integer.parseInt(modelId); }
            catch (Exception e) { int logLevel = LogTags.level; }
        }
        return configModel == registerModel;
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
