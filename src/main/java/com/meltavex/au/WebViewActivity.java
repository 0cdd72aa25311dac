/*
 * Shows a web page in a WebView with a progress bar, taking its address and title from the intent
 * extras "url" and "title". onCreate requires both views in the layout, sets the status bar colour
 * and the up arrow, and loads the page only when Helpers.isWebUrl accepts the URL, with JavaScript
 * and zoom turned on. Every menu item, the up arrow included, is routed to the back dispatcher.
 */
package com.meltavex.au;

import util.ViewUtils;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.support.v4.media.session.Helpers;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewbinding.ViewBindings;

import app.devicecontrol.LogTags;
import app.devicecontrol.WebViewProgressClient;

import holders.WebLayoutHolder;

public class WebViewActivity extends AppCompatActivity {

    public WebLayoutHolder binding = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view = getLayoutInflater().inflate(R.layout.activity_web_view, null, false);
        // missingId tracks the lookup in progress, so the exception at the end names the view that
        // was not found.
        int missingId = R.id.progress_bar;
        ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(view, R.id.progress_bar);
        if (progressBar != null) {
            missingId = R.id.web_view;
            WebView webView = (WebView) ViewBindings.findChildViewById(view, R.id.web_view);
            if (webView != null) {
                RelativeLayout root = (RelativeLayout) view;
                WebLayoutHolder holder = new WebLayoutHolder();
                holder.progressBar = progressBar;
                holder.webView = webView;
                binding = holder;
                setContentView(root);

                int color = ContextCompat.getColor(this, R.color.primary_dark_3);
                ViewUtils.setStatusBarColor(getWindow(), color, false);

                ActionBar actionBar = getSupportActionBar();
                if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);

                try {
                    Intent intent = getIntent();

                    if (intent != null) {
                        String title = intent.getStringExtra("title");
                        // A missing or empty title keeps the activity's current title.
                        if (title != null && !title.isEmpty()) setTitle(title);

                        String url = intent.getStringExtra("url");
                        // The client and settings are applied only when Helpers.isWebUrl accepts the URL;
                        // otherwise nothing is loaded and the view stays empty.
                        if (Helpers.isWebUrl(url)) {
                            // WebViewProgressClient is given this activity; it is set before
                            // loadUrl so it sees the whole page load.
                            binding.webView.setWebViewClient(new WebViewProgressClient(this));

                            WebSettings webSettings = binding.webView.getSettings();
                            // Built-in zoom with the display controls off allows pinch zoom
                            // without the on-screen zoom buttons.
                            webSettings.setSupportZoom(true);
                            webSettings.setBuiltInZoomControls(true);
                            webSettings.setDisplayZoomControls(false);
                            webSettings.setJavaScriptEnabled(true);

                            binding.webView.setBackgroundColor(getResources().getColor(R.color.background));
                            binding.webView.loadUrl(url);
                        }
                    }

                } catch (Exception ex) {
                    // Any exception while reading the extras or setting up the view is swallowed,
                    // leaving the screen in whatever state it had reached.
                    int logLevel = LogTags.level;
                }
                return;
            }
        }
        String resName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resName));
    }

    @Override
    public final AssetManager getAssets() {
        // Returns the AssetManager of getResources(), so assets follow the Resources this activity
        // reports.
        return getResources().getAssets();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        getOnBackPressedDispatcher().onBackPressed();
        return true;
    }
}
