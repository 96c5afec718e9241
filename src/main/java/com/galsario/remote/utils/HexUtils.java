/*
 * Gathers small network helpers: whether the active network is connected, four hex conversion
 * methods that all hand off to HexUtils2, and a list of addresses from interfaces that are up and
 * not loopback.
 */
package com.galsario.remote.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hex strings of addresses, and the device's network state.
 */
public final class HexUtils {

    private static final Logger LOG = LoggerFactory.getLogger("ST-Utils");

    private HexUtils() {
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager, no active network, or a network that exists but is not
        // connected all give false.
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    public static byte[] hexToBytes(String hex) throws Exception {
        return HexUtils2.hexToBytes(hex);
    }

    public static String toHex(byte[] data) {
        return HexUtils2.toHex(data);
    }

    /**
     * fromHexString calls the same HexUtils2 method as hexToBytes, and toHexString the same one as
     * toHex, so either name gives the same result.
     */
    public static byte[] fromHexString(String hex) throws Exception {
        return HexUtils2.hexToBytes(hex);
    }

    public static String toHexString(byte[] data) {
        return HexUtils2.toHex(data);
    }

    /**
     * The addresses of all network interfaces that are up.
     */
    public static List<InetAddress> getInetAddresses() {
        List<InetAddress> addresses = new ArrayList<>();
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (ni.isUp() && !ni.isLoopback()) {
                    addresses.addAll(Collections.list(ni.getInetAddresses()));
                }
            }
        } catch (SocketException | NullPointerException e) {
            // Collections.list throws NullPointerException when getNetworkInterfaces returns null.
            // Either failure is logged, and the addresses gathered so far are returned, possibly
            // as an empty list.
            LOG.warn("interfaces:\n", e);
        }
        return addresses;
    }
}
