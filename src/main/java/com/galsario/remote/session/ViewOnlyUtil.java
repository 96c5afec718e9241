package com.galsario.remote.session;

import androidx.annotation.Nullable;

/**
 * Reading of a session's view-only value (null until the session reports one).
 */
public final class ViewOnlyUtil {
    private ViewOnlyUtil() {
    }

    public static boolean isViewOnly(@Nullable Integer viewOnly) {
        return viewOnly != null && viewOnly != 0;
    }
}
