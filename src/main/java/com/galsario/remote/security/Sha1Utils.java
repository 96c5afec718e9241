package com.galsario.remote.security;

import com.galsario.remote.utils.HexUtils2;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 digests: raw bytes for what is sent to the remote side (passwords, personal codes), hex
 * text for names.
 */
public final class Sha1Utils {
    private Sha1Utils() {
    }

    public static byte[] sha1(byte[] data) throws NoSuchAlgorithmException {
        return MessageDigest.getInstance("SHA-1").digest(data);
    }

    public static byte[] digest(byte[] data) throws NoSuchAlgorithmException {
        return sha1(data);
    }

    public static String hash(byte[] data) throws NoSuchAlgorithmException {
        return HexUtils2.toHex(sha1(data));
    }
}
