/*
 * A fixed set of PIN screen views: every field is final and is set once by the constructor, which
 * stores each argument as given without checking it.
 */
package binder;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;

/**
 * Views of the PIN entry screen (layout pin_layout).
 */
public final class PinEntryBinding {
    public final NestedScrollView root;
    public final AppCompatButton submitButton;
    public final AppCompatEditText pinInput;
    public final AppCompatTextView errorText;
    public final AppCompatTextView titleText;

    /**
     * Two parameters share a type with others (the three text views), so arguments must be passed
     * in this order; swapping them still compiles but binds the wrong views.
     */
    public PinEntryBinding(NestedScrollView root, AppCompatButton submitButton, AppCompatEditText pinInput,
                           AppCompatTextView errorText, AppCompatTextView titleText) {
        this.root = root;
        this.submitButton = submitButton;
        this.pinInput = pinInput;
        this.errorText = errorText;
        this.titleText = titleText;
    }
}
