package app.ui;

import app.ui.dialog.LabelFormatter;
import app.ui.dialog.ResultListener;
import app.evvidex.protocol.PacketHeader;
import app.modbus.ModbusRequest;
import app.modbus.ByteCodec;
import app.checksum.Crc8;

import android.content.ClipData;
import android.content.ClipDescription;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.MetricAffectingSpan;
import android.util.Log;
import android.view.ContentInfo;
import android.view.View;
import android.view.WindowInsetsController;
import android.view.inputmethod.InputContentInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.util.Preconditions;
import androidx.core.view.ContentInfoCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;
import androidx.emoji2.viewsintegration.EmojiEditTextHelper;
import androidx.emoji2.viewsintegration.EmojiTextViewHelper;
import androidx.profileinstaller.ProfileInstallReceiver;
import androidx.profileinstaller.ProfileInstaller;

import com.google.zxing.common.reedsolomon.GenericGF;
import com.google.zxing.common.reedsolomon.ReedSolomonDecoder;
import com.google.zxing.common.reedsolomon.ReedSolomonException;

import java.net.InetAddress;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;

public class TaggedWrapper implements ResultListener, LabelFormatter,
        ProfileInstaller.DiagnosticsCallback {
    public final int kind;
    public Object target;

    public TaggedWrapper(char marker, int kind) {
        this.kind = kind;
    }

    public ClipData getClip2() {
        return ((ContentInfo) target).getClip();
    }

    public ContentInfoCompat build2() {
        return ContentInfoCompat.toContentInfoCompat(((ContentInfo.Builder) target).build());
    }

    @Override
    public void onResultReceived(int i, Object obj) {
        String str = "";
        switch (i) {
            case 1:
                str = "RESULT_INSTALL_SUCCESS";
                break;
            case 2:
                str = "RESULT_ALREADY_INSTALLED";
                break;
            case 3:
                str = "RESULT_UNSUPPORTED_ART_VERSION";
                break;
            case 4:
                str = "RESULT_NOT_WRITABLE";
                break;
            case 5:
                str = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                break;
            case 6:
                str = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                break;
            case 7:
                str = "RESULT_IO_EXCEPTION";
                break;
            case 8:
                str = "RESULT_PARSE_EXCEPTION";
                break;
            case 10:
                str = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                break;
            case 11:
                str = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                break;
        }
        // For codes 6 to 8, obj must be a Throwable or null for this cast. Codes without a name,
        // such as 9, log an empty message. The result code is set in every case.
        if (i == 6 || i == 7 || i == 8) {
            Log.e("ProfileInstaller", str, (Throwable) obj);
        } else {
            Log.d("ProfileInstaller", str);
        }
        ((ProfileInstallReceiver) target).setResultCode(i);
    }

    public int getFlags2() {
        return ((ContentInfo) target).getFlags();
    }

    @Override
    public void onDiagnosticReceived(int code, Object data) {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }

    public ContentInfo getContentInfo() {
        return (ContentInfo) target;
    }

    public void setExtras(Bundle bundle) {
        ((ContentInfo.Builder) target).setExtras(bundle);
    }

    public void setLinkUri(Uri uri) {
        ((ContentInfo.Builder) target).setLinkUri(uri);
    }

    public int getSource2() {
        return ((ContentInfo) target).getSource();
    }

    @Override
    public String formatLabel(float x, float y, Object obj) {
        switch (kind) {
            case 2: {
                long position = (long) x;
                UsageFragment usage = (UsageFragment) target;
                long offset;
                Format format;
                // x is truncated to a whole step: hours when rangeMode is 0, otherwise days.
                // Example: x = 3 in hour mode gives baseTime + 10,800,000 ms.
                if (usage.rangeMode == 0) {
                    offset = position;
                    offset *= 3600000;
                    format = usage.dateTimeFormat;
                } else {
                    offset = position;
                    offset *= 86400000;
                    format = usage.shortDateFormat;
                }
                return format.format(Long.valueOf(usage.baseTime + offset)) + ": " + String.format(Locale.getDefault(), "%.2f kWh", Float.valueOf(y));
            }
            default: {
                long startTime = 0;
                float scale = 1f;
                String pattern = null;
                boolean isWhole = false;
                String unit = null;
                // Optional extras: start time, unit, scale factor and value format
                if (obj instanceof Object[]) {
                    // Extras are positional: start time, unit, scale, pattern. Entries that are
                    // missing or of the wrong type keep their defaults.
                    Object[] extras = (Object[]) obj;
                    if (extras.length > 0) {
                        Object first = extras[0];
                        if (first instanceof Long) {
                            startTime = (Long) first;
                        }
                    }
                    if (extras.length > 1) {
                        Object second = extras[1];
                        if (second instanceof String) {
                            unit = (String) second;
                        }
                    }
                    if (extras.length > 2) {
                        Object third = extras[2];
                        if (third instanceof Float) {
                            scale = ((Float) third).floatValue();
                        }
                    }
                    if (extras.length > 3) {
                        Object fourth = extras[3];
                        if (fourth instanceof String) {
                            pattern = (String) fourth;
                        }
                    }
                }
                // x counts whole minutes from startTime. Example: x = 90 gives startTime +
                // 5,400,000 ms.
                long minutes = (long) x;
                minutes *= 60000;
                long time = minutes + startTime;
                float value = scale * y;
                StringBuilder builder = new StringBuilder();
                builder.append(((SimpleDateFormat) target).format(Long.valueOf(time)));
                builder.append(": ");
                if (pattern != null) {
                    builder.append(String.format(Locale.getDefault(), pattern, Float.valueOf(value)));
                } else {
                    // Whole values print without a decimal point, so 12.0 shows as "12" while 12.5
                    // stays "12.5".
                    if (value % 1 == 0) {
                        isWhole = true;
                    }
                    if (isWhole) {
                        builder.append((int) value);
                    } else {
                        builder.append(value);
                    }
                }
                // A null or empty unit adds neither the space nor the unit.
                if (unit != null && !unit.isEmpty()) {
                    builder.append(' ');
                    builder.append(unit);
                }
                return builder.toString();
            }
        }
    }

    @Override
    public void onResult(String str) {
        int[] values = ByteCodec.encode(str);
        // Unparsable or empty input adds nothing.
        if (values != null && values.length > 0) {
            ModbusRequest request = new ModbusRequest(values, 65488);
            ((SamplesFragment) target).addSamples(request);
        }
    }

    public void setFlags(int i) {
        ((ContentInfo.Builder) target).setFlags(i);
    }

    /**
     * Each step indexes the table with the low byte of crc XOR the next byte, so the sign
     * extension of the byte is masked off. Results stay in 0..255, and null or empty input gives
     * 0. The table comes from the int-polynomial constructor.
     */
    public int computeCrc(byte[] data) {
        int index = 0;
        if (data != null && data.length > 0) {
            int length = data.length;
            short crc = 0;
            while (index < length) {
                byte current = data[index];
                int mixed = crc ^ current;
                crc = ((short[]) target)[mixed & 0xFF];
                index = index + 1;
            }
            return crc;
        }
        return 0;
    }

    // Corrects the received code words in place using the syndromes over the Galois field
    public void decode(int[] received, int twoS) throws ReedSolomonException {
        new ReedSolomonDecoder((GenericGF) target).decode(received, twoS);
    }

    /**
     * Each header becomes 6 bytes {0, first, 1, data, 0, second}, so the output length is 6 per
     * header.
     */
    public byte[] toByteArray() {
        LinkedList<PacketHeader> headers = (LinkedList<PacketHeader>) target;
        byte[] result = new byte[headers.size() * 6];
        int i = 0;
        Iterator<PacketHeader> iterator = headers.iterator();
        while (true) {
            PacketHeader header;
            if (!iterator.hasNext()) break;
            header = iterator.next();
            byte firstHigh = header.firstHigh;
            // All four nibbles must be 0..15 before packing, or "Out of Boundary" is thrown.
            // Example: high 1 and low 2 pack to 0x12. The fields are signed bytes, so negatives
            // are rejected too.
            if (firstHigh >= 0 && firstHigh <= 15) {
                byte firstLow = header.firstLow;
                if (firstLow >= 0 && firstLow <= 15) {
                    byte first = (byte) ((firstHigh << 4) | firstLow);
                    byte secondHigh = header.secondHigh;
                    if (secondHigh >= 0 && secondHigh <= 15) {
                        byte secondLow = header.secondLow;
                        if (secondLow >= 0 && secondLow <= 15) {
                            byte second = (byte) ((secondHigh << 4) | secondLow);
                            byte[] chunk = new byte[]{0, first, 1, header.data, 0, second};
                            int j = 0;
                            while (j < 6) {
                                byte current = chunk[j];
                                result[i] = current;
                                ++j;
                                ++i;
                            }
                        } else {
                            throw new RuntimeException("Out of Boundary");
                        }
                    } else {
                        throw new RuntimeException("Out of Boundary");
                    }
                } else {
                    throw new RuntimeException("Out of Boundary");
                }
            } else {
                throw new RuntimeException("Out of Boundary");
            }
        }
        return result;
    }

    public void executePendingTransactions() {
        ((androidx.fragment.app.FragmentController) target).execPendingActions();
    }

    public void applySpan(String str, MetricAffectingSpan metricAffectingSpan) {
        // The string is created from the first str passed. Later calls only mark text already
        // present.
        if ((SpannableString) target == null) {
            target = new SpannableString(str);
        }
        int start = ((SpannableString) target).toString().indexOf(str);
        if (start != -1) {
            ((SpannableString) target).setSpan(metricAffectingSpan, start, str.length() + start, 18);
        }
    }

    public void showKeyboard() {
        View anchor = (View) target;
        if (anchor == null) {
            return;
        }
        View focused;
        // A view that is not a text editor hands the focus job to whatever in its window has
        // focus, falling back to the content root.
        if (!anchor.isInEditMode() && !anchor.onCheckIsTextEditor()) {
            focused = anchor.getRootView().findFocus();
        } else {
            anchor.requestFocus();
            focused = anchor;
        }

        if (focused == null) focused = anchor.getRootView().findViewById(android.R.id.content);
        // Posting happens only while the window has focus.
        if (focused != null && focused.hasWindowFocus()) {
            focused.post(new DispatchRunnable(4, focused));
        }

    }

    @Override
    public String toString() {
        switch (kind) {
            case 8:
                StringBuilder builder = new StringBuilder();
                byte[] bytes = toByteArray();
                int count = bytes.length;
                int i;
                for (i = 0; i < count; ++i) {
                    // Masking to 0..255 avoids a sign-extended "ffffff..". Single digits are
                    // zero-padded, so -1 prints "0xff " and 5 prints "0x05 ". Each entry ends with
                    // a space.
                    String s = Integer.toHexString((char) (bytes[i] & 255));
                    builder.append("0x");
                    if (s.length() == 1) {
                        builder.append("0");
                    }
                    builder.append(s);
                    builder.append(" ");
                }
                return builder.toString();
            case 11:
                return "ContentInfoCompat{" + ((ContentInfo) target) + "}";
        }

        return super.toString();
    }

    // Precomputes an 8-bit CRC lookup table for the given polynomial
    public TaggedWrapper(int polynomial) {
        kind = 6;
        this.target = new short[256];
        // For each byte value, eight left shifts are done, XOR-ing in the polynomial whenever bit
        // 7 was set, and only the low 8 bits are kept. Example: polynomial 0x07 gives table[1] =
        // 0x07.
        for (int i = 0; i < ((short[]) target).length; i++) {
            int value = i;
            for (int bit = 0; bit < 8; bit++) {
                int high = value & 0x80;
                value <<= 1;
                if (high != 0) {
                    value ^= polynomial;
                }
            }
            ((short[]) target)[i] = (short) (value & 0xff);
        }
    }

    public TaggedWrapper(int kind, byte flag) {
        this.kind = kind;
        switch (kind) {
            default:
                this.target = new SimpleDateFormat("d/M h:mm a", Locale.getDefault());
                return;
        }
    }

    public TaggedWrapper(int kind, Object obj) {
        this.kind = kind;
        target = obj;
    }

    public TaggedWrapper(ClipData data, int flags) {
        kind = 10;
        target = new ContentInfo.Builder(data, flags);
    }

    public TaggedWrapper(Uri uri, ClipDescription clipDescription, Uri uri2) {
        kind = 16;

        // The platform input content type is used from API 25 onward.
        target = (Build.VERSION.SDK_INT >= 25) ? new InputContentInfo(uri, clipDescription, uri2) : new InputContentInfoCompat(uri, clipDescription, uri2);
    }

    public TaggedWrapper(ContentInfo contentInfo) {
        kind = 11;
        // Fails fast on a null contentInfo.
        contentInfo.getClass();
        this.target = (ContentInfo) contentInfo;
    }

    public TaggedWrapper(View view) {
        kind = 14;
        Object controller;
        // Controller-based insets handling is used from API 30 onward, and the view-based fallback
        // below that.
        if (Build.VERSION.SDK_INT >= 30) {
            WindowInsetsController compat = view.getWindowInsetsController();
            controller = compat;
        } else {
            controller = new TaggedWrapper(13, view);
        }
        target = controller;
    }

    public TaggedWrapper(WindowInsetsController windowInsetsController) {
        kind = 14;
        WindowInsetsController compat = windowInsetsController;
        target = compat;
    }

    public TaggedWrapper(EditText editText) {
        kind = 18;
        Preconditions.checkNotNull(editText, "editText cannot be null");
        target = new EmojiEditTextHelper(editText);

    }

    public TaggedWrapper(TextView textView) {
        kind = 19;
        Preconditions.checkNotNull(textView, "textView cannot be null");
        target = new EmojiTextViewHelper(textView);
    }

    public TaggedWrapper(byte[] data) {
        kind = 9;
        if (data == null) {
            throw new NullPointerException("data can't be null");

        } else {
            this.target = data;
        }
    }

    // Splits the payload into indexed headers guarded by a running XOR checksum
    public TaggedWrapper(byte[] xBuf, byte[] types, byte[] macAddr, InetAddress ipv4Addr) {
        kind = 8;
        char dataLen = (char) macAddr.length;
        Crc8 crc = new Crc8();
        crc.update(xBuf);
        char srcCrc = (char) crc.getValue();
        // The calculator is cleared so the second sum starts fresh from types alone.
        crc.value = 0;
        crc.update(types);
        char dstCrc = (char) crc.getValue();
        char segNum = (char) xBuf.length;
        byte[] ip = ipv4Addr.getAddress();
        int ip_size = ip.length;
        // Total count of headers before the types: 5 fixed slots, then ip, mac and xBuf. Example:
        // 4-byte IPv4, 6-byte mac and 32-byte xBuf give 47, which is also the first index used for
        // types.
        char header_size = (char) (5 + ip_size + segNum + dataLen);
        char checksum = 0;
        LinkedList<PacketHeader> headerQueue = new LinkedList<>();
        target = (LinkedList<PacketHeader>) headerQueue;
        headerQueue.add(new PacketHeader(header_size, 0));
        headerQueue.add(new PacketHeader(dataLen, 1));
        headerQueue.add(new PacketHeader(srcCrc, 2));
        headerQueue.add(new PacketHeader(dstCrc, 3));
        // The XOR checksum covers the four fixed fields and every ip, mac and xBuf byte, in that
        // order.
        char partial = (char) (dataLen ^ header_size);
        partial = (char) (srcCrc ^ partial);
        partial = (char) (dstCrc ^ partial);
        checksum = partial;

        char value;
        for (int i0 = 0; i0 < ip_size; i0 = i0 + 1) {
            char octet = (char) (ip[i0] & 255);
            checksum = (char) (checksum ^ octet);
            headerQueue.add(new PacketHeader(octet, i0 + 5));
        }
        for (int i0 = 0; i0 < macAddr.length; i0 = i0 + 1) {
            value = (char) (macAddr[i0] & 255);
            checksum = (char) (checksum ^ value);
            headerQueue.add(new PacketHeader(value, 5 + ip_size + i0));
        }
        for (int i0 = 0; i0 < xBuf.length; i0 = i0 + 1) {
            value = (char) (xBuf[i0] & 255);
            checksum = (char) (checksum ^ value);
            headerQueue.add(new PacketHeader(value, 5 + ip_size + dataLen + i0));
        }
        // Slot 4 is filled last because the checksum is only complete after all the loops.
        // Inserting it here shifts the ip headers to list positions 5 onward, matching their
        // indices.
        headerQueue.add(4, new PacketHeader(checksum, 4));
        int insertPos = 5;
        for (int i0 = 0; i0 < types.length; i0 = i0 + 1) {
            // Type headers are indexed from header_size upward but spread through the list at
            // positions 5, 9, 13 and so on. Once the list runs out, they are appended.
            PacketHeader ph = new PacketHeader((char) (types[i0] & 255), header_size + i0);
            if (insertPos >= headerQueue.size()) {
                headerQueue.add(ph);
            } else {
                headerQueue.add(insertPos, ph);
            }
            insertPos += 4;
        }
    }

}
