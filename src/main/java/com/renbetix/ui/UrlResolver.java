package com.renbetix.ui;

import android.net.Uri;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Follows the HTTP redirects of a URL to where they end. It does network I/O, so it must not run
 * on the UI thread.
 */
public class UrlResolver {
    private static final int MAX_REDIRECTS = 10;
    private final String url;

    public UrlResolver(String url) {
        this.url = url;
    }

    /**
     * Returns the first URL that answers without a redirect, or the first Location that is not
     * http(s), such as market://. Relative locations resolve against the current URL. Any error,
     * and a chain longer than MAX_REDIRECTS, gives null.
     */
    public String resolve() {
        try {
            URL current = new URL(url);
            // i runs from 0 to MAX_REDIRECTS inclusive, so there are at most 11 requests: the
            // first plus 10 redirects.
            for (int i = 0; i <= MAX_REDIRECTS; i++) {
                HttpURLConnection connection = (HttpURLConnection) current.openConnection();
                // The loop follows redirects itself, so each Location can be checked for a
                // non-http scheme.
                connection.setInstanceFollowRedirects(false);
                int code;
                String location;
                try {
                    code = connection.getResponseCode();
                    location = connection.getHeaderField("Location");
                } finally {
                    // Runs in finally, so a failing getResponseCode still disconnects.
                    connection.disconnect();
                }
                // A 3xx without a Location header ends the chain at the current URL.
                if (code < 300 || code > 399 || location == null) {
                    return current.toString();
                }
                // A relative location has no scheme, so it goes on to be resolved against current
                // below.
                String scheme = Uri.parse(location).getScheme();
                if (scheme != null && !"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                    return location;
                }
                current = new URL(current, location);
            }
            Logger.debug("Too many redirects: " + url);
        } catch (Exception ex) {
            Logger.debug("Could not resolve " + url, ex);
        }
        return null;
    }
}
