package com.galsario.remote.wol;

/**
 * Where a magic packet goes: the host (empty for the local broadcast), the MAC address it wakes and
 * the UDP port.
 */
public class WolTarget {
    final String ip;
    final byte[] mac;
    final int port;

    /**
     * Throws when the MAC address is not six bytes, since no magic packet can be made without it.
     */
    public WolTarget(String ip, byte[] mac, int port) throws IllegalArgumentException {
        if (mac == null || mac.length != 6) {
            throw new IllegalArgumentException("MAC address should be 6 bytes");
        }
        this.ip = ip == null ? "" : ip;
        this.mac = mac.clone();
        this.port = port;
    }
}
