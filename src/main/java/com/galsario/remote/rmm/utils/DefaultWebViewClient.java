/*
 * Checks every request the web view makes. UriUtils.getResource returns a non-zero id only for its
 * own resource addresses; those are answered from the app's raw resources, with the MIME type and
 * encoding taken from the address's query. All other requests get the default handling.
 */
package com.galsario.remote.rmm.utils;

import android.content.res.Resources;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A WebViewClient that also serves the app's raw resources under the addresses UriUtils builds.
 */
public class DefaultWebViewClient extends WebViewClient {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Main");

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();
        int resource = UriUtils.getResource(uri);
        // 0 covers other hosts, other paths and ids that are not numbers.
        if (resource == 0) {
            return super.shouldInterceptRequest(view, request);
        }
        try {
            // A query parameter the address lacks is passed to the response as null.
            return new WebResourceResponse(uri.getQueryParameter(UriUtils.PARAM_MIME_TYPE),
                    uri.getQueryParameter(UriUtils.PARAM_ENCODING),
                    view.getContext().getResources().openRawResource(resource));
        } catch (Resources.NotFoundException e) {
            LOG.warn("no resource for {}", uri);
            // A null answer lets the web view load the address itself, as with any address not
            // served here.
            return null;
        }
    }
}
