package com.galsario.remote.permission;

/**
 * Runtime permission handling of the session screen.
 */
public final class PermissionManager {

    private PermissionManager() {
    }

    /**
     * The answer to a permission request.
     */
    public enum PermissionResult {
        GRANT,
        DENY,
        DENY_NEVER_ASK
    }
}
