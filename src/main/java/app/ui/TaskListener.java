package app.ui;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Completion listener for the About screen's app-update query (kind 0). A successful result is
 * handed to TaskRunnable kind 13, which shows the update notice when an update is available.
 */
public final class TaskListener implements OnCompleteListener {
    public final int kind;
    public final AboutFragment fragment;

    public TaskListener(int kind, AboutFragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void onComplete(Task task) {
        if (task.isSuccessful()) {
            new TaskRunnable(new TaggedWrapper(kind, fragment), 13, task).run();
        }
    }
}
