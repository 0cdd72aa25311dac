package holders;

import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * Views of the web page screen (layout activity_web_view).
 */
public final class WebLayoutHolder {
    public ProgressBar progressBar;
    public WebView webView;
}
