package app.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import views.ViewFinder;

import app.devicecontrol.ReclaimDbHelper;

import com.meltavex.au.MainActivity;
import com.meltavex.au.R;

import util.ViewUtils;
import binder.PinEntryBinding;

/**
 * Asks for the device PIN and stores it under a key built from the device serial when it matches
 * the stored value.
 */
public class PinEntryFragment extends Fragment
    implements View.OnClickListener, TextWatcher {  // NOPMD

    public AppCompatActivity activity = null;

    public ReclaimDbHelper prefs = null;

    public PinEntryBinding binding = null;

    @Override
    public final void onAttach(
        final Context context
    ) {
        super.onAttach(context);

        // Throws ClassCastException if the host context is not a HostActivity.
        this.activity = (AppCompatActivity) context;
    }

    @Override
    public final View onCreateView(
        final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState
    ) {
        View view = inflater.inflate(
            R.layout.pin_layout, container, false
        );

        int id;

        AppCompatButton submitButton;
        AppCompatEditText pinInput;
        LinearLayoutCompat divider;
        AppCompatTextView errorText;
        AppCompatTextView titleText;

        // missingId always throws, so each return after a failed lookup never completes normally.
        id = R.id.submitButton;
        submitButton = (AppCompatButton) ViewFinder.findChildViewById(view, id);
        if (submitButton == null) {
            return this.missingId(view, id);
        }

        id = R.id.pinInput;
        pinInput = (AppCompatEditText) ViewFinder.findChildViewById(view, id);
        if (pinInput == null) {
            return this.missingId(view, id);
        }

        id = R.id.divider;
        divider = (LinearLayoutCompat) ViewFinder.findChildViewById(view, id);
        if (divider == null) {
            return this.missingId(view, id);
        }

        id = R.id.errorText;
        errorText = (AppCompatTextView) ViewFinder.findChildViewById(view, id);
        if (errorText == null) {
            return this.missingId(view, id);
        }

        id = R.id.titleText;
        titleText = (AppCompatTextView) ViewFinder.findChildViewById(view, id);
        if (titleText == null) {
            return this.missingId(view, id);
        }

        this.binding = new PinEntryBinding(
            (NestedScrollView) view, submitButton, pinInput, errorText,
            titleText
        );

        // The text watcher keeps the submit button disabled while the input is empty.
        pinInput.addTextChangedListener(this);

        this.binding.errorText.setVisibility(View.GONE);

        this.binding.submitButton.setOnClickListener(this);

        return this.binding.root;
    }

    // Always throws; reports a view missing from the inflated layout.
    private View missingId(
        final View view, final int id
    ) {
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException(
            "Missing required view with ID: ".concat(resourceName)
        );
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        // The soft keyboard is hidden while the input view still exists, before the binding is
        // dropped.
        if (this.activity instanceof MainActivity
            && this.binding != null) {
            InputMethodManager imm = (InputMethodManager) this.activity.getSystemService(
                Context.INPUT_METHOD_SERVICE
            );
            if (imm != null) {
                imm.hideSoftInputFromWindow(
                    this.binding.pinInput.getWindowToken(), 0
                );
            }
        }

        this.binding = null;
    }

    @Override
    public final void onDetach() {
        super.onDetach();

        this.activity = null;
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        if (!(this.activity instanceof MainActivity)
            || this.binding == null) {
            return;
        }

        ((MainActivity) this.activity).hideStatusText();

        String title = this.getString(R.string.titlePinEntry);
        this.activity.setTitle(title);

        Context context = this.activity;

        Drawable pinIcon = ViewUtils.loadTintedDrawable(
            context, R.drawable.ic_vpn_key_24px,
            R.color.colorChartLineGreen
        );

        this.binding.titleText.setCompoundDrawablesWithIntrinsicBounds(
            pinIcon, null, null, null
        );

        int tint = ContextCompat.getColor(
            this.activity, R.color.colorTintedFore
        );

        ViewUtils.applyIconTint(
            this.binding.submitButton, R.drawable.button_background, tint
        );

        // prefs is set only here. onClick before onViewCreated reaches the catch block through a
        // NullPointerException.
        this.prefs = ReclaimDbHelper.getInstance(this.activity);

        InputMethodManager imm = (InputMethodManager) this.activity.getSystemService(
            Context.INPUT_METHOD_SERVICE
        );
        // Runs on the input view's queue after 100 ms, and is skipped when there is no input
        // method service.
        if (imm != null) {
            ((AppCompatEditText) this
                .binding.pinInput).postDelayed(new TaskRunnable(
                    this, 2, imm
                ), 100);
        }
    }

    public final void showError(
        final String message
    ) {
        if (this.binding != null) {
            String errorText = message;
            // A null message falls back to the generic error text.
            if (message == null) {
                errorText = this.getString(R.string.messageError);
            }

            this.binding.errorText.setText(errorText);

            this.binding.errorText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Callback method for a {@link EditText} object, to track when the text has
     * been changed so that the submit button can be enabled or disabled
     * accordingly.
     *
     * @param editable The current text of the {@link EditText} object.
     */
    @Override  // android.text.TextWatcher
    public final void afterTextChanged(
        final Editable editable
    ) {
        if (this.binding == null) {
            return;
        }

        boolean isEmpty = (editable.length() == 0);

        this.binding.submitButton.setEnabled(!isEmpty);

        // Emptying the input also clears any visible error.
        if (this.binding.errorText.getVisibility() == View.VISIBLE
            && isEmpty) {
            this.binding.errorText.setVisibility(View.GONE);
        }
    }

    /**
     * Callback method for a {@link EditText} object, to track when the text is
     * about to be changed.
     *
     * @param text  The string of text before the change.
     *
     * @param start The index at where the text change will occur.
     *
     * @param count The number of characters being replaced.
     *
     * @param after The number of characters replacing them.
     */
    @Override  // android.text.TextWatcher
    public final void beforeTextChanged(
        final CharSequence text, final int start, final int count,
        final int after
    ) {
        // Stub method - still needed because this class implements the
        // TextWatcher interface.
    }

    /**
     * Handles onClick events for objects that are implementing the
     * View.OnClickListener interface.
     *
     * @param  view The {@link View} object that onClick() was called from.
     */
    @Override  // android.view.View.OnClickListener
    public final void onClick(
        final View view
    ) {
        if (this.binding == null
            || view != this.binding.submitButton) {
            return;
        }

        try {
            Editable inputText = this.binding.pinInput.getText();
            if (inputText != null) {
                String value = inputText.toString();
                // Non-numeric text, or a value outside the int range, throws and shows the integer
                // error message. "0123" parses as 123.
                int pin = Integer.parseInt(value);

                // The comparison is numeric, so "0123" matches a stored 123.
                int storedPin = this.prefs.getRegisterValue(65289);
                if (storedPin == pin) {
                    String serial = this.prefs.getConfigValue(
                        this.getString(R.string.prefsKeyDeviceSerial)
                    );
                    String pinKey = this.getString(
                        R.string.prefsKeyDevicePin, serial
                    );
                    // Saves the text exactly as typed, including any leading zeros.
                    this.prefs.saveConfig(pinKey, value);

                    // Leaves this screen only after a correct PIN has been saved.
                    this.activity.getOnBackPressedDispatcher().onBackPressed();
                } else {
                    String errorText = this.getString(R.string.messagePinErrorIncorrect);
                    this.showError(errorText);
                }
            } else {
                this.showError(null);
            }
        } catch (Exception e) {
            String errorText = this.getString(R.string.messagePinErrorInteger);
            this.showError(errorText);
        }
    }

    /**
     * Callback method for a {@link EditText} object, to track when the text has
     * been changed.
     *
     * @param text   The string of text that was just changed.
     *
     * @param start  The index at where the text change occurred.
     *
     * @param before The length of the text that was replaced.
     *
     * @param count  The number of characters which were added.
     */
    @Override  // android.text.TextWatcher
    public final void onTextChanged(
        final CharSequence text, final int start, final int before,
        final int count
    ) {
        // Stub method - still needed because this class implements the
        // TextWatcher interface.
    }
}
