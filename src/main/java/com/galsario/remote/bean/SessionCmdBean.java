/*
 * Carries one session command: a plugin id, a message type, two int parameters and a fixed 52-byte
 * extra buffer. getKey packs the plugin id, message type and wparam into an 8-byte array and
 * returns it as hex, so commands with the same three values share one key. setRes keeps res at
 * exactly 52 bytes by copying into a new array.
 */
package com.galsario.remote.bean;

import androidx.annotation.Keep;

import com.galsario.remote.utils.HexUtils2;

import java.io.Serializable;
import java.util.Locale;

public class SessionCmdBean implements Serializable {
    final static long SERIAL_VERSION = 1L;
    /**
     * The fixed length of res: longer input is cut and shorter input is zero-padded.
     */
    private final static int RES_SIZE =52;
    @Keep
    private short pluginId;
    @Keep
    private short msgType;
    @Keep
    private int wparam;
    @Keep
    private int lparam;
    @Keep
    private byte[] res = null;

    /**
     * The three pieces are copied into the 8-byte key one after another, each starting at the
     * offset where the last ended. lparam and res are not part of the key. HexUtils2 decides the
     * byte order and the hex text.
     */
    public static String buildHexKey(final short plugin,final short msgType,final int wparam) {
        byte[] key = new byte[8];
        int offset = 0;
        byte[] pluginBytes = HexUtils2.shortToBytes(plugin);
        for (int i = 0; i < pluginBytes.length; i++) {
            key[offset + i] = pluginBytes[i];
        }

        offset += pluginBytes.length;

        byte[] msgTypeBytes = HexUtils2.shortToBytes(msgType);
        for (int i = 0; i < msgTypeBytes.length; i++) {
            key[offset + i] = msgTypeBytes[i];
        }

        offset += msgTypeBytes.length;

        byte[] wparamBytes = HexUtils2.intToBytes(wparam);
        for (int i = 0; i < wparamBytes.length; i++) {
            key[offset + i] = wparamBytes[i];
        }

        return HexUtils2.toHex(key);
    }

    public String getKey(){
        return buildHexKey(pluginId,msgType,wparam);
    }


    public int getLparam() {
        return lparam;
    }

    /**
     * The short is widened to int with its sign kept, so a stored (short) -1 comes back as -1.
     */
    public int getMsgType() {
        return msgType;
    }

    public int getPluginId() {
        return pluginId;
    }

    public byte[] getRes() {
        return res;
    }

    public int getWparam() {
        return wparam;
    }

    public SessionCmdBean setLparam(int lparam) {
        this.lparam = lparam;
        return this;
    }

    public SessionCmdBean setMsgType(short msgType) {
        this.msgType = msgType;
        return this;
    }

    public SessionCmdBean setPluginId(short pluginId) {
        this.pluginId = pluginId;
        return this;
    }

    /**
     * Always allocates a new 52-byte array, so later changes to the caller's array do not reach
     * this bean. For example, 10 input bytes fill bytes 0–9 and leave 10–51 zero, while 60 input
     * bytes keep only the first 52. A null argument throws NullPointerException at res.length.
     */
    public SessionCmdBean setRes(byte[] res) {
        // max 52 byte;
        this.res = new byte[RES_SIZE];
        // copy
        System.arraycopy(res, 0, this.res, 0, res.length >RES_SIZE ?RES_SIZE: res.length);
        return this;
    }

    public SessionCmdBean setWparam(int wparam) {
        this.wparam = wparam;
        return this;
    }

    /**
     * Prints res as 0x followed by two hex digits per byte; after setRes that is always 104
     * digits. If res was never set, the null access throws, is caught, and "0x00" is printed.
     */
    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        StringBuffer resHex = new StringBuffer();

        resHex.append("0x");
        try {
            for (int i = 0; i < res.length; i++) {
                resHex.append(String.format(Locale.US, "%02X", res[i]));
            }
        } catch (Exception e) {
            resHex.append("00");
        }

        buf.append(" pluginId:" + pluginId);
        buf.append(" msgType:" + msgType);
        buf.append(" wparam:" + wparam);
        buf.append(" lparam:" + lparam);
        buf.append(" res:" + resHex.toString());
        return buf.toString();
    }
}
