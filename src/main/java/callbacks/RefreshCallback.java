package callbacks;

/**
 * Holds the provisioning screen for the UDP task, which reports each new device on its UI thread.
 */
public final class RefreshCallback {
    public final Object activity;

    /** kind is the caller's task number (10: provisioning results). */
    public RefreshCallback(int kind, Object activity) {
        this.activity = activity;
    }
}
