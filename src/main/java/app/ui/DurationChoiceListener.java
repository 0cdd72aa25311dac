package app.ui;

import android.widget.NumberPicker;

import com.meltavex.au.R;

import app.modbus.ModbusRequest;
import app.ui.dialog.NumberPickedListener;

/**
 * Duration picked for a schedule row (ChoiceClickListener mode 1). The hour count goes into the
 * high byte of the row's duration register, the one after the hour register that ColorValue
 * writes: 40972/40974 (mode 6), 40977/40992 (mode 7), 40981 (mode 8), 41006 (mode 10). The
 * supply entry stands for 0 hours; the other entries are matched by their text, so the list
 * itself (selections) is not kept.
 */
public final class DurationChoiceListener implements NumberPickedListener {
    public final ChoiceClickListener holder;
    public final String value;
    public final String supplyLabel;
    public final String kindLabel;
    public final int tag;

    public DurationChoiceListener(ChoiceClickListener holder, String[] selections, String value,
                                  String supplyLabel, String kindLabel, int tag) {
        this.holder = holder;
        this.value = value;
        this.supplyLabel = supplyLabel;
        this.kindLabel = kindLabel;
        this.tag = tag;
    }

    @Override
    public void onNumberPicked(NumberPicker picker, String text) {
        if (text == null || text.equals(value)) {
            return;
        }
        ExifEditFragment fragment = holder.host;
        // The entries were made as ChoiceClickListener makes them: "<n> <kind>" plus 's' unless n is 1.
        int hours = text.equals(supplyLabel) ? 0 : -1;
        for (int i = 0; hours == -1 && i <= 24; i++) {
            String item = fragment.getString(R.string.format_time, i, kindLabel);
            if (i != 1) item += 's';
            if (item.equals(text)) hours = i;
        }
        int register = -1;
        if (fragment.currentMode == 6) {
            register = (tag == 1) ? 0xa00e : 0xa00c;
        } else if (fragment.currentMode == 7) {
            register = (tag == 1) ? 0xa020 : 0xa011;
        } else if (fragment.currentMode == 8) {
            register = 0xa015;
        } else if (fragment.currentMode == 10) {
            register = 0xa02e;
        }
        if (hours != -1 && register != -1) {
            fragment.addPendingItem(new ModbusRequest(new int[]{hours << 8}, register));
        }
    }
}
