/*
 * Holds a host and port as a pair with value equality, so two keys built from the same host string
 * and port compare equal and can serve as the same hash map key.
 */
package com.galsario.remote.bean;

import com.galsario.remote.utils.ObjectUtils;

public class HostPortKey {
    private final String host;
    private final int port;

    public HostPortKey(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        HostPortKey that = (HostPortKey) o;
        return port == that.port &&
                ObjectUtils.nullSafeEquals(host, that.host);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so keys that are equal always hash
        // alike.
        return ObjectUtils.hash(host, port);
    }
}
