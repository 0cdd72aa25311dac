/*
 * Maps Play in-app update install error codes to a readable description and to the name of their
 * InstallErrorCode constant. The static initializer fills both maps once, at class load, through
 * add, so they share the same keys. Looking up a code that was never registered returns null from
 * either map.
 */
package app.install.codes;

import com.google.android.play.core.install.model.InstallErrorCode;

import java.util.HashMap;

/**
 * Play in-app update install error codes: a description and the constant's name for each.
 */
public final class InstallErrorCodes {
    public static final HashMap<Integer, String> messages = new HashMap<>();
    public static final HashMap<Integer, String> codeNames = new HashMap<>();

    /**
     * Both puts stay together so that messages and codeNames always hold the same codes;
     * registering a code twice overwrites both its name and its message.
     */
    private static void add(int code, String name, String message) {
        codeNames.put(code, name);
        messages.put(code, message);
    }

    static {
        // Order does not matter here, since HashMap keeps no insertion order.
        add(InstallErrorCode.ERROR_UNKNOWN, "ERROR_UNKNOWN", "An unknown error occurred.");
        add(InstallErrorCode.ERROR_API_NOT_AVAILABLE, "ERROR_API_NOT_AVAILABLE", "The API is not available on this device.");
        add(InstallErrorCode.ERROR_INVALID_REQUEST, "ERROR_INVALID_REQUEST", "The request that was sent by the app is malformed.");
        add(InstallErrorCode.ERROR_INSTALL_UNAVAILABLE, "ERROR_INSTALL_UNAVAILABLE", "The install is unavailable to this user or device.");
        add(InstallErrorCode.ERROR_INSTALL_NOT_ALLOWED, "ERROR_INSTALL_NOT_ALLOWED", "The download/install is not allowed, due to the current device state.");
        add(InstallErrorCode.ERROR_DOWNLOAD_NOT_PRESENT, "ERROR_DOWNLOAD_NOT_PRESENT", "The install/update has not been (fully) downloaded yet.");
        add(InstallErrorCode.ERROR_PLAY_STORE_NOT_FOUND, "ERROR_PLAY_STORE_NOT_FOUND", "The Play Store app is either not installed or not the official version.");
        add(InstallErrorCode.ERROR_APP_NOT_OWNED, "ERROR_APP_NOT_OWNED", "The app is not owned by any user on this device.");
        add(InstallErrorCode.ERROR_INTERNAL_ERROR, "ERROR_INTERNAL_ERROR", "An internal error happened in the Play Store.");
    }
}
