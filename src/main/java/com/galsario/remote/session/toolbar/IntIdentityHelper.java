package com.galsario.remote.session.toolbar;

import android.annotation.SuppressLint;

/**
 * Helper class to reduce {@code IDE} warnings to make it have better readability
 */
public final class IntIdentityHelper {
    /**
     * Returns its argument unchanged. It only marks a loop counter as a tag value for lint.
     */
    @SuppressWarnings("WrongConstant")
    @SuppressLint("WrongConstant")
    public static int identity(@ToolbarStates.TripleIntState.TripleSourceTag int sourceTag) {
        return sourceTag;
    }
}
