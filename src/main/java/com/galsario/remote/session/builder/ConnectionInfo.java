/*
 * Keeps a session's connection details in plain fields behind getters so a reconnect can reuse
 * them. The session address, token and key and both session byte arrays can be set from outside
 * through setters. The address, port, server id, relay, account, password, personal code and
 * domain have only getters in this class. Within this class's code they keep their defaults: null
 * for objects and 0 for ports.
 */
package com.galsario.remote.session.builder;

/**
 * What a session knows about its connection, kept for a reconnect: the address and relay it went
 * through, the server id, the OS account details typed in for it and the raw session data. A
 * reconnect flow can be switched off with setEnabled(false).
 */
public class ConnectionInfo {
    /**
     * Starts true, so a reconnect flow stays on until setEnabled(false) is called.
     */
    private boolean enabled = true;
    private String address;
    private int port;
    private String serverId;
    private String relayAddress;
    private int relayPort;
    private String account;
    private String password;
    /**
     * Each getter of a byte array returns the stored array itself, not a copy. A caller that
     * changes the returned array also changes what this object holds.
     */
    private byte[] personalCode;
    private String domain;
    private String sessionAddress;
    private String sessionToken;
    private String sessionKey;
    private byte[] sessionDataBytes;
    private byte[] rawSessionData;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getAddress() {
        return address;
    }

    public int getPort() {
        return port;
    }

    public String getServerId() {
        return serverId;
    }

    public String getRelayAddress() {
        return relayAddress;
    }

    public int getRelayPort() {
        return relayPort;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    public byte[] getPersonalCode() {
        return personalCode;
    }

    public String getDomain() {
        return domain;
    }

    public String getSessionAddress() {
        return sessionAddress;
    }

    public void setSessionAddress(String sessionAddress) {
        this.sessionAddress = sessionAddress;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public byte[] getSessionDataBytes() {
        return sessionDataBytes;
    }

    /**
     * Stores the caller's array reference as it is. Later writes to that array by the caller are
     * seen through getSessionDataBytes.
     */
    public void setSessionDataBytes(byte[] sessionDataBytes) {
        this.sessionDataBytes = sessionDataBytes;
    }

    public byte[] getRawSessionData() {
        return rawSessionData;
    }

    public void setRawSessionData(byte[] rawSessionData) {
        this.rawSessionData = rawSessionData;
    }
}
