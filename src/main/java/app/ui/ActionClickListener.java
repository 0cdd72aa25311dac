/*
 * Handles a click on a dialog button according to kind. Kinds 0 and 1 pass the ModbusRequest
 * payload to the owner's addPendingItem; kind 0 skips a null payload. Any other kind reads the
 * NumberPicker payload and reports the matching displayed value to the owner's listener.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.NumberPicker;

import androidx.fragment.app.Fragment;

import app.modbus.ModbusRequest;
import app.ui.dialog.NumberPickerDialogFragment;

public final class ActionClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Fragment owner;
    public final Object payload;

    public ActionClickListener(Fragment owner, Object payload, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0:
                // For kinds 0 and 1 the owner must implement ItemOwner, or the cast throws
                // ClassCastException.
                ModbusRequest request = (ModbusRequest) this.payload;
                if (request != null) {
                    ((ItemOwner) this.owner).addPendingItem(request);
                }

                return;
            case 1:
                ((ItemOwner) this.owner).addPendingItem((ModbusRequest) this.payload);
                return;
            default:
                NumberPicker picker = (NumberPicker) this.payload;
                int value = picker.getValue();
                NumberPickerDialogFragment fragment = (NumberPickerDialogFragment) this.owner;
                if (fragment.listener != null && fragment.displayedValues != null) {
                    // Picker values are 1-based and displayedValues is 0-based. A value of 3 with
                    // five entries reports displayedValues[2]. A value of 0, or one above the
                    // length, reports nothing.
                    if (value >= 1 && value <= fragment.displayedValues.length) {
                        fragment.listener.onNumberPicked(picker, fragment.displayedValues[value - 1]);
                    }
                }
        }
    }
}
