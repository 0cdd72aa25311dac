/*
 * Keeps the QR scan screen's views together: each field is final and is set once by the
 * constructor from its argument, with no checks.
 */
package bindings;

import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

/**
 * Views of the QR scan screen (layout activity_scan_qr_code).
 */
public final class LayoutBinding {
    public final FrameLayout root;
    public final FrameLayout scannerFrame;
    public final LinearLayout tipLayout;
    public final SwitchCompat tipSwitch;
    public final Toolbar toolbar;
    public final AppCompatTextView tipText;

    /**
     * The three text-less containers differ in type, but scannerFrame and root are both
     * FrameLayout, so swapping those two arguments compiles and binds the wrong frame.
     */
    public LayoutBinding(FrameLayout root, FrameLayout scannerFrame, LinearLayout tipLayout,
                         SwitchCompat tipSwitch, Toolbar toolbar, AppCompatTextView tipText) {
        this.root = root;
        this.scannerFrame = scannerFrame;
        this.tipLayout = tipLayout;
        this.tipSwitch = tipSwitch;
        this.toolbar = toolbar;
        this.tipText = tipText;
    }
}
