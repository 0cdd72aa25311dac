package app.ui;

import android.widget.NumberPicker;

import app.modbus.ModbusRequest;
import app.ui.dialog.NumberPickedListener;

/**
 * Hour picked for the one-time schedule (mode 9): its index in the fragment's hour list goes into
 * the high byte of 41001, the register loadExifValues reads it from.
 */
public final class OneTimeHourListener implements NumberPickedListener {
    public final ExifEditFragment host;
    public final String value;

    public OneTimeHourListener(ExifEditFragment host, String value) {
        this.host = host;
        this.value = value;
    }

    @Override
    public void onNumberPicked(NumberPicker picker, String text) {
        if (text == null || text.equals(value) || host.hourNames == null) {
            return;
        }
        for (int i = 0; i < host.hourNames.length; i++) {
            if (host.hourNames[i].equals(text)) {
                host.addPendingItem(new ModbusRequest(new int[]{i << 8}, 41001));
                return;
            }
        }
    }
}
