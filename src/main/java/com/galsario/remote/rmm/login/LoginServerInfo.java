/*
 * Immutable record of a lookup server's account, version, infraGen and server string, which
 * LoginStore serializes with Gson to and from preferences, using the field names as JSON keys.
 */
package com.galsario.remote.rmm.login;

import androidx.annotation.NonNull;

public class LoginServerInfo implements LoginInfo {
    @NonNull
    public final String account;
    @NonNull
    public final String version;
    @NonNull
    public final int infraGen;
    @NonNull
    public final String server;

    public LoginServerInfo(@NonNull String account, @NonNull String version, int infraGen, @NonNull String server) {
        this.account = account;
        this.version = version;
        this.infraGen = infraGen;
        this.server = server;
    }

}
