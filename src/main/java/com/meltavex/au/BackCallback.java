package com.meltavex.au;

import androidx.activity.OnBackPressedCallback;

/**
 * Back returns to the previous screen of the main activity's screen history, and leaves the app
 * when there is none.
 */
public final class BackCallback extends OnBackPressedCallback {
    public final MainActivity activity;

    public BackCallback(MainActivity activity) {
        super(true);
        this.activity = activity;
    }

    @Override
    public void handleOnBackPressed() {
        activity.popScreenTitle(true);
        // selectScreen shows the previous screen and adds its title to the history again.
        String previous = activity.popScreenTitle(true);
        if (previous == null) activity.finish();
        else activity.selectScreen(activity.menuIdForTitle(previous));
    }
}
