/*
 * Builds short hex keys by hashing strings with ObjectUtils.hash and printing the int in hex; the
 * secret-based key can also fold in a host and port.
 */
package com.galsario.remote.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.URL;

import web.UrlUtils;

public class ChecksumUtils {
    public static String checksumHex(boolean includeHost, @NonNull String secret, @Nullable String host) {
        if (includeHost) {
            return Integer.toHexString(ObjectUtils.hash(secret,
                    hostAndPort(host)));
        }

        return Integer.toHexString(ObjectUtils.hash(secret));
    }

    /**
     * A short hex key for the three values together, e.g. server, user name and region.
     */
    public static String checksumHex(@Nullable String first, @Nullable String second, @Nullable String third) {
        return Integer.toHexString(ObjectUtils.hash(first, second, third));
    }

    private static String hostAndPort(String host) {
        URL url = UrlUtils.toUrl(host);
        // A URL with no explicit port reports -1, so the scheme's default port stands in: an https
        // address without a port becomes host:443.
        int port = url.getPort() == -1 ? url.getDefaultPort() : url.getPort();
        return url.getHost() + ":" + port;
    }
}
