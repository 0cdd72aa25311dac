/*
 * Builds an about screen with contact, help, forum, privacy and terms entries. onCreateView
 * inflates the layout, resolves every required child view into an AboutBinding and throws if one
 * is missing. When the host is MainActivity, onViewCreated fills the screen: it builds help and
 * forum addresses from two values stored in the "reclaimv2" preferences, reads privacy and terms
 * addresses from resources, and lets bindLink show each row only when it has both text and an
 * address. Clicks from the contact button and every bound row go to the single onClick, which
 * reads the URL fields set earlier. The binding and activity fields are cleared in onDestroyView
 * and onDetach, so later callbacks must check them.
 */
package app.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.viewbinding.ViewBindings;

import app.devicecontrol.LogTags;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;

import com.meltavex.au.MainActivity;
import com.meltavex.au.R;
import com.meltavex.au.WebViewActivity;

import databinding.AboutBinding;

import util.ViewUtils;

public class AboutFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onCreateView and cleared in onDestroyView; onViewCreated and onClick return early
     * while it is null.
     */
    public AboutBinding binding = null;

    /**
     * Host set in onAttach and cleared in onDetach; bindLink and openWebPage use it as their
     * context.
     */
    public AppCompatActivity activity = null;

    /**
     * Set in onViewCreated only when the stored help value differs from the default and passes
     * isWebUrl; otherwise it keeps its previous value, null on a new instance, and the help row
     * stays hidden.
     */
    public String helpUrl = null;

    /**
     * Forum address, built by the same rule as helpUrl from a different preference key.
     */
    public String supportUrl = null;

    /**
     * Read from a string resource; a value of "/" is turned into null so the privacy row is
     * hidden.
     */
    public String privacyUrl = null;

    /**
     * Same rule as privacyUrl, using the terms resource.
     */
    public String termsUrl = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that is not an AppCompatActivity fails here with ClassCastException at attach time.
        activity = (AppCompatActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        View view = inflater.inflate(R.layout.about, container, false);
        // Id of the first required view that could not be found
        int missingId = R.id.action_support;
        // Each lookup sets missingId before it runs, so a null result exits the chain with that id
        // in hand. The view at R.id.text_rate_app is only checked for presence and is not kept in the
        // binding.
        AppCompatButton contactEmail = (AppCompatButton) ViewBindings.findChildViewById(view, R.id.action_support);
        if (contactEmail != null) {
            missingId = R.id.privacy_policy_layout;
            LinearLayoutCompat privacyPolicyLayout = (LinearLayoutCompat) ViewBindings.findChildViewById(view, R.id.privacy_policy_layout);
            if (privacyPolicyLayout != null) {
                missingId = R.id.text_app_update;
                AppCompatTextView appUpdate = (AppCompatTextView) ViewBindings.findChildViewById(view, R.id.text_app_update);
                if (appUpdate != null) {
                    missingId = R.id.text_app_version;
                    AppCompatTextView appVersion = (AppCompatTextView) ViewBindings.findChildViewById(view, R.id.text_app_version);
                    if (appVersion != null) {
                        missingId = R.id.text_privacy_policy;
                        AppCompatTextView privacyPolicy = (AppCompatTextView) ViewBindings.findChildViewById(view, R.id.text_privacy_policy);
                        if (privacyPolicy != null) {
                            missingId = R.id.text_rate_app;
                            if ((AppCompatTextView) ViewBindings.findChildViewById(view, R.id.text_rate_app) != null) {
                                missingId = R.id.text_support_help;
                                AppCompatTextView supportHelp = (AppCompatTextView) ViewBindings.findChildViewById(view, R.id.text_support_help);
                                if (supportHelp != null) {
                                    missingId = R.id.text_support_forum;
                                    AppCompatTextView supportForum = (AppCompatTextView) ViewBindings.findChildViewById(view, R.id.text_support_forum);
                                    if (supportForum != null) {
                                        missingId = R.id.text_terms_conditions;
                                        AppCompatTextView termsAndConditions =
                                            (AppCompatTextView) ViewBindings.findChildViewById(view, R.id.text_terms_conditions);
                                        if (termsAndConditions != null) {
                                            // The inflated root must itself be a NestedScrollView
                                            // or this cast fails. Only the contact button gets its
                                            // listener here; the link rows get theirs from
                                            // bindLink.
                                            binding = new AboutBinding((NestedScrollView) view, contactEmail,
                                                privacyPolicyLayout, appUpdate, appVersion, privacyPolicy, supportHelp,
                                                supportForum, termsAndConditions);
                                            contactEmail.setOnClickListener(this);
                                            return binding.root;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached as soon as any lookup returns null. For example, if text_app_version is absent,
        // missingId was set to that id just before its lookup, so the message names that resource.
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the reference lets the view hierarchy be released while the fragment instance
        // lives on; onClick then ignores clicks.
        binding = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // With any other host, no setup runs and every view keeps its layout defaults.
        if (!(activity instanceof MainActivity) || binding == null) {
            return;
        }

        // This local narrows the field to MainActivity and shadows it for the rest of the method.
        MainActivity activity = (MainActivity) this.activity;
        activity.hideStatusText();

        binding.appVersion.setText("1.3.1");

        // Tint mail icon to primary color
        int tintColor = ContextCompat.getColor(activity, R.color.colorPrimary);
        ViewUtils.tintView(binding.contactEmail, R.drawable.ic_mail_24dp, tintColor);

        SharedPreferences prefs = activity.getSharedPreferences(
            "reclaimv2", Context.MODE_PRIVATE);

        if (prefs != null) {
            // A stored value equal to this marker means no address is configured for that key.
            final String defaultValue = getString(R.string.prefs_default_value);

            // Build the help link from the stored value, unless it is the default value
            String appName = prefs.getString(getString(R.string.prefs_support_app_key), "");
            // On a match, helpUrl is left unchanged rather than reset.
            if (appName.equals(defaultValue)) {
                int logLevel = LogTags.level;
            } else {
                if (android.support.v4.media.session.Helpers.isWebUrl(appName)) {
                    // Help and forum links share format R.string.fmt_support_url and differ only in the stored
                    // value passed in.
                    helpUrl = getString(R.string.fmt_support_url, appName);
                }
            }

            // Build the forum link the same way
            appName = prefs.getString(getString(R.string.prefs_forum_app_key), "");
            if (appName.equals(defaultValue)) {
                int logLevel = LogTags.level;
            } else {
                if (android.support.v4.media.session.Helpers.isWebUrl(appName)) {
                    supportUrl = getString(R.string.fmt_support_url, appName);
                }
            }
        }

        // [START] User terms & conditions, privacy policy
        privacyUrl = getString(R.string.url_privacy_policy);
        // "/" acts as the resource's way of saying no address.
        if (privacyUrl.equals("/")) {
            privacyUrl = null;
        }

        termsUrl = getString(R.string.url_terms);
        if (termsUrl.equals("/")) {
            termsUrl = null;
        }
        // [END] User terms & conditions, privacy policy

        int privacyVisibility = View.GONE;
        if (bindLink(binding.supportHelp, getString(R.string.text_support_help), helpUrl, R.drawable.ic_support_24dp)) {
            privacyVisibility = View.VISIBLE;
        }
        if (bindLink(binding.supportForum, getString(R.string.text_support_forum), supportUrl, R.drawable.ic_support_24dp)) {
            privacyVisibility = View.VISIBLE;
        }

        if (bindLink(binding.privacyPolicy, getString(R.string.text_privacy_policy),
            privacyUrl, R.drawable.ic_privacy_policy_24dp)) {

            privacyVisibility = View.VISIBLE;
        }
        if (bindLink(binding.termsAndConditions, getString(R.string.text_terms_conditions),
            termsUrl, R.drawable.ic_terms_conditions_24dp)) {

            privacyVisibility = View.VISIBLE;
        }

        binding.privacyPolicyLayout.setVisibility(privacyVisibility);

        // Register a listener on the task returned for the activity
        Task<AppUpdateInfo> task = AppUpdateManagerFactory.create(activity).getAppUpdateInfo();
        TaskListener listener = new TaskListener(0, this);
        task.addOnCompleteListener(listener);
    }

    /**
     * Opens an address inside the app's WebViewActivity, using the link text as the title. Any
     * exception raised while building or starting the intent is caught, so a failed launch leaves
     * the screen unchanged.
     */
    public final void openWebPage(String title, String address) {
        try {
            Intent intent = new Intent(activity, WebViewActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("url", address);
            startActivity(intent);
        } catch (Exception ex) {
            int logLevel = LogTags.level;
        }
    }

    /**
     * Returns true only when both the text and the address are non-empty. In that case it adds an
     * optional tinted start icon, underlines the whole text and routes clicks to onClick. When the
     * text is null or empty, the row's visibility is not touched and false is returned. Example:
     * text "Help" with a null address makes the row GONE and returns false.
     */
    public final boolean bindLink(TextView linkView, String linkText, String linkAddress, int iconId) {

        boolean isChecked = false;

        if (!(linkText == null || linkText.isEmpty())) {
            if (linkAddress != null && !linkAddress.isEmpty()) {
                isChecked = true;

                // An iconId of 0 means the row has no icon.
                if (iconId != 0) {
                    Drawable iconImg = ViewUtils.getTintedDrawable(activity, iconId, R.color.icon_tint);
                    linkView.setCompoundDrawablesWithIntrinsicBounds(iconImg, null, null, null);
                }

                SpannableString linkString = new SpannableString(linkText);
                // The span covers the full text, from 0 to its length, so the whole label is
                // underlined.
                linkString.setSpan(new UnderlineSpan(), 0, linkString.length(), 0);
                linkView.setText(linkString);
                linkView.setOnClickListener(this);
            }

            linkView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        }

        return isChecked;
    }

    @Override
    public void onClick(View view) {
        if (binding == null) {
            return;
        }
        // Opens the app's store listing for this package, first through the market URL format and,
        // if no activity handles it, through the web URL format.
        if (view == binding.contactEmail) {
            String packageName = activity.getPackageName();
            try {
                Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(
                    R.string.fmt_market_url, packageName)));
                startActivity(marketIntent);
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(
                    Intent.ACTION_VIEW, Uri.parse(getString(R.string.fmt_play_url, packageName))
                ));
            }
        } else if (view instanceof AppCompatTextView) {
            // The visible label becomes the WebViewActivity title for the help and forum rows.
            String linkText = ((AppCompatTextView) view).getText().toString();
            String linkAddress;
            Intent intent;
            // Help and forum fall through to openWebPage. Privacy and terms open through an
            // ACTION_VIEW handler outside the app and return early.
            if (view == binding.supportHelp) {
                linkAddress = helpUrl;
            } else if (view == binding.supportForum) {
                linkAddress = supportUrl;
            } else if (view == binding.privacyPolicy) {
                linkAddress = privacyUrl;
                // If building the intent from the address throws, the click ends with nothing
                // started.
                try {
                    intent = new Intent(
                        Intent.ACTION_VIEW, Uri.parse(linkAddress));
                } catch (Exception ex) {
                    int logLevel = LogTags.level;
                    return;
                }
                try {
                    startActivity(intent);
                } catch (Exception ex) {
                    int logLevel = LogTags.level;
                }
                return;
            } else if (view == binding.termsAndConditions) {
                linkAddress = termsUrl;
                try {
                    intent = new Intent(
                        Intent.ACTION_VIEW, Uri.parse(linkAddress));
                } catch (Exception ex) {
                    int logLevel = LogTags.level;
                    return;
                }
                try {
                    startActivity(intent);
                } catch (Exception ex) {
                    int logLevel = LogTags.level;
                }
                return;
            } else {
                // Other text views that reach this listener are ignored.
                return;
            }

            openWebPage(linkText, linkAddress);
        }
    }
}
