package com.galsario.remote.wol;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stands in for the native wake-on-LAN sender (WakeOnLanHelperJni of the native core). It sends
 * the magic packet in plain Java: one UDP datagram of 102 bytes, six 0xFF bytes and then the MAC
 * address sixteen times.
 */
public class WakeOnLanHelperJni {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Wakeup");
    /** The discard port, where a magic packet goes when no port is known. */
    private static final int DEFAULT_PORT = 9;

    /**
     * An empty host sends to the local broadcast address.
     */
    public void sendPacket(String host, byte[] mac, int port) {
        byte[] packet = new byte[6 + 16 * mac.length];
        for (int i = 0; i < 6; i++) {
            packet[i] = (byte) 0xFF;
        }
        for (int i = 6; i < packet.length; i += mac.length) {
            System.arraycopy(mac, 0, packet, i, mac.length);
        }
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setBroadcast(true);
            InetAddress address = host == null || host.isEmpty()
                    ? InetAddress.getByName("255.255.255.255") : InetAddress.getByName(host);
            socket.send(new DatagramPacket(packet, packet.length, address, port > 0 ? port : DEFAULT_PORT));
            LOG.trace("magic packet sent to {}:{}", address.getHostAddress(), port);
        } catch (IOException e) {
            LOG.warn("magic packet to {}:{} not sent: {}", host, port, e.toString());
        }
    }
}
