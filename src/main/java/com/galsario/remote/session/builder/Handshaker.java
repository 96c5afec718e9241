/*
 * Contract for probing server addresses and returning the chosen ones. The flag constants 1, 2 and
 * 4 are separate bits meant to be combined with OR and passed to setFlags; HandshakeHelper masks
 * each one, so 5 selects both FLAG_ROUTE and FLAG_LOCAL_FIRST.
 */
package com.galsario.remote.session.builder;

import androidx.annotation.NonNull;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.discovery.Discovery;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public interface Handshaker {

    @Retention(RetentionPolicy.SOURCE)
    @interface FlagDef {
    }

    @FlagDef()
    int FLAG_NONE = 0;

    @FlagDef()
    int FLAG_LOCAL_FIRST = 1;

    @FlagDef()
    int FLAG_RELAY_FIRST = 2;

    @FlagDef()
    int FLAG_ROUTE = 4;

    List<ServerBean> handshake(@NonNull() ServerBean[] servers, int timeoutSec, int retry) throws InterruptedException;

    List<ServerBean> handshakeFiltered(@NonNull() List<ServerBean> servers, int timeoutSec, int retry) throws InterruptedException;

    Discovery.ProbeError getProbeError();

    void stop();

    void setFlags(int handshakeFlag);
}
