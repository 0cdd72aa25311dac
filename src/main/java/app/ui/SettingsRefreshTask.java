/*
 * Runs one of two steps for the device settings screen, chosen by kind. Kind 0 is a self-reposting
 * poll on mainHandler that queues an empty ModbusRequest when 1500 ms have passed since
 * lastEventTime. It counts refreshCountdown down on each accepted request. The other kind hides
 * the main activity's progress bar and binds the settings.
 */
package app.ui;

import app.devicecontrol.LogTags;
import app.modbus.ModbusRequest;
import com.meltavex.au.MainActivity;

import java.util.Locale;

/**
 * Task for {@link DeviceSettingsFragment}: kind 0 repeatedly requests a refresh from the device,
 * any other kind hides the progress bar and binds the settings.
 */
public final class SettingsRefreshTask implements Runnable {

    public final int kind;

    public final DeviceSettingsFragment host;

    public SettingsRefreshTask(final DeviceSettingsFragment host, final int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public final void run() {
        final DeviceSettingsFragment host = this.host;
        switch (this.kind) {
            case 0:
                final long elapsed = System.currentTimeMillis() - host.lastEventTime;
                // Within 1500 ms of the last event no request is queued this round.
                if (elapsed >= 1500L) {
                    if (host.addEvent(new ModbusRequest())) {
                        String.format(Locale.getDefault(), "Refresh #%d => OK", host.refreshCountdown);
                        final int logLevel = LogTags.level;
                        // Only an accepted request uses up the countdown, so a refused one is
                        // retried on the next run.
                        if (host.refreshCountdown > 0) {
                            --host.refreshCountdown;
                        }
                    } else {
                        String.format(Locale.getDefault(), "Refresh #%d => ERROR", host.refreshCountdown);
                        final int logLevel = LogTags.level;
                    }
                } else {
                    String.format(Locale.getDefault(), "Last refresh %d ms ago, wait", elapsed);
                    final int logLevel = LogTags.level;
                }
                // The task reposts itself every 1500 ms while refreshCountdown is positive and
                // stops once it reaches 0.
                if (host.refreshCountdown > 0) {
                    host.mainHandler.postDelayed(this, 1500L);
                }
                break;
            default:
                // The progress bar is hidden only when the host's activity is a MainActivity;
                // bindSettings runs either way.
                if (host.activity instanceof MainActivity) {
                    ((MainActivity)host.activity).hideProgressBar();
                }
                host.bindSettings();
                break;
        }
    }
}
