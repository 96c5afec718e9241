package com.galsario.remote.wol;

import androidx.annotation.Nullable;
import androidx.annotation.NonNull;

import com.galsario.remote.bean.ServerInfo;

/**
 * WakeupManager asks for a new agent on every wakeup. An IllegalArgumentException thrown here is
 * reported as error 5 for WOL and 4 for WOR.
 */
public interface WakeupAgentProvider {
    /**
     * Create a LAN WOL agent
     *
     * @param server the server which to do WOL
     * @return An instance implements {@link Wakeup}
     * @throws IllegalArgumentException if given server is illegal
     */
    @NonNull
    Wakeup createWolAgent(@Nullable ServerInfo server) throws IllegalArgumentException;

    /**
     * Create a RELAY WOR agent
     *
     * @param server the server which to do WOR
     * @return An instance implements {@link Wakeup}
     * @throws IllegalArgumentException if given server is illegal
     */
    @NonNull
    Wakeup createWorAgent(@Nullable ServerInfo server) throws IllegalArgumentException;
}
