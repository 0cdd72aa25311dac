/*
 * Holds the about screen's views as final fields: a scroll view root, one button, one linear
 * layout and six text views, all passed in by the constructor.
 */
package databinding;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.widget.NestedScrollView;

/**
 * Views of the about screen (layout about). spinner is the update notice, hidden until the Play
 * Store reports an update.
 */
public final class AboutBinding {
    public final NestedScrollView root;
    public final AppCompatButton contactEmail;
    public final LinearLayoutCompat privacyPolicyLayout;
    public final AppCompatTextView spinner;
    public final AppCompatTextView appVersion;
    public final AppCompatTextView privacyPolicy;
    public final AppCompatTextView supportHelp;
    public final AppCompatTextView supportForum;
    public final AppCompatTextView termsAndConditions;

    /**
     * Each argument is stored as given, with no null or type checks; several parameters share the
     * AppCompatTextView type, so swapping two of them in a call compiles but binds the wrong view.
     */
    public AboutBinding(NestedScrollView root, AppCompatButton contactEmail, LinearLayoutCompat privacyPolicyLayout,
                        AppCompatTextView spinner, AppCompatTextView appVersion, AppCompatTextView privacyPolicy,
                        AppCompatTextView supportHelp, AppCompatTextView supportForum,
                        AppCompatTextView termsAndConditions) {
        this.root = root;
        this.contactEmail = contactEmail;
        this.privacyPolicyLayout = privacyPolicyLayout;
        this.spinner = spinner;
        this.appVersion = appVersion;
        this.privacyPolicy = privacyPolicy;
        this.supportHelp = supportHelp;
        this.supportForum = supportForum;
        this.termsAndConditions = termsAndConditions;
    }
}
