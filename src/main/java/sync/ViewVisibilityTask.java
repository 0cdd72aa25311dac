package sync;

import animation.EndAction;

import java.util.ArrayList;

import widget.ViewHolder;

/**
 * The mode set by the constructor decides how each callback reads target and counter. Mode 0 casts
 * target to CloudLogger and mode 1 casts it to ViewHolder, so the constructor used must match.
 */
public final class ViewVisibilityTask extends android.support.v4.media.session.a_2 {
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

    public ViewVisibilityTask(ViewHolder target, int targetVisibility) {
        this.mode = 1;
        this.target = target;
        // In mode 1 counter holds the visibility value later passed to setVisibility. It is not a
        // count.
        this.counter = targetVisibility;
        this.running = false;
    }

    @Override
    public final void a() {
        switch (this.mode) {
            case 0:
                // Counts callbacks across the whole group. With three items, the third call
                // finishes the group. The reset below lets the next start() count from zero again.
                int endActionCount = ++this.counter;
                CloudLogger family = (CloudLogger) this.target;
                ArrayList<Object> familyProcessors = (ArrayList) family.items;
                if (endActionCount == familyProcessors.size()) {
                    final EndAction endAction = (EndAction) family.endAction;
                    if (endAction != null) {
                        endAction.a();
                    }
                    this.counter = 0;
                    this.running = false;
                    family.animating = false;
                }
                return;
            default:
                // Once b() has set running, the stored visibility is never applied.
                if (!this.running) {
                    ((ViewHolder) this.target).view.setVisibility(this.counter);
                }
                return;
        }
    }

    @Override
    public final void b() {
        switch (this.mode) {
            case 0:
                return;
            case 1:
                this.running = true;
                return;
        }
    }

    @Override
    public final void c() {
        switch (this.mode) {
            case 0:
                // Ensures endAction.c() runs once per round. a() clears running only after the
                // last item reports.
                if (!this.running) {
                    this.running = true;
                    EndAction endAction = (EndAction) ((CloudLogger) this.target).endAction;
                    if (endAction != null) {
                        endAction.c();
                    }
                }
                return;
            default:
                ((ViewHolder) this.target).view.setVisibility(0);
                return;
        }
    }
}
