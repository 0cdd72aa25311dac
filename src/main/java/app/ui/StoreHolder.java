package app.ui;

import android.content.Context;

import app.devicecontrol.ReclaimDbHelper;

/**
 * Shared holder of the app's settings store and the context it was opened with.
 */
public final class StoreHolder {
    public static StoreHolder instance;
    public final Object settingsStore;
    public final Object context;

    public StoreHolder(Context context) {
        this.context = context;
        this.settingsStore = ReclaimDbHelper.getInstance(context);
    }
}
