/*
 * Shows a dialog with two entry fields for choosing a PIN and reports the outcome through listener
 * when the dialog closes. newInstance stores the title, icon, message, input type and length in
 * the arguments. onCreateView builds the binding from the layout and applies those arguments. Its
 * OK button hands control to ClickHandler type 1, which checks both entries, stores inputText and
 * dismisses. onDismiss then passes inputText, which is null, an error text or the PIN, to the
 * listener.
 */
package app.ui.dialog;

import app.ui.SettingsListener;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.DialogFragment;
import views.ViewFinder;

import widget.PinDialogBinding;

import app.ui.TaskRunnable;

import com.meltavex.au.R;

import util.ViewUtils;

public class PinDialogFragment extends DialogFragment {
    public Context context;

    /**
     * Null until onCreateView finds every view; ClickHandler reads the entered text through it.
     */
    public PinDialogBinding binding = null;
    /**
     * Stays null until the OK button stores a result.
     */
    public String inputText = null;
    public SettingsListener listener = null;

    public static PinDialogFragment newInstance(String title, int iconId, String message) {
        PinDialogFragment fragment = new PinDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putInt("iconId", iconId);
        args.putString("message", message);
        // Fixed here, so only the title, icon and message vary between callers. A maxLength of 4,
        // together with ClickHandler's minimum of 4, means a valid PIN has exactly four
        // characters.
        args.putInt("inputType", 130);
        args.putInt("maxLength", 4);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_pin, container, false);
        // id tracks the id being looked up so the exception names the first missing view.
        int id = R.id.ok;
        AppCompatButton okButton = (AppCompatButton) ViewFinder.findChildViewById(rootView, R.id.ok);
        if (okButton != null) {
            id = R.id.pass1Edit;
            AppCompatEditText firstInput = (AppCompatEditText) ViewFinder.findChildViewById(rootView, R.id.pass1Edit);
            if (firstInput != null) {
                id = R.id.pass2Edit;
                AppCompatEditText secondInput = (AppCompatEditText) ViewFinder.findChildViewById(rootView, R.id.pass2Edit);
                if (secondInput != null) {
                    id = R.id.text1;
                    AppCompatTextView messageView = (AppCompatTextView) ViewFinder.findChildViewById(rootView, R.id.text1);
                    if (messageView != null) {
                        id = R.id.title;
                        AppCompatTextView titleView = (AppCompatTextView) ViewFinder.findChildViewById(rootView, R.id.title);
                        if (titleView != null) {
                            binding = new PinDialogBinding((LinearLayoutCompat) rootView, okButton, firstInput, secondInput, messageView, titleView);

                            int accentColor = ContextCompat.getColor(context, R.color.colorAccent);
                            ViewUtils.applyTintedBackground(binding.button, R.drawable.dialog_button_background, accentColor);

                            Bundle args = getArguments();
                            if (args != null) {
                                // getString with a default also returns the default when the
                                // stored value is null, so a null title shows the default title.
                                // An empty title keeps the layout's text.
                                String title = args.getString("title", getString(R.string.dialog_default_title));
                                if (title != null && !title.isEmpty()) {
                                    binding.title.setText(title);
                                }

                                int iconId = args.getInt("iconId", 0);
                                if (iconId != 0) {
                                    // The icon is wrapped for tinting and drawn to the left of the
                                    // title.
                                    Drawable icon = android.support.v4.media.session.Helpers.getDrawable(context, iconId);
                                    if (icon != null) {
                                        icon = DrawableCompat.wrap(icon);
                                        binding.title.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
                                    }
                                }

                                String text = args.getString("message", getString(R.string.pin_dialog_default_message));
                                if (text != null && !text.isEmpty()) {
                                    binding.message.setText(text);
                                }

                                // Both fields share the input type, so they accept the same
                                // characters and look alike.
                                int inputType = args.getInt("inputType", InputType.TYPE_CLASS_TEXT);
                                binding.firstInput.setInputType(inputType);
                                binding.secondInput.setInputType(inputType);

                                // Masking is turned on when either password variation bit is set
                                // in the input type.
                                if ((inputType & (InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_NUMBER_VARIATION_PASSWORD)) != 0) {
                                    binding.firstInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                                    binding.secondInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                                }

                                int maxLength = args.getInt("maxLength", 4);
                                // One length-filter array serves both fields, so their limits stay
                                // equal.
                                InputFilter[] filterArray = {new InputFilter.LengthFilter(maxLength)};
                                binding.firstInput.setFilters(filterArray);
                                binding.secondInput.setFilters(filterArray);
                            }

                            binding.button.setOnClickListener(new ClickHandler(1, this));

                            InputMethodManager inputMethodManager = (InputMethodManager) inflater.getContext().getSystemService("input_method");
                            if (inputMethodManager != null) {
                                // Posts a TaskRunnable with code 9 and the input method manager on
                                // the first field, to run 100 ms later.
                                binding.firstInput.postDelayed(new TaskRunnable(this, 9, inputMethodManager), 100);
                            }

                            return binding.root;
                        }
                    }
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    public final void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(R.drawable.dialog_background);
                // The dialog window takes 90% of the screen width, rounded down by integer math;
                // for example, 972 px on a display 1080 px wide.
                int width = getResources().getDisplayMetrics().widthPixels * 90 / 100;
                window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // inputText is reported before the superclass dismiss runs, so the listener sees the value
        // ClickHandler stored. With no listener, the result is dropped.
        if (listener != null) {
            listener.onResult(inputText);
        }
        super.onDismiss(dialog);
    }
}
