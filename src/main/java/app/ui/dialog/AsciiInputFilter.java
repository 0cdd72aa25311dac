package app.ui.dialog;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * A simple input filter for an EditText to only accept ASCII printable characters.
 */
public final class AsciiInputFilter implements InputFilter {

    // Filters the input sequence, allowing only characters in the ASCII printable range
    // (from space to tilde).
    @Override
    public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Everything from the first rejected character onward is dropped, not only that character.
        // The valid run before it is kept.
        for (int i = start; i < end; i++) {
            // Check if the character is outside the range of printable ASCII characters.
            if (source.charAt(i) < 32 || source.charAt(i) > 126) {
                // If an invalid character is found, return the part of the sequence before it.
                return source.subSequence(start, i);
            }
        }
        // Return null to accept the entire sequence if all characters are valid.
        return null;
    }
}
