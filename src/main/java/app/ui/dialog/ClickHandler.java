/*
 * Routes clicks for several dialog and toolbar widgets through one listener class. The type set at
 * construction picks a branch in onClick, and that branch casts target to the object it acts on.
 * Branches 0 and 1 read the entered text from a dialog fragment's binding, store the result in the
 * fragment's inputText and dismiss the dialog, so the fragment's own dismiss handler then reports
 * it. The other branches switch a calendar's selector, send an alert controller's button messages,
 * end an action mode, collapse a toolbar, act on a navigation menu item or request Wi-Fi settings.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.view.menu.MenuPresenter;
import androidx.appcompat.widget.Toolbar;

import com.meltavex.au.R;
import com.meltavex.au.WifiManagerActivity;
import com.google.android.material.datepicker.MaterialCalendar;
import com.google.android.material.navigation.NavigationBarItemView;
import com.google.android.material.navigation.NavigationBarMenuBuilder;
import com.google.android.material.navigation.NavigationBarMenuView;

import util.LibraryAccess;

public final class ClickHandler implements View.OnClickListener {

    /**
     * Picks the branch of onClick: 0 to 6 have their own cases, and any other value falls to the
     * Wi-Fi settings branch.
     */
    public final int type;
    /**
     * Must match type: 0 needs a TextInputDialogFragment, 1 a PinDialogFragment, 2 a
     * MaterialCalendar, 3 an alert controller, 4 an ActionMode, 5 a Toolbar, 6 a
     * NavigationBarMenuView and any other value a WifiManagerActivity, or the cast in onClick
     * throws ClassCastException.
     */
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
                // binding stays null until onCreateView has built it. Without it, inputText keeps
                // its last value and the dialog is still dismissed.
                if (fragment.binding != null) {
                    Editable text = ((AppCompatEditText) fragment.binding.input).getText();
                    if (text != null) {
                        fragment.inputText = text.toString();
                    }
                }
                // Dismissing triggers the fragment's onDismiss, which hands inputText to its
                // listener, so the text has to be stored first.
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
                    // Only an input type of exactly TYPE_CLASS_TEXT picks the text wording; any
                    // other type, including numeric or password variants, picks the numeric
                    // wording.
                    boolean isPlainText = (((AppCompatEditText) fragment.binding.firstInput).getInputType() == InputType.TYPE_CLASS_TEXT);
                    String firstPin = ((AppCompatEditText) fragment.binding.firstInput).getText() != null ? ((AppCompatEditText) fragment.binding.firstInput).getText().toString() : "";
                    int firstLength = firstPin.length();
                    String secondPin = ((AppCompatEditText) fragment.binding.secondInput).getText() != null ? ((AppCompatEditText) fragment.binding.secondInput).getText().toString() : "";
                    int secondLength = secondPin.length();
                    // The result is null, an error string or the PIN itself. For example, "12"
                    // twice gives the too-short text, "1234" with "1235" gives the mismatch text,
                    // and "1234" twice gives "1234". The listener receives each of these as a
                    // plain string.
                    if (firstLength == 0 && secondLength == 0) {
                        fragment.inputText = null;
                    } else if (firstLength == 0 || secondLength == 0) {
                        fragment.inputText = isPlainText ? fragment.getString(R.string.pin_error_one_empty_text) : fragment.getString(R.string.pin_error_one_empty_numeric);
                    } else {
                        if (firstLength < 4 || secondLength < 4) {
                            fragment.inputText = isPlainText ? fragment.getString(R.string.pin_error_too_short_text) : fragment.getString(R.string.pin_error_too_short_numeric);
                        } else if (!firstPin.equals(secondPin)) {
                            fragment.inputText = isPlainText ? fragment.getString(R.string.pin_error_mismatch_text) : fragment.getString(R.string.pin_error_mismatch_numeric);
                        } else {
                            fragment.inputText = firstPin;
                        }
                    }
                } else {
                    // With no binding nothing can be read, so the result is cleared to null.
                    fragment.inputText = null;
                }
                Dialog dialog = fragment.getDialog();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                return;
            }
            case 2: {
                // Switch the calendar between year and day selection
                MaterialCalendar calendar = (MaterialCalendar) this.target;
                // The selector enum, the current selector and setSelector are all reached by name
                // through LibraryAccess. Constants are compared by identity, so a selector that is
                // neither YEAR nor DAY leaves the calendar unchanged.
                Class<?> selectorType = LibraryAccess.type("com.google.android.material.datepicker.MaterialCalendar$CalendarSelector");
                Object currentSelector = LibraryAccess.get(calendar, "calendarSelector");
                if (currentSelector == LibraryAccess.getStatic(selectorType, "YEAR")) {
                    LibraryAccess.call(calendar, "setSelector", LibraryAccess.getStatic(selectorType, "DAY"));
                } else if (currentSelector == LibraryAccess.getStatic(selectorType, "DAY")) {
                    LibraryAccess.call(calendar, "setSelector", LibraryAccess.getStatic(selectorType, "YEAR"));
                }
                return;
            }
            case 3: {
                // Dialog buttons: send the message of the pressed button, then dismiss
                Object alertController = this.target;
                Message message = null;
                // A button counts only when it is the pressed view and has a stored message.
                // Message.obtain(Message) sends a copy, so the stored message stays usable on
                // later clicks.
                if (view == LibraryAccess.get(alertController, "mButtonPositive") && LibraryAccess.get(alertController, "mButtonPositiveMessage") != null) {
                    message = Message.obtain((Message) LibraryAccess.get(alertController, "mButtonPositiveMessage"));
                } else if (view == LibraryAccess.get(alertController, "mButtonNegative") && LibraryAccess.get(alertController, "mButtonNegativeMessage") != null) {
                    message = Message.obtain((Message) LibraryAccess.get(alertController, "mButtonNegativeMessage"));
                } else if (view == LibraryAccess.get(alertController, "mButtonNeutral") && LibraryAccess.get(alertController, "mButtonNeutralMessage") != null) {
                    message = Message.obtain((Message) LibraryAccess.get(alertController, "mButtonNeutralMessage"));
                }
                if (message != null) {
                    message.sendToTarget();
                }
                ((Handler) LibraryAccess.get(alertController, "mHandler")).obtainMessage(1, LibraryAccess.get(alertController, "mDialog")).sendToTarget();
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
            case 6: {
                // Navigation menu item: perform its action, or mark it checked
                MenuItemImpl itemData = ((NavigationBarItemView) view).getItemData();
                NavigationBarMenuView menuView = (NavigationBarMenuView) this.target;
                // performItemAction returns false when the menu did not handle the item; the item
                // is then marked checked.
                if (!((NavigationBarMenuBuilder) LibraryAccess.get(menuView, "menu")).performItemAction(itemData, (MenuPresenter) LibraryAccess.get(menuView, "presenter"), 0)) {
                    itemData.setChecked(true);
                }
                return;
            }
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
