/*
 * Handles a dialog button press in one of two ways, chosen by kind and reading state from the
 * owning SamplesFragment. Kind 0 starts a PingTask on the owner with fixed request values, the
 * owner's serial and a title string. Any other kind dismisses the dialog and opens the owner's
 * message dialog with that title plus the owner's code and notes.
 */
package app.ui;

import android.content.DialogInterface;

import com.meltavex.au.R;

public final class DialogClickHandler implements DialogInterface.OnClickListener {

    /**
     * 0 selects the ping branch; every other value selects the dismiss-and-show branch.
     */
    public final int kind;
    public final SamplesFragment owner;

    public DialogClickHandler(SamplesFragment samplesFragment, int kind) {
        this.kind = kind;
        this.owner = samplesFragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SamplesFragment owner = this.owner;
        switch (kind) {
            case 0:
            {
                // Looked up from the owner so it resolves against the fragment's resources; it is
                // passed as the task's first argument.
                final String id = owner.getString(
                    R.string.notice_device_ping);

                // Run the task with the fixed request values
                new PingTask(owner).execute(id,
                    65280,
                    154,
                    owner.serial,
                    60,
                    2
                );
                break;
            }
            default:
                // The current dialog is dismissed before the owner shows its message dialog.
                dialog.dismiss();

                final String title = owner.getString(
                    R.string.notice_device_ping);
                owner.showMessageDialog(title, owner.code, owner.notes);
                break;
        }
    }

}
