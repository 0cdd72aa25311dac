/*
 * Handles taps on the numeric EditText fields of ExifEditFragment by opening a
 * NumberPickerDialogFragment whose choices depend on mode, with the field's Integer tag giving its
 * index. In a nonzero mode it builds a list of duration entries and hands the answer to a
 * DurationChoiceListener. In mode 0 it offers the fragment's hourNames and hands the answer to a
 * ColorValue. Both paths read the fragment's currentMode to choose the dialog title, and show the
 * dialog through the host's support FragmentManager, tagged with the field's current text.
 */
package app.ui;

import android.view.View;
import android.widget.EditText;

import com.meltavex.au.R;

import java.util.ArrayList;
import java.util.List;

import app.ui.dialog.NumberPickerDialogFragment;

public final class ChoiceClickListener implements View.OnClickListener
{
    /**
     * Selects the dialog: 0 opens the hourNames picker, and any other value opens the duration
     * list.
     */
    public final int mode;
    public final ExifEditFragment host;

    public ChoiceClickListener(ExifEditFragment host, int mode)
    {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public final void onClick(View view)
    {
        if (mode != 0) {
            // Only EditText views carrying an Integer tag are handled; any other click returns
            // without effect.
            if (!(view instanceof EditText)) return;
            Object tag = view.getTag();
            if (tag instanceof Integer) {
                String currentValue = ((EditText)view).getText().toString();
                int fieldIndex = (Integer) tag;
                ExifEditFragment fragment = host;
                String kindLabel = fragment.getString(R.string.title_kind_1);
                String supplyLabel = fragment.getString(R.string.action_supply);
                List<String> entries = new ArrayList<>();
                int i;
                // The field index sets the start of the range and an optional first entry: index 0
                // lists 3 through 12 (10 entries), index 1 lists the supply label then 1 through
                // 12 (13 entries), and any other index lists 0 through 12 (13 entries).
                if (fieldIndex == 0) {
                    i = 3;
                } else if (fieldIndex == 1) {
                    i = 1;
                    entries.add(supplyLabel);
                } else {
                    i = 0;
                }
                for (;i <= 12; i++) {
                    String item = fragment.getString(R.string.format_time, i, kindLabel);
                    // Appends a plural s to every count except 1.
                    if (i != 1) item += 's';
                    entries.add(item);
                }

                String title;
                // Modes 6 and 7 get a per-field title numbered from one, so field index 0 is shown
                // as 1.
                if(fragment.currentMode != 6 && fragment.currentMode != 7)
                    title = fragment.getString(R.string.label_maximum);
                else
                    title = fragment.getString(R.string.option_daily_switch_count_number_format, fieldIndex + 1);

                String[] selections = entries.toArray(new String[0]);
                NumberPickerDialogFragment dialog = new NumberPickerDialogFragment();
                dialog.configure(title, currentValue, selections);
                dialog.iconId = R.drawable.dialog_max_icon;
                dialog.listener = new DurationChoiceListener(this,
                        selections, currentValue, supplyLabel, kindLabel, fieldIndex);
                dialog.show(fragment.host.getSupportFragmentManager(), currentValue);
            }
        } else {
            if (!(view instanceof EditText)) return;
            Object tag = view.getTag();
            if (tag instanceof Integer) {
                String currentValue = ((EditText)view).getText().toString();
                final int fieldIndex = ((Integer) tag).intValue();
                ExifEditFragment fragment = host;
                NumberPickerDialogFragment dialog;
                // With null or empty hourNames the tap opens nothing.
                if(fragment.hourNames != null && fragment.hourNames.length > 0) {
                    String title;
                    if(fragment.currentMode != 6 && fragment.currentMode != 7)
                        title = fragment.getString(R.string.choice_schedule_mode);
                    else
                        title = fragment.getString(R.string.option_daily_switch_number_format, fieldIndex + 1);
                    dialog = new NumberPickerDialogFragment();
                    dialog.configure(title, currentValue, fragment.hourNames);
                    dialog.iconId = R.drawable.main_option_icon;
                    dialog.listener = new ColorValue(
                            this, currentValue, fieldIndex);
                    dialog.show(fragment.host.getSupportFragmentManager(), currentValue);
                    
                }
            }
        }
    }
}
