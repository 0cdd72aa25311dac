/*
 * Applies one batch of toolbar changes to MainActivity: an optional title taken from an error
 * message, the icon, enabled state and title of the first options-menu item, and, when asked,
 * stopping the refresh spinner.
 */
package app.devicecontrol;

import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;

import com.meltavex.au.MainActivity;

import util.ViewUtils;

public final class MenuUpdateAction implements Runnable {
    public final MainActivity mainActivity;
    public final String mqttErrorMessage;
    public final int labelResId;
    public final int iconResId;
    public final int menuResId;
    public final boolean visible;
    public final int titleResId;
    public final boolean stopRefreshing;

    public MenuUpdateAction(MainActivity mainActivity, String mqttErrorMessage, int labelResId, int iconResId, int menuResId, boolean visible, int titleResId, boolean stopRefreshing) {
        this.mainActivity = mainActivity;
        this.mqttErrorMessage = mqttErrorMessage;
        this.labelResId = labelResId;
        this.iconResId = iconResId;
        this.menuResId = menuResId;
        this.visible = visible;
        this.titleResId = titleResId;
        this.stopRefreshing = stopRefreshing;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = this.mainActivity;
        String mqttErrorMessage = this.mqttErrorMessage;
        // A null or empty message leaves the title as it is.
        if (mqttErrorMessage != null && !mqttErrorMessage.isEmpty()) {
            ViewUtils.setMenuTitle(this.labelResId, mainActivity, mqttErrorMessage);
        }
        Menu toolbarMenu = mainActivity.optionsMenu;
        // The menu may not exist yet; with no menu or no items the item update is skipped, but the
        // spinner step still runs.
        if (toolbarMenu != null && toolbarMenu.size() > 0) {
            MenuItem menuItem = mainActivity.optionsMenu.getItem(0);
            if (menuItem != null) {
                Drawable drawable = ViewUtils.loadMenuIcon(mainActivity, this.iconResId, this.menuResId);
                // All three item changes depend on the icon loading, so a missing drawable leaves
                // the item unchanged.
                if (drawable != null) {
                    menuItem.setIcon(drawable);
                    // visible sets whether the item is enabled, not whether it is shown.
                    menuItem.setEnabled(this.visible);
                    menuItem.setTitle(this.titleResId);
                }
            }
        }
        if (this.stopRefreshing) {
            mainActivity.swipeRefresh.setRefreshing(false);
        }
    }
}
