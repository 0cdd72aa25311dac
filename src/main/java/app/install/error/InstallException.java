/*
 * Exception for install failures; the int constructor builds its message from that code's entries
 * in InstallErrorCodes.
 */
package app.install.error;

import app.install.codes.InstallErrorCodes;

import java.util.HashMap;
import java.util.Locale;

public final class InstallException extends Exception {
    public InstallException() {
        super();
    }

    public InstallException(String message) {
        super(message);
    }

    public InstallException(Throwable cause) {
        super(cause);
    }

    /**
     * The message states the code twice, e.g. -2 gives "-2: Install Error(-2): …". Since super
     * must run first, the message is formatted before 0 is rejected.
     */
    public InstallException(int errorCode) {
        super(errorCode + ": " + formatMessage(errorCode));

        if (errorCode == 0) {
            throw new IllegalArgumentException("errorCode should not be 0.");
        }
    }

    private static String formatMessage(int errorCode) {
        final var format = "Install Error(%d): %s";

        HashMap messages = InstallErrorCodes.messages;
        HashMap codeNames;
        String description;

        // Only codes with both a message and a reference name get a description
        if (messages.containsKey(errorCode) && (codeNames = InstallErrorCodes.codeNames).containsKey(errorCode)) {
            description = (String) messages.get(errorCode)
                    + " (https://developer.android.com/reference/com/google/android/play/core/install/model/InstallErrorCode#"
                    + (String) codeNames.get(errorCode) + ")";
        } else {
            // Codes missing from either map still format, and the message then ends right after
            // the colon.
            description = "";
        }

        // The default locale decides how the number's digits are written.
        return String.format(Locale.getDefault(), format, errorCode, description);
    }
}
