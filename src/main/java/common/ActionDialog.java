package common;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;

/**
 * Asks before an action: a title with its icon, an explanation with its icon, and the action
 * button, plus an optional cancel button. The buttons report their codes to actionListener.
 */
public final class ActionDialog extends DialogFragment {

    /** Receives the code of the button pressed. */
    public interface ActionListener {
        void onAction(int code);
    }

    public ActionListener actionListener;

    /**
     * actionCode goes to the listener from the action button, cancelCode from the cancel button,
     * which is shown only when cancelText is not null.
     */
    public static ActionDialog newInstance(String title, int titleIcon, String message, int messageIcon, String actionText,
                                           int actionCode, int cancelCode, String cancelText, boolean cancelable) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putInt("titleIcon", titleIcon);
        args.putString("message", message);
        args.putInt("messageIcon", messageIcon);
        args.putString("actionText", actionText);
        args.putInt("actionCode", actionCode);
        args.putInt("cancelCode", cancelCode);
        args.putString("cancelText", cancelText);
        ActionDialog dialog = new ActionDialog();
        dialog.setArguments(args);
        dialog.setCancelable(cancelable);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        TextView messageView = new AppCompatTextView(requireContext());
        int padding = Math.round(24 * getResources().getDisplayMetrics().density);
        messageView.setPadding(padding, padding / 2, padding, 0);
        messageView.setCompoundDrawablePadding(padding / 2);
        messageView.setText(args.getString("message"));
        messageView.setCompoundDrawablesWithIntrinsicBounds(args.getInt("messageIcon"), 0, 0, 0);
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setIcon(args.getInt("titleIcon"));
        builder.setTitle(args.getString("title"));
        builder.setView(messageView);
        builder.setPositiveButton(args.getString("actionText"), (dialog, which) -> report(args.getInt("actionCode")));
        if (args.getString("cancelText") != null) {
            builder.setNegativeButton(args.getString("cancelText"), (dialog, which) -> report(args.getInt("cancelCode")));
        }
        return builder.create();
    }

    private void report(int code) {
        if (this.actionListener != null) {
            this.actionListener.onAction(code);
        }
    }
}
