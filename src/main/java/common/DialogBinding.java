/*
 * Holds the five views of the text input dialog as final fields, each stored exactly as the
 * constructor receives it.
 */
package common;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

/**
 * Views of the text input dialog (layout dialog_text_input).
 */
public final class DialogBinding {
    public final LinearLayoutCompat root;
    public final AppCompatButton button;
    public final AppCompatEditText input;
    public final AppCompatTextView message;
    public final AppCompatTextView title;

    /**
     * No view is looked up or checked here; the caller passes each view in this order.
     */
    public DialogBinding(LinearLayoutCompat root, AppCompatButton button, AppCompatEditText input,
                         AppCompatTextView message, AppCompatTextView title) {
        this.root = root;
        this.button = button;
        this.input = input;
        this.message = message;
        this.title = title;
    }
}
