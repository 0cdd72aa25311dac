package app.ui.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;

import com.meltavex.au.WifiManagerActivity;

/**
 * One listener class for several screens. The type picks the branch, and each branch casts target
 * to a different class, so a mismatched pair throws ClassCastException. Any type other than 0, 1, 4
 * and 5 falls to the Wi-Fi branch.
 */
public final class ClickHandler implements View.OnClickListener {

    public final int type;
    public final Object target;

    public ClickHandler(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (type) {
            case 0: {
                // Text input dialog: keep the entered text and close the dialog
                TextInputDialogFragment fragment = (TextInputDialogFragment) this.target;
                // Text is copied before dismissing because onDismiss hands inputText to the
                // listener. Without a binding, the previous value is reported.
                if (fragment.binding != null) {
                    Editable text = ((AppCompatEditText) fragment.binding.input).getText();
                    if (text != null) {
                        fragment.inputText = text.toString();
                    }
                }
                Dialog dialog = fragment.getDialog();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                return;
            }
            case 1: {
                // PIN dialog: keep the new value, or an error text when the two entries are not valid
                PinDialogFragment fragment = (PinDialogFragment) this.target;
                if (fragment.binding != null) {
                    // Only an input type of exactly TYPE_CLASS_TEXT picks the text-worded
                    // messages. Any other type, including numeric ones, gets the other wording.
                    boolean isPlainText = (((AppCompatEditText) fragment.binding.firstInput).getInputType() == InputType.TYPE_CLASS_TEXT);
                    String str1 = ((AppCompatEditText) fragment.binding.firstInput).getText() != null ? ((AppCompatEditText) fragment.binding.firstInput).getText().toString() : "";
                    int length1 = str1.length();
                    String str2 = ((AppCompatEditText) fragment.binding.secondInput).getText() != null ? ((AppCompatEditText) fragment.binding.secondInput).getText().toString() : "";
                    int length2 = str2.length();
                    // The listener receives one of three things: null when both fields are empty,
                    // an error string, or the PIN itself. It must tell these apart.
                    if (length1 == 0 && length2 == 0) {
                        fragment.inputText = null;
                    } else if (length1 == 0 || length2 == 0) {
                        fragment.inputText = isPlainText ? fragment.getString(2131951760) : fragment.getString(2131951758);
                    } else {
                        // Paired with the PIN dialog's 4-character length filter, this accepts
                        // exactly four characters.
                        if (length1 < 4 || length2 < 4) {
                            fragment.inputText = isPlainText ? fragment.getString(2131952030) : fragment.getString(2131952026);
                        } else if (!str1.equals(str2)) {
                            fragment.inputText = isPlainText ? fragment.getString(2131952031) : fragment.getString(2131952027);
                        } else {
                            fragment.inputText = str1;
                        }
                    }
                } else {
                    fragment.inputText = null;
                }
                // Dismissal comes last so the listener sees the value set above.
                Dialog dialog = fragment.getDialog();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                return;
            }
            case 4:
                ((androidx.appcompat.view.ActionMode) this.target).finish();
                return;
            case 5: {
                // Toolbar navigation: collapse the expanded action view, if any
                ((Toolbar) this.target).collapseActionView();
                return;
            }
            // Settings.Panel.ACTION_WIFI exists only from Android Q. Older versions get the full
            // Wi-Fi settings screen.
            default:
                // Open the system Wi-Fi settings
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ((WifiManagerActivity) this.target).requestLauncher.launch(new Intent(android.provider.Settings.Panel.ACTION_WIFI));
                } else {
                    ((WifiManagerActivity) this.target).requestLauncher.launch(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                }
                return;
        }
    }
}
