/*
 * Holds the mutable description of one remote computer: its addresses and ports, relay and QUIC
 * endpoints, sign-in fields, category, capability set and the resolution to request. Setters
 * return the bean so calls can be chained. The yes/no queries combine three inputs: capability
 * bits from features, permission bits read from versionCode as an IntBitMask, and category tests
 * passed to CategoryUtils. The constructor starts with port 6783 and the server-native resolution.
 * ResolutionBuilder turns a resolution mode into a width and height, and applyBuilder stores that
 * size. setConnMode also refreshes the stored isRdp copy.
 */
package com.galsario.remote.bean;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.fulong.Capability;
import com.galsario.remote.IntBitMask;
import com.galsario.remote.utils.CategoryUtils;
import com.galsario.remote.utils.HexUtils;
import com.galsario.remote.utils.ObjectUtils;
import com.galsario.remote.utils.ServerTypeUtils;
import com.galsario.remote.utils.StringUtils;
import com.galsario.remote.utils.view.DisplaySizeProvider;

import java.io.Serializable;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import validation.IpFormatValidator;

public class ServerBean implements Serializable, Cloneable {

    /**
     * Static, so it is not part of the serialized state of each bean.
     */
    private final static Logger mainLogger = LoggerFactory.getLogger("ST-Main");

    @Keep
    private String macAddr;
    @Keep
    private String macName;
    @Keep
    private String macIP;
    public String deviceId;
    @Keep
    private String macUid;
    @Keep
    public int macServerType = 65535;
    @Keep
    private boolean macOnline = false;
    /**
     * The constructor and resetDefaults both put this back to DEFAULT_PORT.
     */
    @Keep
    private int macPort;
    @Keep
    private byte[] macAuthKey;
    @Keep
    private String macRelayKey;
    @Keep
    private byte[] macPersonalCode;
    @Keep
    private byte[] macProbeKey;
    @Keep
    private int macWorkType;

    /**
     * Starts at 1. isSpecialSession tests for 3, isRdpMode for 4 and isWebMode for 5. Change it
     * only through setConnMode so isRdp stays in step.
     */
    private int connMode = 1;

    private byte[] ticket;

    @Keep
    private String macOsPwd;
    @Keep
    private String macOsAcct;
    @Keep
    private String macOsDomain;
    @Keep
    private String macOsNewPwd;

    /**
     * Stays -1 until setMacNetDevType runs.
     */
    @Keep
    private int macNetDevType = -1;
    @Keep
    private byte[] macHWAddr;
    @Keep
    private int macForceAuth;

    private String hostname;

    private String alias;
    private String gatewayAddr;

    @Keep
    private String quicAddr;
    @Keep
    private int quicPort;

    @Keep
    private String relayWssUri;

    private String kind;

    private Integer priority;

    @Keep
    private ProxyInfo relayProxy;

    private String rdpAddress;
    /**
     * A bit set tested with fixed masks. For example, flags 24 (8 + 16) makes both hasRelayFlag
     * and hasHostFlag true, and flags 0 makes both false.
     */
    private long flags;
    private String relayCode;
    private String shareToken;
    private Long masterSessionId;
    private String accessCode;
    private String shareCode;
    private String typeName;
    private int category;
    /**
     * Read by hasPermission as a permission bit mask. While it is null, every permission check
     * answers false.
     */
    private Integer versionCode;
    private String note;
    /**
     * While it is null, hasFeatureBit answers false for every bit, so each feature query is false.
     */
    private Capability features;
    /**
     * A stored copy of isRdpMode(). It is false at first because connMode starts at 1, and only
     * setConnMode refreshes it.
     */
    @Keep
    private boolean isRdp;
    private boolean autoConnect;
    private List<String> tags;
    /**
     * When null, getServerId falls back to macUid.
     */
    private String serverId;

    public List<String> getTags() {
        return tags;
    }

    public ServerBean setTags(List<String> tags) {
        this.tags = tags;
        return this;
    }

    /**
     * Needs both capability bit 24 and permission 2. It is false when either features or
     * versionCode is null.
     */
    public boolean hasCloudAccess() {
        return hasFeatureBit(24) && hasPermission(2);
    }

    public boolean supportsClipboard() {
        return hasFeatureBit(83);
    }

    public String getRdpAddress() {
        return rdpAddress;
    }

    /**
     * Even with bit 23 and permission 1, a private-category server is never reported as directly
     * connectable.
     */
    public boolean isDirectConnectable() {
        return hasFeatureBit(23) && hasPermission(1) && !isPrivateCategory();
    }

    public boolean supportsRemoteWake() {
        return hasFeatureBit(67);
    }

    public boolean isFileTransferAllowed() {
        return hasFeatureBit(28) && hasPermission(3);
    }

    public ServerBean setQuicAddr(String quicAddr) {
        this.quicAddr = quicAddr;
        return this;
    }

    public byte[] getMacPersonalCode() {
        return macPersonalCode;
    }

    /**
     * Tests only the bit with value 8; the other bits in flags do not matter here.
     */
    public boolean hasRelayFlag() {
        return ((flags & 8L) == 8L);
    }

    public ServerBean setQuicPort(int quicPort) {
        this.quicPort = quicPort;
        return this;
    }

    public boolean hasHostFlag() {
        return ((flags & 16L) == 16L);
    }

    public int getMacPort() {
        return macPort;
    }

    public ServerBean setGatewayAddr(String gatewayAddr) {
        this.gatewayAddr = gatewayAddr;
        return this;
    }

    public String getMacRelayKey() {
        return macRelayKey;
    }

    public ServerBean setRelayProxy(ProxyInfo relayProxy) {
        this.relayProxy = relayProxy;
        return this;
    }

    public String getTypeName() {
        return typeName;
    }

    public boolean isWebMode() {
        return connMode == 5;
    }

    public ServerBean setRelayWssUri(String relayWssUri) {
        this.relayWssUri = relayWssUri;
        return this;
    }

    /**
     * Looks the mode up from typeName, which applyResolutionMode or setTypeName sets.
     */
    public ResolutionTypes.Resolution getResolutionMode() {
        return ResolutionTypes.Resolution.fromLabel(typeName);
    }

    /**
     * Only the stored width and height change; typeName keeps its old label. A client-native
     * builder needs setContext first, so resolveSize can read the display.
     */
    public void applyBuilder(@NonNull ResolutionBuilder builder) {
        applyResolution(builder.resolveSize());
    }

    public ServerBean setRelayCode(String relayCode) {
        this.relayCode = relayCode;
        return this;
    }

    public int getMacServerType() {
        return macServerType;
    }

    public ServerBean setVersionCode(Integer versionCode) {
        this.versionCode = versionCode;
        return this;
    }

    public ServerBean setPriority(Integer priority) {
        this.priority = priority;
        return this;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public ServerBean setTicket(byte[] ticket) {
        this.ticket = ticket;
        return this;
    }

    public String getMacUid() {
        return macUid;
    }

    public ServerBean setAccessCode(String accessCode) {
        this.accessCode = accessCode;
        return this;
    }

    public ServerBean setNote(String note) {
        this.note = note;
        return this;
    }

    public ServerBean setCategory(int category) {
        this.category = category;
        return this;
    }

    public int getMacWorkType() {
        return macWorkType;
    }

    public String getMacOsNewPwd() {
        return macOsNewPwd;
    }

    public ServerBean setAlias(String alias) {
        this.alias = alias;
        return this;
    }

    public ServerBean setHostname(String hostname) {
        this.hostname = hostname;
        return this;
    }

    public String getQuicAddr() {
        return quicAddr;
    }

    public int getQuicPort() {
        return quicPort;
    }

    public ServerBean setShareCode(String shareCode) {
        this.shareCode = shareCode;
        return this;
    }

    public ServerBean setAutoConnect(boolean autoConnect) {
        this.autoConnect = autoConnect;
        return this;
    }

    /**
     * isRdp is recomputed on every call so the stored copy matches the new mode. For example,
     * setConnMode(4) sets it true, and a later setConnMode(1) clears it.
     */
    public ServerBean setConnMode(int connMode) {
        this.connMode = connMode;
        isRdp = isRdpMode();

        return this;
    }

    public String getGatewayAddr() {
        return gatewayAddr;
    }

    public ServerBean setMacAddr(String macAddr) {
        this.macAddr = macAddr;
        return this;
    }

    /**
     * Builds a one-line debug form using the identity hash code, because hashCode is not
     * overridden here. The relay WSS URI appears only when set. The OS password fields are left
     * out.
     */
    public String describe() {
        StringBuffer buf = new StringBuffer();
        buf.append("<");
        buf.append(Integer.toHexString(this.hashCode()));
        buf.append(" name:[" + macName + "]");
        buf.append(" addr:" + macAddr);
        buf.append(" IP:" + macIP);
        if (relayWssUri != null) {
            buf.append(" RelayWss:" + relayWssUri);
        }
        buf.append(" Port:" + macPort);
        buf.append(" Kind:" + kind);
        // The relay key itself is never printed: a set key shows as "xxx", and a null or empty one
        // shows as nothing.
        buf.append(" relayKey:" + (StringUtils.isEmpty(macRelayKey) ? "" : "xxx"));
        buf.append(" serverType:" + macServerType);
        buf.append(" type:" + connTypeName(this.getMacWorkType()));
        buf.append(" kind:" + kind);
        buf.append(" online:" + Boolean.toString(macOnline));
        buf.append(" category:" + category);
        buf.append(" OsAcct:" + macOsAcct);
        buf.append(" rdpAddress:" + rdpAddress);
        buf.append(">");
        return buf.toString();
    }

    /**
     * Shared by the constructor and resetDefaults so both use the same port.
     */
    private static final int DEFAULT_PORT = 6783;

    /**
     * applyResolutionMode fills typeName, width and height from the server-native constant, so a
     * new bean always has a resolution.
     */
    public ServerBean() {
        macPort = DEFAULT_PORT;
        applyResolutionMode(ResolutionTypes.Resolution.RESOLUTION_SERVER_NATIVE);
    }

    /**
     * Maps the work-type codes used by describe: 1 gives DIRECT, 2 gives RELAY, and every other
     * value gives UNKNOWN. The lint suppression covers the switch not listing every case.
     */
    @SuppressLint("SwitchIntDef")
    public static String connTypeName(int type) {
        switch (type) {
            case 1:
                return "DIRECT";
            case 2:
                return "RELAY";
        }
        return "UNKNOWN";
    }

    public ProxyInfo getRelayProxy() {
        return relayProxy;
    }

    /**
     * The token the cloud's service token gives for the computer (the secret its session is
     * opened with).
     */
    public String getShareToken() {
        return shareToken;
    }

    public ServerBean setShareToken(String shareToken) {
        this.shareToken = shareToken;
        return this;
    }

    /** Permission 4 of the access permission mask: chat with the computer. */
    public boolean hasChatPermission() {
        return hasPermission(4);
    }

    /** The computer's streamer uses the AR SDK (feature bit 38). */
    public boolean isUsingArSdk() {
        return hasFeatureBit(38);
    }

    /** A support (SOS) session, reached by an SOS code. */
    public boolean isSupportSession() {
        return category == 10;
    }

    /** The RDS master session a category 42 session joins; null for others. */
    public Long getMasterSessionId() {
        return masterSessionId;
    }

    public byte[] getMacAuthKey() {
        return macAuthKey;
    }

    public ServerBean setMacAuthKey(byte[] macAuthKey) {
        this.macAuthKey = macAuthKey;
        return this;
    }

    public String getRelayWssUri() {
        return relayWssUri;
    }

    public ServerBean setFeatures(Capability features) {
        this.features = features;
        return this;
    }

    public String getRelayCode() {
        return relayCode;
    }

    public ServerBean setFlags(long flags) {
        this.flags = flags;
        return this;
    }

    public Integer getPriority() {
        return priority;
    }

    public ServerBean setMacForceAuth(int forceAuth) {
        this.macForceAuth = forceAuth;
        return this;
    }

    public String getNote() {
        return note;
    }

    /**
     * Parses hex text through HexUtils. If parsing throws, the error is logged and the previous
     * byte value is kept rather than cleared. getMacHWAddrText is the reverse conversion.
     */
    public ServerBean setMacHWAddrText(String macHWAddr) {
        try {
            byte[] hwAddr = HexUtils.hexToBytes(macHWAddr);
            this.macHWAddr = hwAddr;
        } catch (Exception e) {
            mainLogger.warn("setMacHWAddr exception:\n", e);
        }
        return this;
    }

    public String getHostname() {
        return hostname;
    }

    public String getShareCode() {
        return shareCode;
    }

    public ServerBean setMacHWAddr(byte[] macHWAddr) {
        this.macHWAddr = macHWAddr;
        return this;
    }

    public int getConnMode() {
        return connMode;
    }

    /**
     * Null or empty input clears the address. An address that IpFormatValidator rejects is only
     * logged, so the earlier value stays in place.
     */
    public ServerBean setMacIP(String macIP) throws IllegalArgumentException{
        if (StringUtils.isEmpty(macIP)) {
            this.macIP = null;
            return this;
        }

        if (IpFormatValidator.isValid(macIP)) {
            this.macIP = macIP;
        } else {
            mainLogger.warn("macIP :{} format is error", macIP);
        }
        return this;
    }

    /**
     * Resets only the addressing fields (IP, MAC address, port, kind, relay URI, proxy and QUIC
     * endpoint). Identity, credentials, category and features are kept. setMacIP(null) goes
     * through its empty-input branch and clears the IP.
     */
    public void resetDefaults() {
        this.setMacIP(null)
                .setMacAddr(null)
                .setMacPort(DEFAULT_PORT)
                .setKind(null)
                .setRelayWssUri(null)
                .setRelayProxy(null)
                .setQuicPort(0)
                .setQuicAddr(null);
    }

    public ServerBean setKind(String kind) {
        this.kind = kind;
        return this;
    }

    public byte[] getTicket() {
        return ticket;
    }

    public boolean isDirectServerType() {
        return ServerTypeUtils.isDirectType(macServerType);
    }

    public ServerBean setMacName(String macName) {
        this.macName = macName;
        return this;
    }

    /**
     * Object.clone copies fields shallowly. The byte arrays, tags list, features and relayProxy
     * are shared between the original and the copy, so changing one of them in place affects both.
     */
    @NonNull
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * True for connMode 3, or for a shared or private category, whatever the other fields hold.
     */
    public boolean isSpecialSession() {
        return 3 == connMode || isSharedCategory() || isPrivateCategory();
    }

    public ServerBean setMacNetDevType(int macNetDevType) {
        this.macNetDevType = macNetDevType;
        return this;
    }

    public Integer getVersionCode() {
        return versionCode;
    }

    public boolean getAutoConnect() {
        return autoConnect;
    }

    public ServerBean setMacOnline(boolean macOnline) {
        this.macOnline = macOnline;
        return this;
    }

    public String getAccessCode() {
        return accessCode;
    }

    public ServerBean setMacOsAcct(String macOsAcct) {
        this.macOsAcct = macOsAcct;
        return this;
    }

    public int getCategory() {
        return category;
    }

    public boolean isRelayServerType() {
        return ServerTypeUtils.isRelayType(macServerType);
    }

    public ServerBean setMacOsDomain(String macOsDomain) {
        this.macOsDomain = macOsDomain;
        return this;
    }

    public String getAlias() {
        return alias;
    }

    public String getMacAddr() {
        return macAddr;
    }

    public boolean isRdpMode() {
        return 4 == connMode;
    }

    public ServerBean setRdpAddress(String rdpAddress) {
        this.rdpAddress = rdpAddress;
        return this;
    }

    public boolean hasGatewayAddr() {
        return !StringUtils.isEmpty(gatewayAddr);
    }

    public void setMacOsNewPwd(String macOsNewPwd) {
        this.macOsNewPwd = macOsNewPwd;
    }

    public Capability getFeatures() {
        return features;
    }

    public boolean isSharedCategory() {
        return CategoryUtils.isSharedCategory(category);
    }

    public ServerBean setMacOsPwd(String macOsPwd) {
        this.macOsPwd = macOsPwd;
        return this;
    }

    public long getFlags() {
        return flags;
    }

    /**
     * A null peer gives false. Otherwise the MAC addresses are compared with
     * ObjectUtils.equalsSafe.
     */
    public boolean isSameHost(ServerBean peer) {
        return null != peer && ObjectUtils.equalsSafe(peer.getMacAddr(), this.getMacAddr());
    }

    public ServerBean setMacPersonalCode(byte[] macPersonalCode) {
        this.macPersonalCode = macPersonalCode;
        return this;
    }

    public int getMacForceAuth() {
        return macForceAuth;
    }

    public boolean isSameIp(ServerBean peer) {
        return null != peer && ObjectUtils.equalsSafe(peer.getMacIP(), this.getMacIP());
    }

    public ServerBean setMacPort(int macPort) {
        this.macPort = macPort;
        return this;
    }

    public ServerBean setMacProbeKey(byte[] macProbeKey) {
        this.macProbeKey = macProbeKey;
        return this;
    }

    public byte[] getMacHWAddr() {
        return macHWAddr;
    }

    /**
     * Both ports are boxed so they can go through the same ObjectUtils.equalsSafe check as the
     * other comparisons.
     */
    public boolean isSamePort(ServerBean peer) {
        return null != peer && ObjectUtils.equalsSafe(Integer.valueOf(peer.getMacPort()), Integer.valueOf(this.getMacPort()));
    }

    public ServerBean setMacRelayKey(String macRelayKey) {
        this.macRelayKey = macRelayKey;
        return this;
    }

    public String getMacHWAddrText() {
        return HexUtils.toHex(macHWAddr);
    }

    /**
     * Uid is compared with the string-specific ObjectUtils.equalsStringSafe, not equalsSafe.
     */
    public boolean isSameUid(ServerBean peer) {
        return null != peer && ObjectUtils.equalsStringSafe(peer.getMacUid(), this.getMacUid());
    }

    public String getMacIP() {
        return macIP;
    }

    public boolean isPrivateCategory() {
        return CategoryUtils.isPrivate(category);
    }

    /**
     * Called from applyBuilder. Unlike applyResolutionMode it leaves typeName untouched.
     */
    private ServerBean applyResolution(@NonNull Point resolution) {
        macResolutionWidth = resolution.x;
        macResolutionHeight = resolution.y;
        return this;
    }

    /**
     * A null mode is ignored, so typeName, width and height all keep their previous values.
     */
    public ServerBean applyResolutionMode(@Nullable ResolutionTypes.Resolution type) {
        if (null != type) {
            this.typeName = type.label;
            macResolutionWidth = type.width;
            macResolutionHeight = type.height;
        }
        return this;
    }

    public String getKind() {
        return kind;
    }

    /**
     * Needs a non-empty hostname and a shared category; an empty hostname returns false before the
     * category is looked at.
     */
    public boolean hasValidType() {
        if (StringUtils.isEmpty(getHostname())) {
            return false;
        }
        return CategoryUtils.isSharedCategory(category);
    }

    public ServerBean setTypeName(String typeName) {
        this.typeName = typeName;
        return this;
    }

    /**
     * Returns Object's default text; describe gives the readable form.
     */
    @Override
    public String toString() {
        return super.toString();
    }

    public String getMacName() {
        return macName;
    }

    /**
     * The argument is compared with note, not with the typeName field. Because && short-circuits,
     * a null argument fails only when hasValidType() is true.
     */
    public boolean isRemoteSwitch(String typeName) {
        return this.hasValidType() && !typeName.equals(this.getNote());
    }

    public int getMacNetDevType() {
        return macNetDevType;
    }

    /**
     * Builds a new IntBitMask from versionCode on every call and asks whether the bit numbered
     * type is set.
     */
    public boolean hasPermission(int type) {
        if (null == this.versionCode) {
            return false;
        } else {
            return new IntBitMask(versionCode)
                    .isSet(type);
        }
    }

    public ServerBean setMacServerType(int macServerType) {
        this.macServerType = macServerType;
        return this;
    }

    public boolean hasFeatureBit(int bit) {
        if (null == features) {
            return false;
        } else {
            return features.isSupported(bit);
        }
    }

    public ServerBean setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public boolean isMacOnline() {
        return macOnline;
    }

    /**
     * A server type of 5 or capability bit 12 is enough on its own.
     */
    public boolean isMacServer() {
        return 5 == macServerType
                || hasFeatureBit(12);
    }

    public ServerBean setMacUid(String macUid) {
        this.macUid = macUid;
        return this;
    }

    public String getMacOsAcct() {
        return macOsAcct;
    }

    /**
     * Bit 1 counts only outside the private category, the same exclusion isDirectConnectable uses.
     */
    public boolean isDirectOnly(){
        return hasFeatureBit(1) && !isPrivateCategory();
    }

    public String getMacOsDomain() {
        return macOsDomain;
    }

    public boolean hasAudioFeature() {
        return hasFeatureBit(22);
    }

    /**
     * Without the SRS audio feature the server sends its audio through its own channel.
     */
    public boolean isAudioNative() {
        return !hasAudioFeature();
    }

    /**
     * The streamer types (reached through the relay) let the session set the video quality.
     */
    public boolean isQualityAdjustable() {
        return isRelayServerType();
    }

    /**
     * The id the server is known by in the app's records; its uid unless one was set.
     */
    public String getServerId() {
        return serverId != null ? serverId : macUid;
    }

    public ServerBean setServerId(String serverId) {
        this.serverId = serverId;
        return this;
    }

    public String getMacOsPwd() {
        return macOsPwd;
    }

    public ServerBean setMacWorkType(int macWorkType) {
        this.macWorkType = macWorkType;
        return this;
    }

    @Keep
    private int macResolutionWidth;
    @Keep
    private int macResolutionHeight;

    /**
     * Computes a concrete size from a resolution mode. forBean copies the bean's current mode.
     * setContext is needed only for the client-native mode, which measures the device display.
     */
    public static class ResolutionBuilder {
        private ResolutionTypes.Resolution resolutionMode;
        private Context context;

        public static ResolutionBuilder forBean(@NonNull ServerBean serverBean) {
            ResolutionBuilder builder = new ResolutionBuilder();
            builder.setResolutionMode(serverBean.getResolutionMode());
            return builder;
        }

        public ResolutionBuilder setContext(Context context) {
            this.context = context;
            return this;
        }

        /**
         * A null mode yields 0x0. The client-native mode measures the display, and any other mode
         * returns the fixed width and height stored in the enum constant.
         */
        public final Point resolveSize() {
            int width;
            int height;
            if (resolutionMode == null) {
                width = height = 0;
            } else {
                switch (resolutionMode) {
                    case RESOLUTION_CLIENT_NATIVE:
                        try {
                            Point size = DisplaySizeProvider.getSize(context);
                            // The size is put in landscape order whichever way the device is held.
                            // For example, a display reported as 1080x2400 becomes 2400 wide and
                            // 1080 high.
                            width = Math.max(size.x, size.y);
                            height = Math.min(size.x, size.y);
                        } catch (Exception e) {
                            mainLogger.error("realizeResolution exception:\n", e);
                            // set 1024x768 by default if exception occurs
                            width = 1024;
                            height = 768;
                        }
                        break;
                    default:
                        width = resolutionMode.width;
                        height = resolutionMode.height;
                        break;
                }
            }
            return new Point(width, height);
        }

        public ResolutionBuilder setResolutionMode(ResolutionTypes.Resolution resolution) {
            this.resolutionMode = resolution;
            return this;
        }
    }


    /**
     * The sign-in credentials the host offers for a session.
     */
    public static class Credentials {

        /**
         * One credential entry: its id, a display name and whether it is the selected one.
         */
        public static class Item {
            public String id;
            public String name;
            /** The credential the session signs in with. */
            public boolean selected;

            public Item(String id, String name, boolean selected) {
                this.id = id;
                this.name = name;
                this.selected = selected;
            }
        }
    }
}
