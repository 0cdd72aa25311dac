package app.ui;

import app.devicecontrol.LogTags;
import app.modbus.ModbusRequest;
import app.ui.dialog.ResultListener;

/**
 * Result of the delay dialog of {@link DeviceSettingsFragment}: a number other than the one shown
 * is written to register 41013, then the settings are read again.
 */
public final class DelayInputListener implements ResultListener {

    public final DeviceSettingsFragment host;

    public final String shownValue;

    public DelayInputListener(final DeviceSettingsFragment host, final String shownValue) {
        this.host = host;
        this.shownValue = shownValue;
    }

    @Override
    public void onResult(final String text) {
        // The dialog reports null when it was closed without OK, and the shown text when unchanged.
        if (text != null && !text.equals(shownValue)) {
            try {
                if (host.addEvent(new ModbusRequest(new int[]{Integer.parseInt(text)}, 41013))) {
                    host.scheduleRefresh();
                }
            } catch (final NumberFormatException e) {
                final int logLevel = LogTags.level;
            }
        }
    }
}
