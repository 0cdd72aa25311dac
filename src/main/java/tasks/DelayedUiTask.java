package tasks;

import com.meltavex.au.MainActivity;

/**
 * Runs after a screen change: leaves the bottom navigation unchecked for a screen outside it, or
 * checks the item of the shown screen.
 */
public final class DelayedUiTask implements Runnable {
    public final MainActivity activity;
    public final boolean outsideNavigation;

    /** kind is the caller's task number (1: navigation state). */
    public DelayedUiTask(MainActivity activity, boolean outsideNavigation, int kind) {
        this.activity = activity;
        this.outsideNavigation = outsideNavigation;
    }

    @Override
    public void run() {
        activity.bottomNav.getMenu().setGroupCheckable(0, !outsideNavigation, true);
        if (!outsideNavigation) activity.updateNavigation();
    }
}
