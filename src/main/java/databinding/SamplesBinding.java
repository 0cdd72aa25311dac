/*
 * Holds the device information screen's views: a scroll view root, two buttons, an image view, two
 * linear layouts and five text views, passed to the constructor and kept as final fields.
 */
package databinding;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.widget.NestedScrollView;

/**
 * Views of the device information screen (layout samples) that SamplesFragment uses.
 */
public final class SamplesBinding {
    public final NestedScrollView root;
    public final AppCompatButton load;
    public final AppCompatButton info;
    public final AppCompatImageView status;
    public final LinearLayoutCompat pending;
    public final LinearLayoutCompat buttons;
    public final AppCompatTextView model;
    public final AppCompatTextView build;
    public final AppCompatTextView version;
    public final AppCompatTextView aboutStatus;
    public final AppCompatTextView serial;

    /**
     * Stored as given without checks; with five text view parameters of one type, a call that
     * swaps two of them still compiles, so keep this order.
     */
    public SamplesBinding(NestedScrollView root, AppCompatButton load, AppCompatButton info, AppCompatImageView status,
                          LinearLayoutCompat pending, LinearLayoutCompat buttons, AppCompatTextView model,
                          AppCompatTextView build, AppCompatTextView version, AppCompatTextView aboutStatus,
                          AppCompatTextView serial) {
        this.root = root;
        this.load = load;
        this.info = info;
        this.status = status;
        this.pending = pending;
        this.buttons = buttons;
        this.model = model;
        this.build = build;
        this.version = version;
        this.aboutStatus = aboutStatus;
        this.serial = serial;
    }
}
