/*
 * Carries one block of session data: a plugin id, a message type, hotspot coordinates, a size and
 * raw bytes. getKey packs the plugin id and message type into an 8-byte array and returns it as
 * hex, so blocks for the same plugin and message share one key. hotspotx, hotspoty and datasize
 * are read-only in this class.
 */
package com.galsario.remote.bean;

import androidx.annotation.Keep;

import com.galsario.remote.utils.HexUtils2;

import java.io.Serializable;
import java.util.Locale;

public class SessionDataBean implements Serializable {
    static final long SERIAL_VERSION = 1L;
    @Keep
    private int pluginId;
    @Keep
    private int msgType;
    @Keep
    private int hotspotx;
    @Keep
    private int hotspoty;
    @Keep
    private int datasize;
    @Keep
    private byte[] data;

    /**
     * Both values are ints written one after another. So unlike SessionCmdBean's key, the message
     * type fills the second half and no wparam is included.
     */
    public static String buildKey(int plugin, int msgType) {
        byte[] key = new byte[8];
        int offset = 0;
        byte[] pluginBytes = HexUtils2.intToBytes(plugin);
        for (int i = 0; i < pluginBytes.length; i++) {
            key[offset + i] = pluginBytes[i];
        }

        offset += pluginBytes.length;

        byte[] msgTypeBytes = HexUtils2.intToBytes(msgType);
        for (int i = 0; i < msgTypeBytes.length; i++) {
            key[offset + i] = msgTypeBytes[i];
        }

        return HexUtils2.toHex(key);
    }

    public byte[] getData() {
        return data;
    }

    public int getDatasize() {
        return datasize;
    }

    public String getKey() {
        return buildKey(pluginId, msgType);
    }

    public int getHotspotx() {
        return hotspotx;
    }

    public int getHotspoty() {
        return hotspoty;
    }

    public int getMsgType() {
        return msgType;
    }

    public int getPluginId() {
        return pluginId;
    }

    /**
     * Stores the caller's array itself, not a copy, and datasize is not updated to match it.
     */
    public void setData(byte[] data) {
        this.data = data;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public void setPluginId(int pluginId) {
        this.pluginId = pluginId;
    }

    /**
     * The data bytes print as 0x followed by two hex digits each. A null data field throws inside
     * the loop, which is caught, and "0x00" is printed.
     */
    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        StringBuffer dataHex = new StringBuffer();

        dataHex.append("0x");
        try {
            for (int i = 0; i < data.length; i++) {
                dataHex.append(String.format(Locale.US, "%02X", data[i]));
            }
        } catch (Exception e) {
            dataHex.append("00");
        }

        buf.append(" pluginId:" + pluginId);
        buf.append(" msgType:" + msgType);
        buf.append(" hotspotx:" + hotspotx);
        buf.append(" hotspoty:" + hotspoty);
        buf.append(" datasize:" + datasize);
        buf.append(" data:" + dataHex.toString());

        return buf.toString();
    }
}
