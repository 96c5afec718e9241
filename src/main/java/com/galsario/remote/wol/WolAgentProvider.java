/*
 * Builds the LAN and relay agents for a server. It takes the account from the client provider and
 * uses the server's alias as the server uuid.
 */
package com.galsario.remote.wol;

import androidx.annotation.Nullable;
import androidx.annotation.NonNull;

import com.galsario.fulong.FulongAccount;
import com.galsario.remote.ClientProvider;
import com.galsario.remote.bean.ServerInfo;

/**
 * The default implementation of {@link WakeupAgentProvider}
 */
public class WolAgentProvider implements WakeupAgentProvider {
    private final ClientProvider context;
    private final WakeOnLanHelperJni jni;

    public WolAgentProvider(ClientProvider context, WakeOnLanHelperJni jni) {
        this.context = context;
        this.jni = jni;
    }

    @NonNull
    @Override
    public Wakeup createWolAgent(@Nullable ServerInfo server) throws IllegalArgumentException {
        if (server == null) throw new IllegalArgumentException("Server should not be null");

        // A null provider gives a null account. The agents' constructors then throw when they need
        // it.
        final FulongAccount fulongContext = context != null ? context.get() : null;
        final String serverUuid = server.getAlias();
        WolTarget target = null;
        // 0 is the LAN network type
        if (0 == server.getSessionTypeValue()) {
            target = WolTargetFactory.create(server);
        }
        return new FulongLanWakeupAgent(jni, fulongContext, serverUuid, target);
    }

    @NonNull
    @Override
    public Wakeup createWorAgent(@Nullable ServerInfo server) throws IllegalArgumentException {
        if (server == null) throw new IllegalArgumentException("Server should not be null");
        final FulongAccount fulongContext = context != null ? context.get() : null;
        return new FulongRelayWakeupAgent(fulongContext, server.getAlias());
    }
}
