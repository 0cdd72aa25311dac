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
    public final void onPageFinished(WebView webView, String str) {
        super.onPageFinished(webView, str);
        WebViewActivity webViewActivity = this.activity;
        // If the progress bar is already hidden when a page finishes, the URL is loaded again.
        // Otherwise the finish only hides the bar.
        if (((ProgressBar) webViewActivity.binding.progressBar).getVisibility() != View.VISIBLE) {
            webView.loadUrl(str);
        } else {
            ((ProgressBar) webViewActivity.binding.progressBar).setVisibility(View.GONE);
        }
    }

    @Override // android.webkit.WebViewClient
    public final void onPageStarted(WebView webView, String str, Bitmap bitmap) {
        super.onPageStarted(webView, str, bitmap);
        ((ProgressBar) this.activity.binding.progressBar).setVisibility(View.VISIBLE);
    }

    @Override // android.webkit.WebViewClient
    public final boolean shouldOverrideUrlLoading(WebView webView, String str) {
        // Every navigation is loaded in this same WebView and reported as handled, so links never
        // open in another app.
        webView.loadUrl(str);
        return true;
    }
}
