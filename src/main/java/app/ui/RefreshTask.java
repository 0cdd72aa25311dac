/*
 * Carries one deferred step for a SignalFragment, chosen by the mode fixed at construction.
 * SignalFragment posts its own mode-1 instance on its main-looper handler to poll the device. Its
 * onUpdate hands a new mode-0 instance to a main-thread helper once every pending reply has
 * arrived.
 */
package app.ui;

import androidx.appcompat.app.AppCompatActivity;

import com.meltavex.au.MainActivity;

public final class RefreshTask implements Runnable {

    public final SignalFragment fragment;

    public final int mode;

    public RefreshTask(
        final SignalFragment fragment, final int mode
    ) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // Mode 0 shows the gauge once all responses arrived; any other mode
        // polls again and reschedules itself.
        switch (this.mode) {
            case 0:
                SignalFragment shown = this.fragment;
                AppCompatActivity activity = shown.activity;
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).hideProgressBar();
                }
                this.fragment.updateGauge();
                break;
            default:
                SignalFragment polling = this.fragment;
                // Reposts the fragment's shared refreshTask rather than this object, so
                // removeCallbacks(refreshTask) in the fragment can stop the loop; a false from
                // reload ends it.
                if (polling.reload()) {
                    polling.handler.postDelayed(
                        polling.refreshTask, 10000L
                    );
                }
                break;
        }
    }
}
