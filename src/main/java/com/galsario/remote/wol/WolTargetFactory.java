/*
 * Copies a LAN server's stored IP, MAC and port into a target, and rejects any server whose
 * session type is not 0.
 */
package com.galsario.remote.wol;

import androidx.annotation.Nullable;

import com.galsario.remote.bean.ServerInfo;

/**
 * A helper to transform {@link ServerInfo} to {@link WolTarget}
 */
public class WolTargetFactory {
    public static WolTarget create(@Nullable ServerInfo server) throws IllegalArgumentException {
        if (server == null) throw new IllegalArgumentException("Server should not be null");

        final String ip = server.getIp();
        final byte[] mac = server.getMacAddr();
        final int port = server.getPort();
        // 0 is the LAN network type
        if (server.getSessionTypeValue() != 0) {
            throw new IllegalArgumentException("Target network type should be NET_LAN");
        }

        return new WolTarget(ip, mac, port);
    }
}
