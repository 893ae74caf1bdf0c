/*
 * Builds a WebView inside a given parent through a fluent chain whose order matters. create needs
 * the parent and the indicator flag set first, and ready, load and goBack act on the WebView that
 * create made. One agent manages one view.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * A web page inside a screen. Built as with(activity).setParent(container, params)
 * .defaultIndicator().create().ready().load(url); pages and their links open in the same view.
 */
public class WebAgent {
    public final Activity activity;
    public ViewGroup parent;
    public ViewGroup.LayoutParams layoutParams;
    public boolean showIndicator;
    public ProgressBar indicator;
    public WebView webView;

    public WebAgent(Activity activity) {
        this.activity = activity;
    }

    public static WebAgent with(Activity activity) {
        return new WebAgent(activity);
    }

    public WebAgent setParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
        this.parent = parent;
        this.layoutParams = layoutParams;
        return this;
    }

    /**
     * A thin progress line above the page while it loads.
     */
    public WebAgent defaultIndicator() {
        showIndicator = true;
        return this;
    }

    public WebAgent create() {
        // Without setParent first, parent is null and addView throws.
        webView = new WebView(activity);
        if (showIndicator) {
            indicator = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
            indicator.setMax(100);
            // The bar is added before the page, so in a vertical parent it sits above it, full
            // width and 2 dp high.
            parent.addView(indicator, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    DensityUtils.dp2px(activity, 2)));
        }
        parent.addView(webView, layoutParams);
        // A plain WebViewClient keeps links inside this view instead of handing them to a browser
        // app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress runs from 0 to 100: the bar shows while below 100 and hides at 100, so
                // it reappears whenever progress drops below 100 again.
                if (indicator != null) {
                    indicator.setProgress(newProgress);
                    indicator.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
                }
            }
        });
        return this;
    }

    public WebAgent ready() {
        // ready and load use webView directly, so calling them before create throws
        // NullPointerException.
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        return this;
    }

    public WebAgent load(String url) {
        webView.loadUrl(url);
        return this;
    }

    /**
     * Goes one page back in the web history. False when there is no earlier page.
     */
    public boolean goBack() {
        // Checking for null lets this be called before create; it then gives false.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }
}
