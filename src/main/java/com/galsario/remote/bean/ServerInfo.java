/*
 * Holds what is known about one remote server: identity, addresses and ports, login details,
 * category and token, capability bits and online state. Most setters return this so calls can be
 * chained. The is/has methods derive their answers from the stored fields instead of keeping
 * results, for example needsRelay from connectionType and category, and the capability checks from
 * the Capability object, the extraFlags mask and the category together. flagBits, selectedIndex
 * and restricted are kept in step by setFlag and setAuthenticatedFlag. equals and hashCode use
 * every instance field.
 */
package com.galsario.remote.bean;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.fulong.Capability;
import com.galsario.remote.IntBitMask;
import com.galsario.remote.utils.CategoryUtils;
import com.galsario.remote.utils.HexUtils;
import com.galsario.remote.utils.ObjectUtils;
import com.galsario.remote.utils.ServerTypeUtils;
import com.galsario.remote.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import validation.IpFormatValidator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerInfo implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;
    private static final Logger LOG = LoggerFactory.getLogger("ST-Main");

    /**
     * The delimiter setAddresses splits on.
     */
    public static final String SEPARATOR = ",";

    public int getIndexInGroup() {
        return indexInGroup;
    }

    public ServerInfo setServerType(int serverType) {
        this.serverType = serverType;
        return this;
    }

    /**
     * -1 without session code, 0 offline, 1 online with a rank, 2 online without a rank.
     */
    public int getConnectState() {
        // Example: a non-empty sessionCode with online true and rank 3 gives 1, the same with rank
        // 0 gives 2, online false gives 0, and an empty sessionCode gives -1 whatever online and
        // rank hold.
        int connectState = -1;
        if (hasSessionCode()) {
            if (!this.isOnline()) {
                connectState = 0;
            } else if (rank > 0) {
                connectState = 1;
            } else {
                connectState = 2;
            }
        }
        return connectState;
    }

    public ServerInfo setMode(int mode) {
        this.mode = mode;
        return this;
    }

    public String getSessionCode() {
        return sessionCode;
    }

    public ServerInfo setHostName(String hostName) {
        this.hostName = hostName;
        return this;
    }

    public ServerInfo setMacAddr(byte[] macAddr) {
        this.macAddr = macAddr;
        return this;
    }

    public List getAliases() {
        return aliases;
    }

    /**
     * A value StringUtils.isEmpty reports as empty clears ip instead of failing. Anything else
     * must pass IpFormatValidator, otherwise IllegalArgumentException is thrown and the previous
     * ip stays.
     */
    public ServerInfo setIp(String ip) throws IllegalArgumentException {
        if (StringUtils.isEmpty(ip)) {
            this.ip = null;
            return this;
        }

        if (!IpFormatValidator.isValid(ip)) {
            throw new IllegalArgumentException("Illegal format IP format");
        }

        this.ip = ip;
        return this;
    }

    /**
     * An empty value leaves the old array untouched rather than clearing it. String.split drops
     * trailing empty pieces, so a,b, gives two entries.
     */
    public void setAddresses(String addresses) {
        if (StringUtils.isEmpty(addresses)) {
            return;
        }

        this.addresses = addresses.split(SEPARATOR);
    }

    public String getResolutionMode() {
        return resolutionMode;
    }

    public Integer getMaxUsers() {
        return maxUsers;
    }

    public ServerInfo setAuthenticated(boolean authenticated) {
        this.authenticated = authenticated;
        return this;
    }

    public Integer[] getPorts() {
        return ports;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public boolean isOnline() {
        return this.online;
    }

    public ServerInfo setUsername(String username) {
        this.username = username;
        return this;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Any exception from HexUtils.fromHexString is logged and swallowed, so the previous macAddr
     * stays and the caller sees no error.
     */
    public ServerInfo setMacAddr(String macString) {
        try {
            this.macAddr = HexUtils.fromHexString(macString);
        } catch (Exception e) {
            LOG.warn("setMacHWAddr exception:\n", e);
        }
        return this;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public int getConnectionType() {
        return connectionType;
    }

    public ServerInfo setName(String name) {
        this.name = name;
        return this;
    }

    public ServerInfo setSessionType(int sessionType) {
        this.sessionType = sessionType;
        return this;
    }

    public String getVersion() {
        return version;
    }

    public Integer getExtraId() {
        return extraId;
    }

    public ServerInfo setDescription(String description) {
        this.description = description;
        return this;
    }

    public String getToken() {
        return token;
    }

    public int getCategory() {
        return category;
    }

    public ServerInfo setConnected(boolean connected) {
        this.connected = connected;
        return this;
    }

    public ServerInfo setPort(int port) {
        this.port = port;
        return this;
    }

    public String getAlias() {
        return alias;
    }

    public ServerInfo setLabel(String label) {
        this.label = label;
        return this;
    }

    public String getUuid() {
        return uuid;
    }

    public ServerInfo setRank(int rank) {
        this.rank = rank;
        return this;
    }

    public int getType() {
        return type;
    }

    public boolean isDirectServerType() {
        return ServerTypeUtils.isDirectType(serverType);
    }

    public ServerInfo setIndexInGroup(int indexInGroup) {
        this.indexInGroup = indexInGroup;
        return this;
    }

    public boolean isRelayServerType() {
        return ServerTypeUtils.isRelayType(serverType);
    }

    /**
     * True when connectionType is 3 or when CategoryUtils reports the category as relay or
     * private; category comes from setTokenAndCategory.
     */
    public boolean needsRelay() {
        return 3 == connectionType || isRelayCategory() || isPrivateCategory();
    }

    public boolean isRestricted() {
        return restricted;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    /**
     * Only the enum's label string is stored. null leaves the current value, which starts as
     * DEFAULT_RESOLUTION.label; setResolutionName writes the same field with any string.
     */
    public ServerInfo setResolutionMode(@Nullable ResolutionTypes.Resolution resolutionMode) {
        if (resolutionMode != null) {
            this.resolutionMode = resolutionMode.label;
        }
        return this;
    }

    public ServerInfo setResolutionName(String resolutionMode) {
        this.resolutionMode = resolutionMode;
        return this;
    }

    /**
     * The list is created on first use, so getAliases returns null until an alias is added;
     * duplicates are kept.
     */
    public void addAlias(String alias) {
        if (aliases == null) {
            aliases = new ArrayList();
        }
        aliases.add(alias);
    }

    public boolean isSpecialServer() {
        return ServerTypeUtils.isSharedType(serverType);
    }

    public ServerInfo setMaxUsers(Integer maxUsers) {
        this.maxUsers = maxUsers;
        return this;
    }

    public Integer getExtraFlags() {
        return extraFlags;
    }

    public void setPorts(Integer[] ports) {
        this.ports = ports;
    }

    public String getAddress() {
        return address;
    }

    public boolean isConnected() {
        return connected;
    }

    public synchronized ServerInfo setOnline(boolean online) {
        this.online = online;
        return this;
    }

    /**
     * connectionType 4; getResolution uses this to choose NATIVE_CLIENT_RESOLUTION.
     */
    public boolean isTunnel() {
        return connectionType == 4;
    }

    public ServerInfo setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public Capability getFulongSession() {
        return fulongSession;
    }

    public boolean hasSessionCode() {
        return !StringUtils.isEmpty(sessionCode);
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public ServerInfo setConnectionType(int connectionType) {
        this.connectionType = connectionType;
        return this;
    }

    public int getServerType() {
        return this.serverType;
    }

    public boolean isRelayCategory() {
        return CategoryUtils.isRelay(this.category);
    }

    public ServerInfo setVersion(String version) {
        this.version = version;
        return this;
    }

    public int getMode() {
        return this.mode;
    }

    public void setExtraId(Integer extraId) {
        this.extraId = extraId;
    }

    public String getHostName() {
        return hostName;
    }

    public boolean isPrivateCategory() {
        return CategoryUtils.isPrivate(this.category);
    }

    /**
     * Token and category are set together because isShared needs both a non-empty token and a
     * shared category, and the relay and private checks read category.
     */
    public ServerInfo setTokenAndCategory(String token, int category) {
        this.token = token;
        this.category = category;
        return this;
    }

    /**
     * Tests one bit of flagBits. Example: flag 3 gives bit 8; with flagBits 10 (binary 1010), 10 &
     * 8 is 8, so the result is true. Java uses only the low five bits of the shift count, so flag
     * 35 tests the same bit as flag 3.
     */
    public boolean hasFlag(int flag) {
        int bit = 1 << flag;
        return bit == (flagBits & bit);
    }

    public ServerInfo setAlias(String alias) {
        this.alias = alias;
        return this;
    }

    public byte[] getMacAddr() {
        return macAddr;
    }

    /**
     * Check if is shared device.
     */
    public boolean isShared() {
        // A missing token rules out sharing before the category is consulted.
        if (StringUtils.isEmpty(getToken())) {
            return false;
        }
        return CategoryUtils.isSharedCategory(category);
    }

    public ServerInfo setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    public String getIp() {
        return ip;
    }

    public boolean hasExtraFlag(int flag) {
        // A null extraFlags counts as no extra flag set; otherwise the bit test is left to
        // IntBitMask.
        return this.extraFlags == null ? false : new IntBitMask(this.extraFlags).isSet(flag);
    }


    public ServerInfo setType(int type) {
        this.type = type;
        return this;
    }

    public String[] getAddresses() {
        return this.addresses;
    }

    /**
     * Check if the server supports the feature by fulong flag.
     */
    public boolean hasFulongFlag(int flag) {
        // No Capability object means every fulong flag counts as unsupported.
        return this.fulongSession == null ? false : this.fulongSession.isSupported(flag);
    }

    /**
     * Meant for logs, since toString keeps Object's form. The hex prefix comes from hashCode,
     * which covers all fields, so it changes whenever any field does. The label online: prints
     * connected and serverStatus: prints online. type: goes through connectionTypeName, which
     * names only 1 and 2.
     */
    public String describe() {
        StringBuffer desc = new StringBuffer();
        desc.append("<")
                .append(Integer.toHexString(hashCode()))
                .append(" name:[" + name + "]")
                .append(" hostName:[" + hostName + "]")
                .append(" version:[" + version + "]")
                .append(" addr:" + address)
                .append(" IP:" + ip)
                .append(" Port:" + port)
                .append(" serverType:" + serverType)
                .append(" type:" + connectionTypeName(this.getConnectionType()))
                .append(" online:" + Boolean.toString(this.connected))
                .append(" serverStatus:" + this.isOnline())
                .append(" shared:" + Boolean.toString(this.isShared()))
                .append(" category:" + this.category)
                .append(">");
        return desc.toString();
    }

    public String getDomain() {
        return domain;
    }

    public boolean isLegacy() {
        // Either condition is enough: serverType 5, or the Capability reporting flag 12.
        return 5 == this.getServerType() || this.hasFulongFlag(12);
    }

    public String getUsername() {
        // Returns an empty string instead of null; getQualifiedName reads the raw field instead.
        return this.username == null ? "" : this.username;
    }

    public boolean hasExtraCapability() {
        // Needs both fulong flag 24 and extra flag 2; a null Capability or a null extraFlags makes
        // this false.
        return this.hasFulongFlag(24) && this.hasExtraFlag(2);
    }

    /**
     * Unauthenticated servers give an empty string. Example: with domain CORP and username bob,
     * includeDomain true gives CORP\bob and false gives bob. With only the domain set you get CORP
     * when includeDomain is true, otherwise an empty string. With only the username set you get
     * bob either way.
     */
    public String getQualifiedName(boolean includeDomain) {
        if (!this.isAuthenticated()) {
            return "";
        }

        boolean isDomainEmpty = StringUtils.isEmpty(this.domain);
        boolean isUserNameEmpty = StringUtils.isEmpty(this.username);

        if (isDomainEmpty && isUserNameEmpty) {
            return "";
        }

        if (!isDomainEmpty && !isUserNameEmpty && includeDomain) {
            return new StringBuilder(this.domain)
                    .append("\\")
                    .append(this.username).toString();
        } else {
            if (isUserNameEmpty) {
                return includeDomain ? this.domain : "";
            } else {
                return this.username;
            }
        }
    }

    public String getMacString() {
        return HexUtils.toHexString(this.macAddr);
    }

    public boolean hasSpecialCapability() {
        // Needs both fulong flag 28 and extra flag 3, with the same null handling as
        // hasExtraCapability.
        return this.hasFulongFlag(28) && this.hasExtraFlag(3);
    }

    @Override
    public String toString() {
        // Keeps Object's class@hash form; describe gives the readable dump.
        return super.toString();
    }

    public int getSessionTypeValue() {
        return this.sessionType;
    }

    public boolean isDirectCapable() {
        // All three must hold: fulong flag 23, extra flag 1, and a category that is not private.
        // The checks stop at the first one that fails.
        if (!this.hasFulongFlag(23)) {
            return false;
        }
        if (!this.hasExtraFlag(1)) {
            return false;
        }
        return !this.isPrivateCategory();
    }

    public boolean isProxy() {
        return connectionType == 5;
    }

    public String getDescription() {
        return description;
    }

    public ServerInfo setExtraFlags(Integer extraFlags) {
        this.extraFlags = extraFlags;
        return this;
    }

    public ServerInfo setAddress(String address) {
        this.address = address;
        return this;
    }

    public int getPort() {
        return port;
    }

    public ServerInfo setFulongSession(Capability fulongSession) {
        this.fulongSession = fulongSession;
        return this;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Writes restricted, not authenticated. false also clears every bit of flagBits, so per-index
     * flags set through setFlag are lost; true keeps them.
     */
    public ServerInfo setAuthenticatedFlag(boolean restricted) {
        this.restricted = restricted;
        if (!restricted) {
            this.flagBits = 0x00000000;
        }
        return this;
    }

    public int getRank() {
        return rank;
    }

    /**
     * index is recorded as selectedIndex even when a bit is being cleared. Setting a bit also
     * makes restricted true; clearing one leaves restricted as it was. Example: from flagBits 0,
     * setFlag(2, true) gives 4 with restricted true, then setFlag(2, false) gives 0 with
     * restricted still true.
     */
    public void setFlag(int index, boolean checked) {
        this.selectedIndex = index;
        if (checked) {
            this.flagBits |= 1 << index;
            this.setAuthenticatedFlag(true);
        } else {
            this.flagBits &= ~(1 << index);
        }
    }

    public String getName() {
        return name;
    }

    public ResolutionTypes.Resolution getResolution() {
        // Depends only on connectionType, not on resolutionMode. Tunnel (4) gives the
        // client-native resolution; any other value gives the server-native default.
        return isTunnel() ? NATIVE_CLIENT_RESOLUTION : DEFAULT_RESOLUTION;
    }

    @Override
    @NonNull
    public Object clone() throws CloneNotSupportedException {
        // Object.clone makes a shallow copy, so the clone shares macAddr, aliases, addresses,
        // ports and fulongSession with the original.
        return super.clone();
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj == this)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof ServerInfo)) {
            return false;
        }
        ServerInfo other = (ServerInfo) obj;
        // Compares every field, including changing state such as online, connected, timestamp,
        // rank and selectedIndex, so the same server read at two moments can compare unequal.
        return ObjectUtils.equals(this.uuid, other.uuid) &&
                ObjectUtils.equals(this.timestamp, other.timestamp) &&
                ObjectUtils.equals(this.name, other.name) &&
                ObjectUtils.equals(this.hostName, other.hostName) &&
                ObjectUtils.equals(this.label, other.label) &&
                ObjectUtils.equals(this.address, other.address) &&
                ObjectUtils.equals(this.ip, other.ip) &&
                ObjectUtils.arrayEquals(this.macAddr, other.macAddr) &&
                ObjectUtils.equals(this.sessionType, other.sessionType) &&
                ObjectUtils.equals(this.port, other.port) &&
                ObjectUtils.equals(this.resolutionMode, other.resolutionMode) &&
                ObjectUtils.equals(this.connected, other.connected) &&
                ObjectUtils.equals(this.token, other.token) &&
                ObjectUtils.equals(this.category, other.category) &&
                ObjectUtils.equals(this.type, other.type) &&
                ObjectUtils.equals(this.mode, other.mode) &&
                ObjectUtils.equals(this.alias, other.alias) &&
                ObjectUtils.equals(this.serverType, other.serverType) &&
                ObjectUtils.equals(this.version, other.version) &&
                ObjectUtils.equals(this.fulongSession, other.fulongSession) &&
                ObjectUtils.equals(this.extraFlags, other.extraFlags) &&
                ObjectUtils.equals(this.restricted, other.restricted) &&
                ObjectUtils.equals(this.selectedIndex, other.selectedIndex) &&
                ObjectUtils.equals(this.domain, other.domain) &&
                ObjectUtils.equals(this.authenticated, other.authenticated) &&
                ObjectUtils.equals(this.username, other.username) &&
                ObjectUtils.equals(this.extraId, other.extraId) &&
                ObjectUtils.equals(this.ports, other.ports) &&
                ObjectUtils.equals(this.flagBits, other.flagBits) &&
                ObjectUtils.equals(this.connectionType, other.connectionType) &&
                ObjectUtils.equals(this.description, other.description) &&
                ObjectUtils.equals(this.online, other.online) &&
                ObjectUtils.equals(this.addresses, other.addresses) &&
                ObjectUtils.equals(this.sessionCode, other.sessionCode) &&
                ObjectUtils.equals(this.indexInGroup, other.indexInGroup) &&
                ObjectUtils.equals(this.rank, other.rank) &&
                ObjectUtils.equals(this.maxUsers, other.maxUsers) &&
                ObjectUtils.equals(this.aliases, other.aliases);
    }

    @Override
    public int hashCode() {
        // Hashes the same field list equals compares. Changing any field on an object held in a
        // hash-based collection changes its hash.
        return ObjectUtils.hash(this.uuid,
                this.timestamp,
                this.name,
                this.hostName,
                this.label,
                this.address,
                this.ip,
                this.macAddr,
                this.sessionType,
                this.port,
                this.resolutionMode,
                this.connected,
                this.token,
                this.category,
                this.type,
                this.mode,
                this.alias,
                this.serverType,
                this.version,
                this.fulongSession,
                this.extraFlags,
                this.restricted,
                this.selectedIndex,
                this.domain,
                this.authenticated,
                this.username,
                this.extraId,
                this.ports,
                this.flagBits,
                this.connectionType,
                this.description,
                this.online,
                this.addresses,
                this.sessionCode,
                this.indexInGroup,
                this.rank,
                this.maxUsers,
                this.aliases
        );
    }

    private static final int DEFAULT_PORT = 6783;
    /**
     * A one-element list holding a single dot.
     */
    public static final List<String> DOT_LIST = new ArrayList(Arrays.asList(new String[]{"."}));

    public static final ResolutionTypes.Resolution DEFAULT_RESOLUTION = ResolutionTypes.Resolution.RESOLUTION_SERVER_NATIVE;
    public static final ResolutionTypes.Resolution NATIVE_CLIENT_RESOLUTION = ResolutionTypes.Resolution.RESOLUTION_CLIENT_NATIVE;

    public String version;
    private String label;
    private byte[] macAddr;
    private long timestamp;
    private String name;
    private String uuid;
    private String hostName;
    private String alias;
    private String address;

    private String ip;
    /**
     * Kept as a label string rather than the enum, so setResolutionName can store values that are
     * not in ResolutionTypes.
     */
    private String resolutionMode = DEFAULT_RESOLUTION.label;

    private boolean connected = false;

    /**
     * Stays DEFAULT_PORT until setPort is called.
     */
    private int port = DEFAULT_PORT;
    private int category;
    private int type;

    /**
     * Starts at 65535 until setServerType; isDirectServerType, isRelayServerType and
     * isSpecialServer hand it to ServerTypeUtils.
     */
    public int serverType = 65535;
    /**
     * One bit per index. setFlag writes single bits, and setAuthenticatedFlag(false) clears the
     * whole mask.
     */
    private int flagBits;
    /**
     * Starts at -1 until setSessionType; it is read back through getSessionTypeValue.
     */
    private int sessionType = -1;
    private int mode;
    private int selectedIndex = 0;
    private int rank;
    private int indexInGroup;

    private String domain;
    private String username;
    private String token;
    private String sessionCode;
    private String description;
    public boolean online;
    private List aliases;
    private Integer maxUsers;
    private boolean authenticated;

    private String[] addresses;
    private boolean restricted;

    private Capability fulongSession;
    private Integer extraFlags;
    private Integer extraId;
    private Integer[] ports;
    /**
     * Read as numeric codes: 3 needs relay, 4 is a tunnel and 5 a proxy, and connectionTypeName
     * names only 1 and 2.
     */
    private int connectionType;

    @SuppressLint("SwitchIntDef")
    public static String connectionTypeName(int connectionType) {
        // Only 1 and 2 have names; 3, 4, 5 and every other value print UNKNOWN.
        switch (connectionType) {
            case 1:
                return "DIRECT";
            case 2:
                return "RELAY";
            default:
                return "UNKNOWN";
        }
    }

}
