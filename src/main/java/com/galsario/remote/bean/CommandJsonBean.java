/*
 * Mutable command message filled through chaining setters; the numeric fields are boxed Integers,
 * so a field never set stays null, which Gson leaves out of the JSON by default.
 */
package com.galsario.remote.bean;

/**
 * A JSON command exchanged with the remote side (serialized with Gson): the command name and the
 * fields the commands use.
 */
public class CommandJsonBean {
    public String command;
    public Integer mode;
    public Integer keepAlive;
    public String host;
    public String userName;
    public String sessionName;
    public Integer authority;
    public Integer autoLogin;
    public Integer privilege;
    public String message;
    public Integer srsError;

    public CommandJsonBean setCommand(String command) {
        this.command = command;
        return this;
    }

    /**
     * Takes a primitive int and boxes it, so once called the field cannot be null and a 0 is sent
     * as 0 rather than omitted.
     */
    public CommandJsonBean setMode(int mode) {
        this.mode = mode;
        return this;
    }

    public CommandJsonBean setKeepAlive(int keepAlive) {
        this.keepAlive = keepAlive;
        return this;
    }

    public CommandJsonBean setHost(String host) {
        this.host = host;
        return this;
    }

    public CommandJsonBean setUserName(String userName) {
        this.userName = userName;
        return this;
    }

    public CommandJsonBean setSessionName(String sessionName) {
        this.sessionName = sessionName;
        return this;
    }

    public CommandJsonBean setAuthority(int authority) {
        this.authority = authority;
        return this;
    }

    @Override
    public String toString() {
        // Prints only command, mode and host, so user and session names stay out of log lines.
        return "CommandJsonBean{command=" + command + ", mode=" + mode + ", host=" + host + "}";
    }
}
