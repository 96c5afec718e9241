package com.galsario.remote.rmm.utils;

import android.net.Uri;

/**
 * Addresses under which a web view loads one of the app's raw resources:
 * https://appassets.androidplatform.net/res/&lt;id&gt;?mimeType=..&amp;encoding=.. (a host WebView
 * reserves for app content). DefaultWebViewClient answers them from the resources.
 */
public final class UriUtils {
    static final String RESOURCE_HOST = "appassets.androidplatform.net";
    static final String RESOURCE_PATH = "res";
    static final String PARAM_MIME_TYPE = "mimeType";
    static final String PARAM_ENCODING = "encoding";

    private UriUtils() {
    }

    /**
     * The resource an address built here names, or 0 for any other address.
     */
    static int getResource(Uri uri) {
        if (uri == null || !RESOURCE_HOST.equals(uri.getHost()) || uri.getPathSegments().size() != 2
                || !RESOURCE_PATH.equals(uri.getPathSegments().get(0))) {
            return 0;
        }
        try {
            return Integer.parseInt(uri.getPathSegments().get(1));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static class UriBuilder {
        private int resource;
        private String mimeType;
        private String encoding;

        public UriBuilder setResource(int resource) {
            this.resource = resource;
            return this;
        }

        public UriBuilder setMimeType(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        public UriBuilder setEncoding(String encoding) {
            this.encoding = encoding;
            return this;
        }

        public Uri build() {
            Uri.Builder builder = new Uri.Builder().scheme("https").authority(RESOURCE_HOST)
                    .appendPath(RESOURCE_PATH).appendPath(String.valueOf(resource));
            if (mimeType != null) {
                builder.appendQueryParameter(PARAM_MIME_TYPE, mimeType);
            }
            if (encoding != null) {
                builder.appendQueryParameter(PARAM_ENCODING, encoding);
            }
            return builder.build();
        }
    }
}
