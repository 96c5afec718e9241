package com.galsario.remote.detector;

/**
 * Where the session screen's bad-network banner stands: watching, shown, or turned off for the
 * session.
 */
public enum DetectorState {
    ST_INIT,
    ST_TOAST,
    ST_DISABLE
}
