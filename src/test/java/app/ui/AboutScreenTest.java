/*
 * Opens the about screen from MainActivity's menu and reads its fragment from the container. It
 * checks the version text, which links are visible and the intent each link starts. The help
 * intent is then used to start WebViewActivity, whose title, loaded URL and JavaScript setting are
 * checked. Its client's page callbacks are called directly to toggle the progress bar.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import com.meltavex.au.MainActivity;
import com.meltavex.au.R;
import com.meltavex.au.WebViewActivity;

import app.devicecontrol.WebViewProgressClient;
import testsupport.AppTest;

/** The about screen (J13) from MainActivity's options menu, and the help page it opens. */
@RunWith(RobolectricTestRunner.class)
public class AboutScreenTest extends AppTest {

    @Test
    public void aboutShowsTheVersionAndOpensItsLinks() {
        MainActivity activity = startApp();
        shadowOf(activity).clickMenuItem(R.id.about);
        // The fragment change from the menu click runs through the main looper, so the looper is
        // idled before the container is read.
        ShadowLooper.idleMainLooper();
        AboutFragment about = (AboutFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals("1.3.1", about.binding.appVersion.getText().toString());
        assertEquals(View.VISIBLE, about.binding.privacyPolicyLayout.getVisibility());
        assertEquals(View.VISIBLE, about.binding.privacyPolicy.getVisibility());
        assertEquals(View.VISIBLE, about.binding.termsAndConditions.getVisibility());
        assertEquals(View.VISIBLE, about.binding.supportForum.getVisibility());

        // rate: the store page of this app
        about.binding.contactEmail.performClick();
        // getNextStartedActivity takes intents off the queue in start order, so each one is read
        // right after the click that started it.
        assertEquals("market://details?id=" + activity.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());
        // privacy policy: the browser
        about.binding.privacyPolicy.performClick();
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(activity.getString(R.string.url_privacy_policy), privacy.getDataString());

        // help: the in-app web page, titled with the link's text
        about.binding.supportHelp.performClick();
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), help.getComponent().getClassName());
        assertEquals(activity.getString(R.string.url_support_default), help.getStringExtra("url"));
        // Started with the captured intent, so the page receives the same url extra the about
        // screen put in it.
        WebViewActivity page = start(WebViewActivity.class, help).get();
        assertEquals(activity.getString(R.string.text_support_help), page.getTitle().toString());
        WebView web = page.binding.webView;
        assertEquals(activity.getString(R.string.url_support_default), shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        // the bar shows while the page loads
        WebViewProgressClient client = (WebViewProgressClient) shadowOf(web).getWebViewClient();
        // The client's callbacks are called directly, so the bar's visibility is checked without a
        // real page load.
        client.onPageStarted(web, help.getStringExtra("url"), null);
        assertEquals(View.VISIBLE, page.binding.progressBar.getVisibility());
        client.onPageFinished(web, help.getStringExtra("url"));
        assertEquals(View.GONE, page.binding.progressBar.getVisibility());
    }
}
