/*
 * Wraps one object of varying type in `target`, and `kind` records which constructor chose it.
 * Each method casts `target` to the single type it needs, so calling a method on a wrapper built
 * for another purpose throws ClassCastException. The roles include date and energy chart labels, a
 * table-driven 8-bit CRC and its table builder, in-place Reed–Solomon style error correction over
 * a Galois field, and packet headers serialized as six-byte groups. Other roles forward to Android
 * content-info objects, the profile-installer receiver, a swipe-dismiss behavior, an app bar's
 * insets, emoji helpers and focus handling. Only `formatLabel` and `toString` branch on `kind`.
 */
package app.ui;

import app.ui.dialog.LabelFormatter;
import app.ui.dialog.ResultListener;
import app.esptouch.protocol.PacketHeader;
import app.modbus.ModbusRequest;
import app.modbus.ByteCodec;
import app.checksum.Crc8;
import galois.GaloisField;
import galois.GaloisPolynomial;
import galois.DecodeException;
import util.LibraryAccess;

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

import androidx.core.view.ContentInfoCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;
import androidx.emoji2.viewsintegration.EmojiEditTextHelper;
import androidx.emoji2.viewsintegration.EmojiTextViewHelper;
import androidx.profileinstaller.ProfileInstallReceiver;
import androidx.profileinstaller.ProfileInstaller;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.behavior.SwipeDismissBehavior;

import java.io.Serializable;
import java.net.InetAddress;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Objects;
import java.util.WeakHashMap;

public class TaggedWrapper implements ResultListener, LabelFormatter,
        ProfileInstaller.DiagnosticsCallback {
    /**
     * Every constructor sets this. Only `formatLabel` (2 against all others) and `toString` (8,
     * 11, otherwise default) read it; the other values are only recorded.
     */
    public final int kind;
    /**
     * The runtime type is fixed by the constructor used. Methods cast it without checks, and
     * `applySpan` may replace it.
     */
    public Object target;

    /**
     * `target` stays null here until something assigns it, such as `applySpan`, which creates its
     * string on first use.
     */
    public TaggedWrapper(char marker, int kind) {
        this.kind = kind;
    }

    /**
     * Needs a ContentInfo target, as set by the constructor that takes a ContentInfo.
     */
    public ClipData getClip() {
        return ((ContentInfo) target).getClip();
    }

    /**
     * Dismisses at once, with no animation. The view is shifted a full width sideways, made
     * transparent and reported to the listener, but only when the behavior allows dismissing this
     * view.
     */
    public boolean dismissView(View view) {
        SwipeDismissBehavior behavior = (SwipeDismissBehavior) target;
        if (!behavior.canSwipeDismissView(view)) {
            return false;
        }
        WeakHashMap stateMap = (WeakHashMap) LibraryAccess.getStatic(ViewCompat.class, "sViewPropertyAnimatorMap");
        // Layout direction 1 is right-to-left. The flag stays 1 only for direction 0 in RTL or
        // direction 1 in LTR; every other case dismisses to the right.
        int dismissToLeft = 1;
        boolean isRtl = view.getLayoutDirection() == 1;
        int direction = (int) LibraryAccess.get(behavior, "swipeDirection");
        if (direction != 0 || !isRtl) {
            if (direction != 1 || isRtl) {
                dismissToLeft = 0;
            }
        }
        // Example: a view 300 px wide that dismisses to the left is shifted by -300, so it sits
        // entirely outside its former bounds.
        int width = view.getWidth();
        if (dismissToLeft != 0) {
            width = -width;
        }
        ViewCompat.offsetLeftAndRight(view, width);
        view.setAlpha(0.0f);
        // The listener is optional; when none is set, the view is only moved and hidden.
        SwipeDismissBehavior.OnDismissListener listener = behavior.getListener();
        if (listener != null) {
            listener.onDismiss(view);
        }
        return true;
    }

    /**
     * Target must be the ContentInfo.Builder created by the (ClipData, int) constructor; earlier
     * `setFlags`, `setExtras` and `setLinkUri` calls show up in the built result.
     */
    public ContentInfoCompat build() {
        return ContentInfoCompat.toContentInfoCompat(((ContentInfo.Builder) target).build());
    }

    @Override
    public void onResultReceived(int code, Object data) {
        // `data` must be Serializable or null, otherwise the cast throws before anything is
        // logged.
        onInstallResult(code, (Serializable) data);
    }

    /**
     * Turns a profile-install result code into a readable name for the log, then reports the same
     * code back through the receiver held in `target`.
     */
    public void onInstallResult(int code, Serializable data) {
        String name = "";
        switch (code) {
            case 1:
                name = "RESULT_INSTALL_SUCCESS";
                break;
            case 2:
                name = "RESULT_ALREADY_INSTALLED";
                break;
            case 3:
                name = "RESULT_UNSUPPORTED_ART_VERSION";
                break;
            case 4:
                name = "RESULT_NOT_WRITABLE";
                break;
            case 5:
                name = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                break;
            case 6:
                name = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                break;
            case 7:
                name = "RESULT_IO_EXCEPTION";
                break;
            case 8:
                name = "RESULT_PARSE_EXCEPTION";
                break;
            case 10:
                name = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                break;
            case 11:
                name = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                break;
        }
        // For codes 6 to 8, data must be a Throwable or null for this cast. Codes without a name,
        // such as 9, log an empty message. The result code is set in every case.
        if (code == 6 || code == 7 || code == 8) {
            Log.e("ProfileInstaller", name, (Throwable) data);
        } else {
            Log.d("ProfileInstaller", name);
        }
        ((ProfileInstallReceiver) target).setResultCode(code);
    }

    public int getFlags() {
        return ((ContentInfo) target).getFlags();
    }

    @Override
    public void onDiagnosticReceived(int code, Object data) {
        // Both arguments are ignored, so every diagnostic produces the same log line.
        logCompressedProfile();
    }

    public void logCompressedProfile() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }

    public ContentInfo getContentInfo() {
        return (ContentInfo) target;
    }

    /**
     * Changes the builder in place; the value appears only in content built afterwards.
     */
    public void setExtras(Bundle bundle) {
        ((ContentInfo.Builder) target).setExtras(bundle);
    }

    public void setLinkUri(Uri uri) {
        ((ContentInfo.Builder) target).setLinkUri(uri);
    }

    public int getSource() {
        return ((ContentInfo) target).getSource();
    }

    /**
     * Keeps the app bar's cached insets in step with the ones it is given. Access goes through
     * LibraryAccess by field and method name, so a renamed member in the library breaks it at
     * runtime.
     */
    public WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat insets) {
        AppBarLayout appBar = (AppBarLayout) target;
        WeakHashMap stateMap = (WeakHashMap) LibraryAccess.getStatic(ViewCompat.class, "sViewPropertyAnimatorMap");
        // When the bar does not fit system windows, null is cached, which clears any earlier
        // insets.
        WindowInsetsCompat newInsets = appBar.getFitsSystemWindows() ? insets : null;
        // Work happens only on a change, so repeated identical insets cause no extra layout
        // passes.
        if (!Objects.equals(LibraryAccess.get(appBar, "lastInsets"), newInsets)) {
            LibraryAccess.set(appBar, "lastInsets", newInsets);
            // Drawing is turned off unless a status-bar foreground exists and the top inset is
            // positive, that is, unless there is something to paint.
            appBar.setWillNotDraw(!(appBar.getStatusBarForeground() != null && (int) LibraryAccess.call(appBar, "getTopInset") > 0));
            appBar.requestLayout();
        }
        // The insets are returned unchanged and not consumed, so later handlers still receive
        // them.
        return insets;
    }

    @Override
    public String formatLabel(float x, float y, Object data) {
        // Kind 2 labels an energy chart held by a UsageFragment; every other kind uses the
        // SimpleDateFormat in `target` with optional extras.
        switch (kind) {
            case 2: {
                // The cast truncates toward zero, so x = 5.9 is treated as position 5.
                long position = (long) x;
                UsageFragment usage = (UsageFragment) target;
                long offset;
                Format format;
                // Range mode 0 counts x in hours and any other mode counts it in days. Example: x
                // = 5 gives baseTime + 18,000,000 ms in hour mode and baseTime + 432,000,000 ms
                // otherwise.
                if (usage.rangeMode == 0) {
                    offset = position;
                    offset *= 3600000;
                    format = usage.dateTimeFormat;
                } else {
                    offset = position;
                    offset *= 86400000;
                    format = usage.shortDateFormat;
                }
                // y is printed with two decimals in the default locale, for example 1.234f as
                // "1.23 kWh", using that locale's decimal separator.
                return format.format(Long.valueOf(usage.baseTime + offset)) + ": " + String.format(Locale.getDefault(), "%.2f kWh", Float.valueOf(y));
            }
            default: {
                // These defaults apply whenever an extra is missing or has the wrong type: start
                // 0, scale 1, no pattern and no unit.
                long startTime = 0;
                float scale = 1f;
                String pattern = null;
                boolean isWhole = false;
                String unit = null;
                // Optional extras: start time, unit, scale factor and value format
                if (data instanceof Object[]) {
                    // Slots are read by position: 0 is a Long start time, 1 a String unit, 2 a
                    // Float scale and 3 a String pattern. An entry of another type, such as an
                    // Integer in slot 2, is skipped quietly, and entries past slot 3 are never
                    // read.
                    Object[] extras = (Object[]) data;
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
                // x counts whole minutes after the start time. Example: x = 90.7 becomes 90, which
                // adds 5,400,000 ms.
                long minutes = (long) x;
                minutes *= 60000;
                long time = minutes + startTime;
                float value = scale * y;
                StringBuilder builder = new StringBuilder();
                // Needs a SimpleDateFormat target, as made by the (int, byte) constructor.
                builder.append(((SimpleDateFormat) target).format(Long.valueOf(time)));
                builder.append(": ");
                if (pattern != null) {
                    // The pattern receives exactly one Float argument, so a conversion such as %d
                    // throws IllegalFormatConversionException.
                    builder.append(String.format(Locale.getDefault(), pattern, Float.valueOf(value)));
                } else {
                    // Whole values are printed without a fraction. Example: y = 2.5 with scale 2
                    // gives 5.0, printed as "5", while 2.25 is printed as "2.25" by
                    // float-to-string.
                    if (value % 1 == 0) {
                        isWhole = true;
                    }
                    if (isWhole) {
                        builder.append((int) value);
                    } else {
                        builder.append(value);
                    }
                }
                // A null or empty unit adds nothing, which avoids a trailing space.
                if (unit != null && !unit.isEmpty()) {
                    builder.append(' ');
                    builder.append(unit);
                }
                return builder.toString();
            }
        }
    }

    @Override
    public void onResult(String result) {
        // Nothing is added when the encoder returns null or an empty array.
        int[] values = ByteCodec.encode(result);
        if (values != null && values.length > 0) {
            ModbusRequest request = new ModbusRequest(values, 65488);
            ((SamplesFragment) target).addSamples(request);
        }
    }

    public void setFlags(int flags) {
        ((ContentInfo.Builder) target).setFlags(flags);
    }

    /**
     * Table-driven CRC over `data`; `target` must be the 256-entry short table from the polynomial
     * constructor. A null or empty array returns 0, the same value as data whose CRC is 0.
     */
    public int computeCrc(byte[] data) {
        int index = 0;
        if (data != null && data.length > 0) {
            int length = data.length;
            short crc = 0;
            while (index < length) {
                byte current = data[index];
                // The byte is sign-extended, so the mask keeps the index in 0..255. Example: crc 0
                // and byte -1 give mixed -1 and index 255.
                int mixed = crc ^ current;
                // Table entries hold only 0..255, so crc never goes negative. Example: with the
                // table for polynomial 7, data {1} gives table[1] = 7.
                crc = ((short[]) target)[mixed & 0xFF];
                index = index + 1;
            }
            return crc;
        }
        return 0;
    }

    // Corrects the received code words in place using the syndromes over the Galois field
    public void decode(int[] received, int twoS) throws DecodeException {
        // Coefficients run from the highest degree down, because the Horner loop below starts from
        // index 0. Leading zeros are stripped into a copy and an all-zero input becomes {0};
        // `received` itself is changed only by the final correction loop.
        int[] coefficients = received;
        if (received.length == 0) throw new IllegalArgumentException();
        int length = received.length;
        if (length > 1 && received[0] == 0) {
            int firstNonZero;
            for (firstNonZero = 1; firstNonZero < length; ++firstNonZero) {
                if (received[firstNonZero] != 0) break;
            }
            if (firstNonZero == length) {
                coefficients = new int[]{0};
            } else {
                coefficients = new int[length - firstNonZero];
                System.arraycopy(received, firstNonZero, coefficients, 0, coefficients.length);
            }
        }
        // twoS is the number of syndromes. The Euclidean loop stops once the remainder's degree
        // falls below twoS / 2, which limits how many errors can be located.
        int[] syndromes = new int[twoS];
        boolean noError = true;
        int i = 0;
        GaloisField field;
        // `field` is read from `target` before the exit test, so it is set even when twoS is 0, in
        // which case the method returns with nothing to do.
        while (true) {
            field = (GaloisField) target;
            if (i >= twoS) break;
            // Evaluation point i is alpha raised to generatorBase + i, read from the exponent
            // table.
            int point = field.expTable[field.generatorBase + i];
            int evaluation;
            // At 0 only the constant term (the last coefficient) remains. At 1 every power is 1,
            // so the value is the XOR of all coefficients, since addition in this field is XOR.
            // Any other point uses Horner's rule.
            if (point == 0) {
                evaluation = coefficients[coefficients.length - 1];
            } else if (point == 1) {
                evaluation = 0;
                for (int j = 0; j < coefficients.length; j++) {
                    GaloisField defaultField = GaloisField.defaultField;
                    evaluation ^= coefficients[j];
                }
            } else {
                evaluation = coefficients[0];
                for (int j = 1; j < coefficients.length; j++) {
                    evaluation = field.multiply(point, evaluation) ^ coefficients[j];
                }
            }
            // Stored in reverse order: i = 0 goes into the last slot and i = twoS - 1 into slot 0.
            syndromes[twoS - 1 - i] = evaluation;
            if (evaluation != 0) noError = false;
            ++i;
        }
        // All syndromes zero means no detectable error, so `received` is left exactly as given.
        if (noError) {
            return;
        }
        // Runs the extended Euclidean algorithm on x^twoS and the syndrome polynomial.
        GaloisPolynomial divisor = new GaloisPolynomial(field, syndromes);
        GaloisPolynomial remainder = field.monomial(twoS, 1);
        // Together with the swap at the top of the loop, this makes the higher-degree polynomial
        // the first dividend.
        if (remainder.degree() >= divisor.degree()) {
            GaloisPolynomial swap = remainder;
            remainder = divisor;
            divisor = swap;
        }
        GaloisPolynomial zero = field.zero;
        GaloisPolynomial current = field.one;
        GaloisPolynomial previous = zero;
        // On each pass `divisor` becomes the newest remainder. `current` follows t_i = q_i *
        // t_(i-1) + t_(i-2) and ends as the unscaled error locator; `divisor` ends as the error
        // evaluator.
        while (true) {
            GaloisPolynomial swap = remainder;
            remainder = divisor;
            divisor = swap;
            if (divisor.degree() < twoS / 2) break;
            if (divisor.isZero()) {
                throw new DecodeException("r_{i-1} was zero");
            }
            // The inverse of the divisor's leading coefficient is computed once and reused for
            // every quotient term in this division.
            int leadInverse = field.inverse(divisor.coefficient(divisor.degree()));
            GaloisPolynomial quotient = zero;
            // Long division: each step cancels the remainder's leading term; subtracting and
            // adding are the same in characteristic 2.
            while (remainder.degree() >= divisor.degree() && !remainder.isZero()) {
                int degreeDiff = remainder.degree() - divisor.degree();
                int factor = field.multiply(remainder.coefficient(remainder.degree()), leadInverse);
                quotient = quotient.add(field.monomial(degreeDiff, factor));
                remainder = remainder.add(divisor.multiplyByMonomial(degreeDiff, factor));
            }
            // Advances the locator sequence. `previous` and `current` shift only after the
            // division check below.
            GaloisPolynomial next = quotient.multiply(current).add(previous);
            if (remainder.degree() >= divisor.degree()) {
                throw new IllegalStateException("Division algorithm failed to reduce polynomial?");
            }
            previous = current;
            current = next;
        }
        // Both polynomials are divided by sigmaTilde(0) so the locator has constant term 1. A zero
        // there cannot be inverted, so it fails.
        int sigmaTildeAtZero = current.coefficient(0);
        if (sigmaTildeAtZero == 0) {
            throw new DecodeException("sigmaTilde(0) was zero");
        }
        int inverse = field.inverse(sigmaTildeAtZero);
        GaloisPolynomial[] results = {current.scale(inverse), divisor.scale(inverse)};
        GaloisPolynomial sigma = results[0];
        GaloisPolynomial omega = results[1];
        int errorCount = sigma.degree();
        int[] locations;
        // With one error the locator is 1 + X·x, so its x coefficient is the location itself and
        // no search is needed.
        if (errorCount == 1) {
            locations = new int[]{sigma.coefficient(1)};
        } else {
            locations = new int[errorCount];
            int found = 0;
            // Tries every nonzero field element. Each root r gives the location r^-1, and the
            // search stops once `errorCount` roots are found.
            for (int candidate = 1; candidate < field.size && found < errorCount; candidate++) {
                if (sigma.evaluate(candidate) == 0) {
                    locations[found] = field.inverse(candidate);
                    found++;
                }
            }
            // Fewer roots than the locator's degree means the errors cannot be placed.
            if (found != errorCount) {
                throw new DecodeException("Error locator degree does not match number of roots");
            }
        }
        int locationCount = locations.length;
        int[] magnitudes = new int[locationCount];
        // Forney's formula: the magnitude at X_k is omega(X_k^-1) divided by the product over m ≠
        // k of (1 + X_m · X_k^-1).
        for (int k = 0; k < locationCount; k++) {
            int xiInverse = field.inverse(locations[k]);
            int denominator = 1;
            for (int m = 0; m < locationCount; m++) {
                if (k != m) {
                    int term = field.multiply(locations[m], xiInverse);
                    // Flipping bit 0 is XOR with 1, which computes 1 + term in this field.
                    // Example: 6 becomes 7 and 7 becomes 6.
                    if ((term & 1) == 0) {
                        term |= 1;
                    } else {
                        term &= -2;
                    }
                    denominator = field.multiply(denominator, term);
                }
            }
            int magnitude = field.multiply(omega.evaluate(xiInverse), field.inverse(denominator));
            magnitudes[k] = magnitude;
            // A nonzero generator base adds one more factor of X_k^-1 to each magnitude.
            if (field.generatorBase != 0) {
                magnitudes[k] = field.multiply(magnitude, xiInverse);
            }
        }
        for (int k = 0; k < locations.length; k++) {
            int last = received.length - 1;
            int location = locations[k];
            if (location == 0) {
                throw new IllegalArgumentException();
            }
            // The log of the location counts positions back from the last symbol. Example: length
            // 10 and location alpha^3 give position 9 - 3 = 6. The unstripped length is correct
            // here because leading zeros do not change distances from the end.
            int position = last - field.logTable[location];
            if (position < 0) {
                throw new DecodeException("Bad error location");
            }
            // Corrections are applied in place one at a time, so when a later location throws,
            // earlier positions are already changed.
            received[position] ^= magnitudes[k];
        }
    }

    /**
     * Needs the header list built by the packet constructor. Each header becomes six bytes, so n
     * headers give 6n bytes in list order.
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
            // All four values must be nibbles in 0..15. Anything else, including negative bytes,
            // stops serialization with "Out of Boundary".
            byte firstHigh = header.checksumLow;
            if (firstHigh >= 0 && firstHigh <= 15) {
                byte firstLow = header.charLow;
                if (firstLow >= 0 && firstLow <= 15) {
                    // The two nibbles are packed high then low. Example: 3 and 10 give 0x3A.
                    byte first = (byte) ((firstHigh << 4) | firstLow);
                    byte secondHigh = header.checksumHigh;
                    if (secondHigh >= 0 && secondHigh <= 15) {
                        byte secondLow = header.charHigh;
                        if (secondLow >= 0 && secondLow <= 15) {
                            byte second = (byte) ((secondHigh << 4) | secondLow);
                            // Fixed group layout: 0, first packed byte, 1, header index, 0, second
                            // packed byte.
                            byte[] chunk = new byte[]{0, first, 1, header.index, 0, second};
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

    /**
     * Needs a FragmentController target and runs its queued fragment actions right away.
     */
    public void executePendingTransactions() {
        ((androidx.fragment.app.FragmentController) target).execPendingActions();
    }

    public void applySpan(String text, MetricAffectingSpan metricAffectingSpan) {
        // The string is created from the first text passed. Later calls only mark text already
        // present.
        if ((SpannableString) target == null) {
            target = new SpannableString(text);
        }
        // Only the first occurrence is marked, and text that is absent gets no span.
        int start = ((SpannableString) target).toString().indexOf(text);
        if (start != -1) {
            ((SpannableString) target).setSpan(metricAffectingSpan, start, text.length() + start, 18);
        }
    }

    /**
     * Does nothing without a View target. Otherwise it chooses a view to receive focus and posts a
     * DispatchRunnable to it.
     */
    public void showKeyboard() {
        View anchor = (View) target;
        if (anchor == null) {
            return;
        }
        View focused;
        // An editable view, or one in edit mode, takes focus itself; any other view defers to
        // whatever already has focus in its window.
        if (!anchor.isInEditMode() && !anchor.onCheckIsTextEditor()) {
            focused = anchor.getRootView().findFocus();
        } else {
            anchor.requestFocus();
            focused = anchor;
        }

        // When nothing has focus, the root's content view is used instead.
        if (focused == null) focused = anchor.getRootView().findViewById(android.R.id.content);
        // Posting only happens while the window has focus, and it runs after the current message,
        // not during this call.
        if (focused != null && focused.hasWindowFocus()) {
            focused.post(new DispatchRunnable(4, focused));
        }

    }

    @Override
    public String toString() {
        // Kind 8 prints the serialized packet headers as hex and kind 11 wraps the ContentInfo
        // text. Every other kind falls back to Object's form.
        switch (kind) {
            case 8:
                StringBuilder builder = new StringBuilder();
                byte[] bytes = toByteArray();
                int count = bytes.length;
                int i;
                for (i = 0; i < count; ++i) {
                    // Masking gives 0..255 and single digits get a leading zero. Example: byte -1
                    // prints "0xff " and 10 prints "0x0a ", each followed by a space.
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
        // Builds an MSB-first CRC-8 table: each index is shifted eight times and XORed with the
        // polynomial whenever bit 7 was set. Example: polynomial 7 gives table[1] = 7 and table[0]
        // = 0.
        for (int i = 0; i < ((short[]) target).length; i++) {
            int value = i;
            for (int bit = 0; bit < 8; bit++) {
                // Bit 7 is tested before the shift because that bit is pushed out of the 8-bit
                // window; the upper bits left in `value` are removed by the final mask.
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
                // Every kind receives a day/month and 12-hour time formatter in the default
                // locale, which the default branch of `formatLabel` uses.
                this.target = new SimpleDateFormat("d/M h:mm a", Locale.getDefault());
                return;
        }
    }

    /**
     * Generic form: the caller decides both the kind and the target, and the two must match the
     * methods that will be called.
     */
    public TaggedWrapper(int kind, Object obj) {
        this.kind = kind;
        target = obj;
    }

    /**
     * Kind 10 holds a ContentInfo.Builder that the setters change and `build` completes.
     */
    public TaggedWrapper(ClipData data, int flags) {
        kind = 10;
        target = new ContentInfo.Builder(data, flags);
    }

    public TaggedWrapper(Uri contentUri, ClipDescription clipDescription, Uri linkUri) {
        kind = 16;

        // API 25 and above use the framework InputContentInfo; older releases use the compat
        // class.
        target = (Build.VERSION.SDK_INT >= 25) ? new InputContentInfo(contentUri, clipDescription, linkUri) : new InputContentInfoCompat(contentUri, clipDescription, linkUri);
    }

    public TaggedWrapper(ContentInfo contentInfo) {
        kind = 11;
        // Calling getClass throws NullPointerException when `contentInfo` is null.
        contentInfo.getClass();
        this.target = (ContentInfo) contentInfo;
    }

    public TaggedWrapper(View view) {
        kind = 14;
        Object controller;
        // API 30 and above take the view's own WindowInsetsController; older releases wrap the
        // view in a kind 13 wrapper instead.
        if (Build.VERSION.SDK_INT >= 30) {
            WindowInsetsController insetsController = view.getWindowInsetsController();
            controller = insetsController;
        } else {
            controller = new TaggedWrapper(13, view);
        }
        target = controller;
    }

    public TaggedWrapper(WindowInsetsController windowInsetsController) {
        kind = 14;
        WindowInsetsController controller = windowInsetsController;
        target = controller;
    }

    public TaggedWrapper(EditText editText) {
        kind = 18;
        // A null view fails here with the given message, before any helper is built.
        android.support.v4.media.session.Helpers.checkNotNull(editText, "editText cannot be null");
        target = new EmojiEditTextHelper(editText);

    }

    public TaggedWrapper(TextView textView) {
        kind = 19;
        android.support.v4.media.session.Helpers.checkNotNull(textView, "textView cannot be null");
        target = new EmojiTextViewHelper(textView);
    }

    public TaggedWrapper(byte[] data) {
        kind = 9;
        // A null array is rejected at once, so `target` is never null for kind 9.
        if (data == null) {
            throw new NullPointerException("data can't be null");

        } else {
            this.target = data;
        }
    }

    // Splits the payload into indexed headers guarded by a running XOR checksum
    public TaggedWrapper(byte[] xBuf, byte[] types, byte[] macAddr, InetAddress ipv4Addr) {
        kind = 8;
        // dataLen is the MAC length, and segNum below is the payload length.
        char dataLen = (char) macAddr.length;
        // One Crc8 instance is reused. Its value is cleared between inputs so dstCrc covers only
        // `types`.
        Crc8 crc = new Crc8();
        crc.update(xBuf);
        char srcCrc = (char) crc.getValue();
        crc.value = 0;
        crc.update(types);
        char dstCrc = (char) crc.getValue();
        char segNum = (char) xBuf.length;
        byte[] ip = ipv4Addr.getAddress();
        int ipSize = ip.length;
        // Example: a 4-byte IPv4 address, 6 MAC bytes and 10 payload bytes give 5 + 4 + 10 + 6 =
        // 25. The char arithmetic wraps at 65536.
        char headerSize = (char) (5 + ipSize + segNum + dataLen);
        char checksum = 0;
        LinkedList<PacketHeader> headerQueue = new LinkedList<>();
        target = (LinkedList<PacketHeader>) headerQueue;
        // Indices 0 to 3 hold fixed fields. Index 4 is kept for the checksum, which is inserted
        // only after every byte has been folded in.
        headerQueue.add(new PacketHeader(headerSize, 0));
        headerQueue.add(new PacketHeader(dataLen, 1));
        headerQueue.add(new PacketHeader(srcCrc, 2));
        headerQueue.add(new PacketHeader(dstCrc, 3));
        // The checksum is the XOR of headerSize, dataLen, srcCrc and dstCrc and then every IP, MAC
        // and payload byte; the type bytes are not included.
        char partial = (char) (dataLen ^ headerSize);
        partial = (char) (srcCrc ^ partial);
        partial = (char) (dstCrc ^ partial);
        checksum = partial;

        char value;
        // Index ranges follow one another: IP from 5, then MAC, then payload, ending at headerSize
        // - 1. In the example above these are 5–8, 9–14 and 15–24.
        for (int i = 0; i < ipSize; i = i + 1) {
            char octet = (char) (ip[i] & 255);
            checksum = (char) (checksum ^ octet);
            headerQueue.add(new PacketHeader(octet, i + 5));
        }
        for (int i = 0; i < macAddr.length; i = i + 1) {
            value = (char) (macAddr[i] & 255);
            checksum = (char) (checksum ^ value);
            headerQueue.add(new PacketHeader(value, 5 + ipSize + i));
        }
        for (int i = 0; i < xBuf.length; i = i + 1) {
            value = (char) (xBuf[i] & 255);
            checksum = (char) (checksum ^ value);
            headerQueue.add(new PacketHeader(value, 5 + ipSize + dataLen + i));
        }
        // Placed at list position 4, so the headers before it keep their order and all later ones
        // move back one place.
        headerQueue.add(4, new PacketHeader(checksum, 4));
        int insertPos = 5;
        for (int i = 0; i < types.length; i = i + 1) {
            // Type headers are indexed from headerSize upward but spread through the list at
            // positions 5, 9, 13 and so on. Once the list runs out, they are appended.
            PacketHeader header = new PacketHeader((char) (types[i] & 255), headerSize + i);
            // Example: with headerSize 25, types[0] gets index 25 and goes to list position 5, and
            // types[1] gets index 26 at position 9.
            if (insertPos >= headerQueue.size()) {
                headerQueue.add(header);
            } else {
                headerQueue.add(insertPos, header);
            }
            insertPos += 4;
        }
    }

}
