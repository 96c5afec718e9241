package com.galsario.remote.discovery;

/**
 * STAND-IN for the native discovery module's Java side (its error codes), part of the native core
 * that can't be had here.
 */
public final class Discovery {
    private Discovery() {
    }

    /** Why a candidate did not answer a probe. */
    public enum ProbeError {
        PROBE_ERROR_NO_ADDRESS,
        PROBE_ERROR_TIMEOUT,
        PROBE_ERROR_CANCELLED
    }
}
