/*
 * Callback for a number picker, given the picker and the chosen value as text.
 */
package app.ui.dialog;

import android.widget.NumberPicker;

public interface NumberPickedListener {
    void onNumberPicked(NumberPicker picker, String value);
}
