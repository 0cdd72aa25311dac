/*
 * Holds the Wi-Fi provisioning screen's views: a scroll view root, a confirm button, a password
 * field, two image buttons, a details layout, a segmented button group and three text views, all
 * passed to the constructor and kept as final fields.
 */
package databinding;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.widget.NestedScrollView;

import com.addisonelliott.segmentedbutton.SegmentedButtonGroup;

/**
 * Views of the Wi-Fi provisioning screen (layout activity_esptouch).
 */
public final class EsptouchBinding {
    public final NestedScrollView root;
    public final AppCompatButton confirmButton;
    /**
     * The entered text lives in the view; this class keeps no copy of it.
     */
    public final AppCompatEditText passwordEdit;
    public final AppCompatImageButton detailsToggle;
    public final AppCompatImageButton passwordToggle;
    public final LinearLayoutCompat detailsPanel;
    public final SegmentedButtonGroup modeGroup;
    public final AppCompatTextView ssidText;
    public final AppCompatTextView detailsText;
    public final AppCompatTextView statusText;

    /**
     * Each argument is stored as given without checks; the two image buttons and three text views
     * share types, so the compiler does not catch them passed out of order.
     */
    public EsptouchBinding(NestedScrollView root, AppCompatButton confirmButton, AppCompatEditText passwordEdit,
                           AppCompatImageButton detailsToggle, AppCompatImageButton passwordToggle,
                           LinearLayoutCompat detailsPanel, SegmentedButtonGroup modeGroup,
                           AppCompatTextView ssidText, AppCompatTextView detailsText, AppCompatTextView statusText) {
        this.root = root;
        this.confirmButton = confirmButton;
        this.passwordEdit = passwordEdit;
        this.detailsToggle = detailsToggle;
        this.passwordToggle = passwordToggle;
        this.detailsPanel = detailsPanel;
        this.modeGroup = modeGroup;
        this.ssidText = ssidText;
        this.detailsText = detailsText;
        this.statusText = statusText;
    }
}
