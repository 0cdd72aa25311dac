/*
 * Handles the callbacks of the settings screen's pickers, segmented buttons and PIN and key
 * dialogs, with kind selecting the branch. Picker choices are turned into list indexes and queued
 * on the host with addEvent as ModbusRequests. A segment change opens a text input or PIN dialog
 * and hands it a new SettingsListener whose kind tells onResult which value was entered. onResult
 * parses that text and queues a request. When nothing is queued it moves the segment back and, on
 * some paths, shows an alert. Success is taken from the boolean that addEvent returns.
 */
package app.ui;

import android.app.Dialog;
import android.text.InputType;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;
import app.devicecontrol.LogTags;
import app.modbus.ModbusRequest;
import com.addisonelliott.segmentedbutton.SegmentedButtonGroup;
import app.ui.dialog.NumberPickedListener;
import app.ui.dialog.PinDialogFragment;
import app.ui.dialog.ResultListener;
import app.ui.dialog.TextInputDialogFragment;
import util.ViewUtils;
import com.meltavex.au.R;

/**
 * Listener shared by the pickers and the PIN dialogs of {@link DeviceSettingsFragment};
 * {@code kind} selects which picker or dialog it serves.
 */
public final class SettingsListener implements SegmentedButtonGroup.OnPositionChangedListener, NumberPickedListener, ResultListener {

    /**
     * Selects the branch in each callback: onNumberPicked tells 3 from any other kind,
     * onPositionChanged tells 1 from any other, and onResult tells 0, 5 and 6 from any other.
     */
    public final int kind;

    public final DeviceSettingsFragment host;

    public SettingsListener(final DeviceSettingsFragment host, final int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public void onNumberPicked(final NumberPicker picker, final String value) {
        final DeviceSettingsFragment host = this.host;
        switch (this.kind) {
            case 3:
                // Nothing is sent without an activity, for a null value, or while the picker shows
                // the picker_default text.
                if (host.activity != null && value != null && !value.equals(host.activity.getString(R.string.picker_default))) {
                    // A String tag equal to value means nothing changed and nothing is sent; a
                    // null or non-String tag never matches.
                    final Object tag = picker.getTag();
                    final String current = tag instanceof String ? (String) tag : null;
                    if (current == null || !current.equals(value)) {
                        int pos = -1;
                        if (host.statusNames != null && host.statusNames.length > 0) {
                            // Linear search: the first equal name wins, and pos stays -1 when the
                            // value is not in statusNames.
                            for (int i = 0; i < host.statusNames.length; i++) {
                                if (host.statusNames[i].equals(value)) {
                                    pos = i;
                                    break;
                                }
                            }
                        }
                        if (pos != -1) {
                            // The status index is sent as the single value, with 41010 as the
                            // request's second argument.
                            host.addEvent(new ModbusRequest(new int[]{pos}, 41010));
                        }
                    }
                }
                break;
            default:
                // The mode branch does not need an activity, but modeNames must be non-empty.
                if (value != null && host.modeNames != null && host.modeNames.length > 0) {
                    final Object tag = picker.getTag();
                    final String current = tag instanceof String ? (String) tag : null;
                    if (current == null || !current.equals(value)) {
                        int pos = -1;
                        for (int i = 0; i < host.modeNames.length; i++) {
                            if (host.modeNames[i].equals(value)) {
                                pos = i;
                                break;
                            }
                        }
                        // Because of &&, addEvent runs only for a found index; only when it
                        // returns true are timeoutSeconds reset to -1 and a refresh scheduled.
                        if (pos != -1 && host.addEvent(new ModbusRequest(new int[]{pos}, 65303))) {
                            host.timeoutSeconds = -1;
                            host.scheduleRefresh();
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onPositionChanged(final int option) {
        final DeviceSettingsFragment host = this.host;
        switch (this.kind) {
            case 1:
                // Which dialog opens depends on emptyValue: option 0 opens key input only when it
                // is not 65535, and any other option opens a PIN dialog only when it is 65535.
                if (option == 0) {
                    if (host.emptyValue != 65535 && host.activity != null) {
                    // Numeric masked input; the entered text reaches onResult with kind 5.
                    final TextInputDialogFragment inputDialog = TextInputDialogFragment.newInstance(host.getString(R.string.set_title_empty_value), R.drawable.ic_key_empty_value, host.getString(R.string.set_desc_empty_value), 0, host.getString(R.string.key), InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD, -1, null, false);
                        inputDialog.listener = new SettingsListener(host, 5);
                        inputDialog.show(host.activity.getSupportFragmentManager(), null);
                    }
                } else if (host.emptyValue == 65535 && host.activity != null) {
                    final PinDialogFragment pinDialog = PinDialogFragment.newInstance(host.getString(R.string.pin_1), R.drawable.ic_lock_empty_value, host.getString(R.string.pin_desc_enter_1));
                    // The PIN reaches onResult with kind 6.
                    pinDialog.listener = new SettingsListener(host, 6);
                    pinDialog.show(host.activity.getSupportFragmentManager(), null);
                }
                break;
            default:
                // Same scheme as kind 1 for invalidValue and secondarySegments: key input returns
                // with kind 7, PIN with kind 0.
                if (option == 0) {
                    if (host.invalidValue != 65535 && host.activity != null) {
                    final TextInputDialogFragment inputDialog = TextInputDialogFragment.newInstance(host.getString(R.string.set_title_invalid_value), R.drawable.ic_key_invalid_value, host.getString(R.string.set_desc_invalid_value), 0, host.getString(R.string.key), InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD, -1, null, false);
                        inputDialog.listener = new SettingsListener(host, 7);
                        inputDialog.show(host.activity.getSupportFragmentManager(), null);
                    }
                } else if (host.invalidValue == 65535 && host.activity != null) {
                    final PinDialogFragment pinDialog = PinDialogFragment.newInstance(host.getString(R.string.pin_2), R.drawable.ic_lock_invalid_value, host.getString(R.string.pin_desc_enter_2));
                    pinDialog.listener = new SettingsListener(host, 0);
                    pinDialog.show(host.activity.getSupportFragmentManager(), null);
                }
                break;
        }
    }

    @Override
    public void onResult(final String text) {
        final DeviceSettingsFragment host = this.host;
        switch (this.kind) {
            case 0:
                boolean invalidPinSent = false;
                if (text != null && !text.isEmpty()) {
                    try {
                        // Text that is not an int, including values beyond the int range, raises
                        // NumberFormatException and shows an alert that repeats the entered text.
                        final int value = Integer.parseInt(text);
                        invalidPinSent = host.addEvent(new ModbusRequest(65289, new int[]{value}, "DEVICE_PASSWORD_PLACEHOLDER"));
                        if (invalidPinSent) {
                            // The preference, keyed by pref_key_v2 formatted with deviceKey, is
                            // saved only when addEvent accepted the request.
                            host.preferences.saveConfig(host.getString(R.string.pref_key_v2, host.deviceKey), String.valueOf(value));
                        }
                    } catch (final NumberFormatException e) {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(host.activity, R.style.MaterialAlertDialog);
                        builder.setTitle(R.string.pin_2);
                        builder.setMessage(text);
                        builder.setPositiveButton(android.R.string.ok, null);
                        builder.setIcon(host.iconDrawable);
                        final Dialog alert = builder.create();
                        ViewUtils.configure(alert);
                        alert.show();
                    } catch (final Exception e) {
                        final int logLevel = LogTags.level;
                    }
                }
                // Empty text, a parse failure or a refused request returns secondarySegments to
                // position 0.
                if (!invalidPinSent && host.binding != null) {
                    host.binding.secondarySegments.setPosition(0, false);
                }
                break;
            case 5:
                boolean emptyKeySent = false;
                // The key must be exactly four characters and parse to emptyValue; then 65535 is
                // sent. Example: emptyValue 1234 and "1234" send 65535, while "1235" gives -1 and
                // sends nothing.
                if (text != null && text.length() == 4) {
                    try {
                        final int num = Integer.parseInt(text);
                        final int key = num == host.emptyValue ? 65535 : -1;
                        if (key != -1) {
                            emptyKeySent = host.addEvent(new ModbusRequest(new int[]{key}, 65487));
                        }
                    } catch (final Exception e) {
                        final int logLevel = LogTags.level;
                    }
                }
                // Failure returns primarySegments to position 1 and shows the pin_invalid alert.
                if (!emptyKeySent) {
                    if (host.binding != null) {
                        host.binding.primarySegments.setPosition(1, false);
                    }
                    final AlertDialog.Builder builder = new AlertDialog.Builder(host.activity, R.style.MaterialAlertDialog);
                    builder.setTitle(R.string.set_title_empty_value);
                    builder.setMessage(R.string.pin_invalid);
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.setIcon(host.iconDrawable);
                    final Dialog alert = builder.create();
                    ViewUtils.configure(alert);
                    alert.show();
                }
                break;
            case 6:
                boolean emptyPinSent = false;
                if (text != null && !text.isEmpty()) {
                    try {
                        // Unlike kinds 5 and 7, the parsed PIN itself is the sent value.
                        emptyPinSent = host.addEvent(new ModbusRequest(new int[]{Integer.parseInt(text)}, 65487));
                    } catch (final NumberFormatException e) {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(host.activity, R.style.MaterialAlertDialog);
                        builder.setTitle(R.string.pin_1);
                        builder.setMessage(text);
                        builder.setPositiveButton(android.R.string.ok, null);
                        builder.setIcon(host.iconDrawable);
                        final Dialog alert = builder.create();
                        ViewUtils.configure(alert);
                        alert.show();
                    } catch (final Exception e) {
                        final int logLevel = LogTags.level;
                    }
                }
                // Failure returns primarySegments to position 0.
                if (!emptyPinSent && host.binding != null) {
                    host.binding.primarySegments.setPosition(0, false);
                }
                break;
            default:
                boolean invalidKeySent = false;
                // Kind 7 checks the key against invalidValue.
                if (text != null && text.length() == 4) {
                    try {
                        final int num = Integer.parseInt(text);
                        final int key = num == host.invalidValue ? 65535 : -1;
                        if (key != -1) {
                            // The text is saved before addEvent runs, so it is stored even when
                            // addEvent returns false.
                            host.preferences.saveConfig(host.getString(R.string.pref_key_v2, host.deviceKey), text);
                            invalidKeySent = host.addEvent(new ModbusRequest(65289, new int[]{key}, "DEVICE_PASSWORD_PLACEHOLDER"));
                        }
                    } catch (final Exception e) {
                        final int logLevel = LogTags.level;
                    }
                }
                // Failure returns secondarySegments to position 1 and shows the pin_invalid alert.
                if (!invalidKeySent) {
                    if (host.binding != null) {
                        host.binding.secondarySegments.setPosition(1, false);
                    }
                    final AlertDialog.Builder builder = new AlertDialog.Builder(host.activity, R.style.MaterialAlertDialog);
                    builder.setTitle(R.string.set_title_invalid_value);
                    builder.setMessage(R.string.pin_invalid);
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.setIcon(host.iconDrawable);
                    final Dialog alert = builder.create();
                    ViewUtils.configure(alert);
                    alert.show();
                }
                break;
        }
    }
}
