/*
 * Builds an alert dialog holding a NumberPicker. Its entries are either a given list of strings or
 * a range from 0 to maxValue in steps of step, optionally divided by divisor. The fields are set,
 * directly or through configure, before the dialog is created. onCreateDialog turns them into
 * display strings and a start position, and the OK button passes the fragment and the picker to
 * ActionClickListener.
 */
package app.ui.dialog;

import app.ui.ActionClickListener;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.DialogFragment;

import com.meltavex.au.R;
import util.ViewUtils;

public class NumberPickerDialogFragment extends DialogFragment {
    public NumberPickedListener   listener = null;

    public String   title = "";
    public int      iconId = 0;
    public int      maxValue = 100;
    public int      step = 5;
    /**
     * In list mode this becomes the 1-based position of selectedValue; in range mode it holds the
     * value to select.
     */
    public int      selectedIndex = 0;
    public int      divisor = 1;
    public String[] displayedValues = null;
    public String   selectedValue = null;
    public boolean  hasCustomValues = false;

    /**
     * Set in onAttach and used to theme the picker and build the dialog.
     */
    public Context context;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] values;
        int numValues = 0;
        // Position (1-based) the picker starts at
        int initialValue;

        if (displayedValues != null && displayedValues.length > 0) {
            numValues = displayedValues.length;
            values = new String[numValues];
            for (int i = 0; i < numValues; i++) {
                // The loop does not stop at a match, so with duplicate entries the last one wins.
                // With no match, selectedIndex keeps its earlier value.
                if (displayedValues[i].equals(selectedValue)) {
                    selectedIndex = i + 1;
                }
                if (hasCustomValues) {
                    values[i] = getString(R.string.fmt_numbered_value, i + 1, displayedValues[i]);
                } else {
                    values[i] = displayedValues[i];
                }
            }
            initialValue = selectedIndex;
        } else {
            // Integer division drops any remainder. maxValue 100 with step 5 gives 21 entries (0,
            // 5, ..., 100), while maxValue 12 with step 5 gives 0, 5 and 10.
            numValues = (maxValue / step) + 1;
            values = new String[numValues];
            initialValue = 1;
            int currentValue = 0;
            for (int i = 0; i < numValues; i++) {
                currentValue = i * step;
                // Here selectedIndex is a value, not a position. The start position stays 1, the
                // first entry, when no step value equals it.
                if (currentValue == selectedIndex) {
                    initialValue = i + 1;
                }
                if (divisor > 1) {
                    // With divisor 10, the value 25 is shown as 2.5 through the decimal format
                    // string.
                    values[i] = getString(R.string.fmt_decimal_value, (float)currentValue / divisor);
                } else {
                    values[i] = util.SqlFormatter.concat("", currentValue);
                }
            }
        }

        NumberPicker numberPicker = new NumberPicker(new ContextThemeWrapper(context, R.style.NumberPickerTheme));
        // Blocking descendant focus keeps the picker's inner text field from taking focus, so
        // entries are chosen by scrolling.
        numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        numberPicker.setMinValue(1);
        numberPicker.setMaxValue(numValues);
        numberPicker.setDisplayedValues(values);
        numberPicker.setValue(initialValue);
        // The picker carries the fragment's tag to whoever reads it later.
        numberPicker.setTag(getTag());

        if (title == null || title.isEmpty()) {
            title = getString(R.string.picker_default_title);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_Reclaim_Light_Dialog_Alert);
        if (iconId != 0) {
            builder.setIcon(iconId);
        }
        builder.setTitle(title);

        ActionClickListener listener = new ActionClickListener(this, numberPicker, 2);
        builder.setPositiveButton(android.R.string.ok, listener);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setView(numberPicker);

        AlertDialog dialog = builder.create();
        ViewUtils.styleDialog(dialog);
        return dialog;
    }

    public final void configure(String title, String valueToSelect, String[] values) {
        // A null or empty list leaves the current settings unchanged.
        if (values == null || values.length <= 0) {
            return;
        }

        this.title = title;
        // These keep the range fields consistent with the list, although onCreateDialog uses the
        // list whenever it is non-empty.
        this.maxValue = values.length - 1;
        this.step = 1;
        this.selectedIndex = 0;
        this.divisor = 1;
        this.displayedValues = values;
        this.selectedValue = valueToSelect;
        this.hasCustomValues = false;
    }
}
