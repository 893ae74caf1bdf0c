package unnamed;

import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Provides web settings of type {@code T}.
 */
public interface WebSettingsProvider<T extends WebSettings>
{
    /**
     * <p>Attaches a web view</p>
     *
     * @param webView web view
     * @return provider
     */
    public WebSettingsProvider attachWebView(final WebView webView);

    /**
     * <p>Returns the web settings</p>
     *
     * @return web settings
     */
    public T getSettings();
}
