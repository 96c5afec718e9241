package com.galsario.remote.lookup;

/**
 * A lookup to run: its config and the store that keeps what it finds.
 */
public class LookupRequest {
    public final LookupManager manager;
    public final LookupConfig config;

    public LookupRequest(LookupManager manager, LookupConfig config) {
        this.manager = manager;
        this.config = config;
    }
}
