package com.renbetix.ui;

import android.content.Context;
import android.webkit.WebView;

/**
 * Web view with common applications settings
 *
 */
public class PromoWebView extends WebView {

    /**
     * Constructor overload which takes a webview client, but no URL or HTML string. This client must be passed in constructor
     * to allow it to be used in all events that occure during webview dom creation.
     *
     * @param context Activity that needs this webview
     * @param client  webview client to be installed
     */
    public PromoWebView(Context context, PromoWebViewClient client) {
        this(context, null, null, client);
    }

    /**
     * Special overload that allow pass webview content (URL or HTML) and a webview client to setup web view
     * AFTER ALL OTHER SETTING was initialized. This overload is needed to allow data rendering withot triggering callbacks which may depend on other settings.
     * In normal case use <code>loadUrl()</code> or <code>loadData()</code> method.
     *
     * @param context Activity that needs this webview
     * @param url     URL to be loaded
     * @param html    HTML to be rendered
     * @param client  webview client to be installed
     */
    public PromoWebView(Context context, String url, String html, PromoWebViewClient client) {
        super(context);
        setScrollContainer(false);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        // Settings are applied before the client is installed and content is loaded, so callbacks
        // fired during the first load see the final configuration.
        getSettings().setAppCacheEnabled(false);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setLoadsImagesAutomatically(true);
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        getSettings().setSaveFormData(false);
        getSettings().setSavePassword(false);


        if (client != null) {
            setWebViewClient(client);
        }
        // HTML takes precedence over the URL, and an empty string counts as no HTML. With neither
        // given, nothing is loaded.
        if (html != null && !html.equals("")) {
            loadData(html, "text/html; charset=UTF-8", "utf-8");
        } else {
            if (url != null) {
                loadUrl(url);
            }
        }
    }

    @Override
    public void loadData(String data, String mimeType, String encoding) {
        // Every loadData call goes through escaping, including calls from outside this class.
        // Content that is already percent-encoded is therefore encoded twice.
        super.loadData(escapeHtml(data), mimeType, encoding);
    }

    // percent-encodes the characters that would break a data URL
    private String escapeHtml(String os) {
        StringBuilder sb = new StringBuilder(os.length() + 100);
        for (int i = 0; i < os.length(); i++) {
            // For example, "50% #1" becomes "50%25 %231".
            char ch = os.charAt(i);
            switch (ch) {
                case '%':
                    sb.append("%25");
                    break;
                case '#':
                    sb.append("%23");
                    break;
                case '\'':
                    sb.append("%27");
                    break;
                default:
                    sb.append(ch);
            }
        }
        return sb.toString();
    }
}
