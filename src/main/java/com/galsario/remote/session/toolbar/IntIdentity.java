package com.galsario.remote.session.toolbar;

import android.annotation.SuppressLint;

/**
 * Helper class to reduce {@code IDE} warnings to make it have better readability
 */
public final class IntIdentity {
    /**
     * Returns its argument unchanged. It only marks a loop counter as a tag value for lint.
     */
    @SuppressWarnings("WrongConstant")
    @SuppressLint("WrongConstant")
    public static int identity(@ToolbarStates.QuadIntState.QuadSourceTag int sourceTag) {
        return sourceTag;
    }
}
