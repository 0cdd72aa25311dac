/*
 * Runs one of two deferred steps for a SystemListFragment, chosen by an int fixed at construction.
 * Kind 0 reloads the fragment. Any other kind hides the host's progress bar when the host is a
 * MainActivity, then updates the fragment's view.
 */
package app.ui;

import androidx.appcompat.app.AppCompatActivity;
import com.meltavex.au.MainActivity;

public final class DelayedAction implements Runnable {
    public final int kind;
    public final SystemListFragment owner;

    public DelayedAction(SystemListFragment fragment, int i) {
        this.kind = i;
        this.owner = fragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                this.owner.reload();
                return;
            // Every kind other than 0 lands here. The progress bar is hidden only for a
            // MainActivity host, but updateView() runs for any host.
            default:
                SystemListFragment fragment = this.owner;
                AppCompatActivity hostActivity = fragment.host;
                if (hostActivity instanceof MainActivity) {
                    ((MainActivity) hostActivity).hideProgressBar();
                }
                fragment.updateView();
                return;
        }
    }
}
