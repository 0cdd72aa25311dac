/*
 * Shows a dialog with one text field and reports its content through listener when the dialog
 * closes. newInstance packs the title, icon, message, image, hint, input type, length limit,
 * initial text and an ASCII-only flag into the arguments. onCreateView builds the binding, applies
 * those arguments and wires the OK button to ClickHandler type 0, which copies the text into
 * inputText and dismisses. onDismiss then delivers inputText.
 */
package app.ui.dialog;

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

import java.util.ArrayList;

import app.ui.TaskRunnable;

import com.meltavex.au.R;

import common.DialogBinding;
import util.ViewUtils;

public class TextInputDialogFragment extends DialogFragment {
    public Context context;

    /**
     * Null until onCreateView has found all four views; ClickHandler reads the field through it.
     */
    public DialogBinding binding = null;
    /**
     * Holds the field's text once OK has been pressed, and stays null before that.
     */
    public String inputText = null;
    public ResultListener listener = null;

    /**
     * Pass -1 as maxLength for no length limit, and 0 as iconId or imageId to show no icon or
     * image. A null hint falls back to the default hint.
     */
    public static TextInputDialogFragment newInstance(String title, int iconId, String message, int imageId, String hint,
                                                      int inputType, int maxLength, String initialText, boolean enableAsciiFilter) {
        TextInputDialogFragment fragment = new TextInputDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putInt("iconId", iconId);
        args.putString("message", message);
        args.putInt("imageId", imageId);
        args.putString("inputHint", hint);
        args.putInt("inputType", inputType);
        args.putInt("maxLength", maxLength);
        args.putString("defaultInput", initialText);
        args.putBoolean("asciiOnly", enableAsciiFilter);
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
        // id always holds the id being looked up, so the exception below names the first missing
        // view.
        View rootView = inflater.inflate(R.layout.dialog_text_input, container, false);
        int id = R.id.ok;
        AppCompatButton okButton = (AppCompatButton) ViewFinder.findChildViewById(rootView, R.id.ok);
        if (okButton != null) {
            id = R.id.textInput;
            AppCompatEditText textInput = (AppCompatEditText) ViewFinder.findChildViewById(rootView, R.id.textInput);
            if (textInput != null) {
                id = R.id.text1;
                AppCompatTextView messageView = (AppCompatTextView) ViewFinder.findChildViewById(rootView, R.id.text1);
                if (messageView != null) {
                    id = R.id.title;
                    AppCompatTextView titleView = (AppCompatTextView) ViewFinder.findChildViewById(rootView, R.id.title);
                    if (titleView != null) {
                        // The layout root must be a LinearLayoutCompat, or this cast fails.
                        binding = new DialogBinding((LinearLayoutCompat) rootView, okButton, textInput, messageView, titleView);

                        int accentColor = ContextCompat.getColor(context, R.color.colorAccent);
                        ViewUtils.applyTintedBackground(binding.button, R.drawable.dialog_button_background, accentColor);

                        Bundle args = getArguments();
                        if (args != null) {
                            // getString with a default also returns it for a stored null, so a
                            // null title shows the default title. An empty title keeps the
                            // layout's text.
                            String title = args.getString("title", getString(R.string.dialog_default_title));
                            if (title != null && !title.isEmpty()) {
                                binding.title.setText(title);
                            }

                            int iconId = args.getInt("iconId", 0);
                            if (iconId != 0) {
                                // Wrapped for tinting and placed to the left of the title.
                                Drawable icon = android.support.v4.media.session.Helpers.getDrawable(context, iconId);
                                if (icon != null) {
                                    icon = DrawableCompat.wrap(icon);
                                    binding.title.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
                                }
                            }

                            // Unlike the title, the message has no default: a null or empty
                            // message hides the message view.
                            String text = args.getString("message", null);
                            if (text != null && !text.isEmpty()) {
                                binding.message.setText(text);
                                binding.message.setVisibility(View.VISIBLE);
                            } else {
                                binding.message.setVisibility(View.GONE);
                            }

                            int imageId = args.getInt("imageId", 0);
                            if (imageId != 0) {
                                Drawable image = android.support.v4.media.session.Helpers.getDrawable(context, imageId);
                                if (image != null) {
                                    image = DrawableCompat.wrap(image);
                                    // The image is drawn below the message text on the same view,
                                    // so it is hidden along with an empty message.
                                    binding.message.setCompoundDrawablesWithIntrinsicBounds(null, null, null, image);
                                }
                            }

                            String hint = args.getString("inputHint", getString(R.string.default_input_hint));
                            if (hint != null && !hint.isEmpty()) {
                                binding.input.setHint(hint);
                            }

                            // An absent input type falls back to plain text.
                            int inputType = args.getInt("inputType", InputType.TYPE_CLASS_TEXT);
                            binding.input.setInputType(inputType);
                            // Masking is applied when either the text or the number password
                            // variation (or the web password one) is set. Other variations share
                            // their bits, so the whole variation is compared.
                            int variation = inputType & (InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION);
                            if (variation == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                                    || variation == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD)
                                    || variation == (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD)) {
                                binding.input.setTransformationMethod(PasswordTransformationMethod.getInstance());
                            }

                            ArrayList<InputFilter> filters = new ArrayList<>();
                            // -1, which is also the default for an absent key, means no length
                            // limit. Any other value, even 0, adds a LengthFilter.
                            int maxLength = args.getInt("maxLength", -1);
                            if (maxLength != -1) {
                                filters.add(new InputFilter.LengthFilter(maxLength));
                            }
                            // getBoolean defaults to false, so the ASCII filter is added only when
                            // asked for.
                            if (args.getBoolean("asciiOnly")) {
                                filters.add(new AsciiInputFilter());
                            }
                            int numFilters = filters.size();
                            // With no filters, the field keeps the ones the layout gave it.
                            if (numFilters > 0) {
                                binding.input.setFilters(filters.toArray(new InputFilter[numFilters]));
                            }

                            String initialText = args.getString("defaultInput", null);
                            if (initialText != null && !initialText.isEmpty()) {
                                // The cursor goes after the initial text, so typing appends to it.
                                binding.input.setText(initialText);
                                binding.input.setSelection(initialText.length());
                            }
                        }

                        binding.button.setOnClickListener(new ClickHandler(0, this));

                        InputMethodManager inputMethodManager = (InputMethodManager) inflater.getContext().getSystemService("input_method");
                        if (inputMethodManager != null) {
                            // Posts a TaskRunnable with code 8 and the input method manager on the
                            // field, to run 100 ms later.
                            binding.input.postDelayed(new TaskRunnable(this, 8, inputMethodManager), 100);
                        }

                        return binding.root;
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
                // The window takes 90% of the screen width, rounded down; for example, a display
                // 1440 px wide gives 1296 px. The height follows the content.
                int width = getResources().getDisplayMetrics().widthPixels * 90 / 100;
                window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // The result reaches the listener before the superclass finishes dismissing. A dialog
        // closed without OK reports the last stored text, which is null if OK was never pressed.
        if (listener != null) {
            listener.onResult(inputText);
        }
        super.onDismiss(dialog);
    }
}
