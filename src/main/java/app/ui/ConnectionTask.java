package app.ui;

/**
 * Ties one latency probe run to the signal fragment: the ping loop (TaskRunnable kind 14) adds
 * its samples to target and posts UiUpdateTask with this listener; payload is the start label
 * the toggle button gets back when the run ends.
 */
public final class ConnectionTask {

    public final SignalFragment target;

    public final String payload;

    /** kind is the caller's task number (1: latency probe). */
    public ConnectionTask(final SignalFragment target, final int kind, final String payload) {
        this.target = target;
        this.payload = payload;
    }
}
