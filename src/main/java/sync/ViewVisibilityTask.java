package sync;

import android.view.View;
import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.core.view.ViewPropertyAnimatorListenerAdapter;

import java.util.ArrayList;

import androidx.appcompat.widget.ToolbarWidgetWrapper;

/**
 * The mode set by the constructor decides how each callback reads target and counter. Mode 0 casts
 * target to CloudLogger and mode 1 casts it to ToolbarWidgetWrapper, so the constructor used must match.
 */
public final class ViewVisibilityTask extends ViewPropertyAnimatorListenerAdapter {
    // Mode 0 tracks the animations of a CloudLogger; mode 1 sets the
    // visibility of a view once its animation has ended.
    public final int mode;
    public final Object target;
    public boolean running;
    public int counter;

    public ViewVisibilityTask(CloudLogger target) {
        this.mode = 0;
        this.target = target;
        this.running = false;
        this.counter = 0;
    }

    public ViewVisibilityTask(ToolbarWidgetWrapper target, int targetVisibility) {
        this.mode = 1;
        this.target = target;
        // In mode 1 counter holds the visibility value later passed to setVisibility. It is not a
        // count.
        this.counter = targetVisibility;
        this.running = false;
    }

    @Override
    public final void onAnimationEnd(View view) {
        switch (this.mode) {
            case 0:
                // Counts callbacks across the whole group. With three items, the third call
                // finishes the group. The reset below lets the next start() count from zero again.
                int endActionCount = ++this.counter;
                CloudLogger group = (CloudLogger) this.target;
                ArrayList<Object> animators = (ArrayList) group.items;
                if (endActionCount == animators.size()) {
                    final ViewPropertyAnimatorListener endAction = (ViewPropertyAnimatorListener) group.endAction;
                    if (endAction != null) {
                        endAction.onAnimationEnd(view);
                    }
                    this.counter = 0;
                    this.running = false;
                    group.animating = false;
                }
                return;
            default:
                // Once onAnimationCancel() has set running, the stored visibility is never applied.
                if (!this.running) {
                    ((ToolbarWidgetWrapper) this.target).getViewGroup().setVisibility(this.counter);
                }
                return;
        }
    }

    @Override
    public final void onAnimationCancel(View view) {
        switch (this.mode) {
            case 0:
                return;
            case 1:
                this.running = true;
                return;
        }
    }

    @Override
    public final void onAnimationStart(View view) {
        switch (this.mode) {
            case 0:
                // Ensures endAction.onAnimationStart() runs once per round. onAnimationEnd() clears running only after the
                // last item reports.
                if (!this.running) {
                    this.running = true;
                    ViewPropertyAnimatorListener endAction = (ViewPropertyAnimatorListener) ((CloudLogger) this.target).endAction;
                    if (endAction != null) {
                        endAction.onAnimationStart(view);
                    }
                }
                return;
            default:
                ((ToolbarWidgetWrapper) this.target).getViewGroup().setVisibility(View.VISIBLE);
                return;
        }
    }
}
