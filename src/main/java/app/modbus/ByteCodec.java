package app.modbus;

import android.content.Context;
import android.util.SparseIntArray;

import com.meltavex.au.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Conversions between device register values and text: a name is held two characters per register
 * (high byte first) in the eight registers from 65488.
 */
public final class ByteCodec {
    public static final int NAME_REGISTER = 65488;
    public static final int NAME_REGISTERS = 8;

    /** Text of name registers; stops at the first zero byte. */
    public static String decodeString(int[] registers) {
        StringBuilder builder = new StringBuilder();
        for (int value : registers) {
            for (int c : new int[] {(value >> 8) & 0xff, value & 0xff}) {
                if (c == 0) return builder.toString().trim();
                builder.append((char) c);
            }
        }
        return builder.toString().trim();
    }

    /** The name held in the stored name registers. */
    public static String decodeText(SparseIntArray values) {
        int[] registers = new int[NAME_REGISTERS];
        for (int i = 0; i < NAME_REGISTERS; i++) registers[i] = values.get(NAME_REGISTER + i);
        return decodeString(registers);
    }

    /** Name registers for a text of up to 16 characters, zero filled; null for a longer or non-ASCII text. */
    public static int[] encode(String text) {
        if (text == null || text.length() > 2 * NAME_REGISTERS) return null;
        int[] registers = new int[NAME_REGISTERS];
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c > 0x7f) return null;
            registers[i / 2] |= (i % 2 == 0) ? c << 8 : c;
        }
        return registers;
    }

    /** True when the firmware version offered ("major.minor") is newer than the device's. */
    public static boolean verifyCode(int major, int minor, String offered) {
        Matcher matcher = Pattern.compile("(\\d+)\\.(\\d+)").matcher(offered == null ? "" : offered);
        if (!matcher.find()) return false;
        int offeredMajor = Integer.parseInt(matcher.group(1));
        return offeredMajor > major || (offeredMajor == major && Integer.parseInt(matcher.group(2)) > minor);
    }

    public static String modeName(Context context, int mode) {
        return context.getResources().getStringArray(R.array.working_modes)[mode];
    }

    public static String statusName(Context context, int status) {
        return context.getResources().getStringArray(R.array.device_statuses)[status];
    }

    /** A delay (register 41013) the device accepts: 1 to 9999 s. */
    public static boolean isValidDelay(int mode, int seconds) {
        return seconds >= 1 && seconds <= 9999;
    }

    /** Tank model of a system as shown on its card. */
    public static String format(Context context, int tankModel) {
        return tankModel == 0 ? context.getString(R.string.general_na) : String.valueOf(tankModel);
    }
}
