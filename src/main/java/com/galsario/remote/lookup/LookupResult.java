package com.galsario.remote.lookup;

import androidx.core.util.Pair;

/**
 * Reading lookup answers against what the app holds.
 */
public final class LookupResult {

    private LookupResult() {
    }

    /**
     * Whether the cloud's infrastructure generation differs from the one this sign-in was made
     * under (then the client must sign in again), with the generation to use from now on.
     */
    public static Pair<Boolean, Integer> compareInfraGen(int current, int backend) {
        return new Pair<>(current != backend, backend);
    }
}
