/*
 * Keeps all navigation inside one WebView and links the activity's progress bar to page loads. A
 * page start shows the bar, a page finish hides it, and link clicks are loaded in the same view.
 */
package app.devicecontrol;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.meltavex.au.WebViewActivity;

public final class WebViewProgressClient extends WebViewClient {
    public final WebViewActivity activity;

    public WebViewProgressClient(WebViewActivity webViewActivity) {
        this.activity = webViewActivity;
    }

    @Override // android.webkit.WebViewClient
    public final void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        WebViewActivity webViewActivity = this.activity;
        // A finish that arrives while the bar is already hidden reloads the URL. That reload's
        // onPageStarted shows the bar again, so its own finish hides it instead of reloading.
        if (((ProgressBar) webViewActivity.binding.progressBar).getVisibility() != View.VISIBLE) {
            webView.loadUrl(url);
        } else {
            ((ProgressBar) webViewActivity.binding.progressBar).setVisibility(View.GONE);
        }
    }

    @Override // android.webkit.WebViewClient
    public final void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        super.onPageStarted(webView, url, bitmap);
        ((ProgressBar) this.activity.binding.progressBar).setVisibility(View.VISIBLE);
    }

    @Override // android.webkit.WebViewClient
    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // Returning true after loading the URL here stops the system from handing the link to
        // another app.
        webView.loadUrl(url);
        return true;
    }
}
