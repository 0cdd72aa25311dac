package app.ui;

import android.app.Activity;

/**
 * Task for {@link DeviceSettingsFragment}: kind 0 passes the text to
 * {@code generateQrCode}, any other kind sets it as the activity title.
 */
public final class TitleUpdater implements Runnable {

    public final int kind;

    public final DeviceSettingsFragment host;

    public final String text;

    public TitleUpdater(final DeviceSettingsFragment host, final String text, final int kind) {
        this.kind = kind;
        this.host = host;
        this.text = text;
    }

    /**
     * Kind 0 passes text unchanged. The other kind does nothing while host.activity is null.
     */
    @Override
    public final void run() {
        final DeviceSettingsFragment host = this.host;
        final String text = TitleUpdater.this.text;
        switch (TitleUpdater.this.kind) {
            case 0:
                host.generateQrCode(text);
                break;
            default:
                final Activity activity = host.activity;
                if (activity != null) {
                    activity.setTitle(text);
                }
                break;
        }
    }
}
