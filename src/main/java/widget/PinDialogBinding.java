/*
 * Keeps the PIN dialog's views in final fields set by the constructor. Code that uses the dialog
 * reaches its root, two inputs, message, title and button without looking them up by id.
 */
package widget;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

/**
 * Views of the two-field PIN dialog (layout dialog_pin).
 */
public final class PinDialogBinding {
    public final LinearLayoutCompat root;
    public final AppCompatButton button;
    public final AppCompatEditText firstInput;
    public final AppCompatEditText secondInput;
    public final AppCompatTextView message;
    public final AppCompatTextView title;

    /**
     * Assigns each argument as given, with no checks. Swapping the two input arguments swaps
     * firstInput and secondInput.
     */
    public PinDialogBinding(LinearLayoutCompat root, AppCompatButton button, AppCompatEditText firstInput,
                             AppCompatEditText secondInput, AppCompatTextView message, AppCompatTextView title) {
        this.root = root;
        this.button = button;
        this.firstInput = firstInput;
        this.secondInput = secondInput;
        this.message = message;
        this.title = title;
    }
}
