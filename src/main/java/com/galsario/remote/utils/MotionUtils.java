package com.galsario.remote.utils;

import android.content.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class to convert motion values to relative units.
 */
public class MotionUtils {
    private final Logger vlog = LoggerFactory.getLogger("ST-Motion");
    private final static int NORMAL_RANGE = 120;
    private static float maxAbs = (float) 1;

    /**
     * dp is converted to pixels and then scaled by 20/48. For example, 48 dp at density 2 gives 96
     * px, which gives 40.
     */
    public static float toScaledUnits(float units, Context context) {
        return ViewUtils.dpToPixels(context, (int) units) / 48.0f * 20.0f;
    }

    /**
     * maxAbs is static and only grows, so results stay within ±120. For example, raw 50 after a
     * peak of 200 gives 30.
     */
    public static float normalize(float raw) {
        float absolutevalue = Math.abs(raw);
        if (absolutevalue > maxAbs) {
            maxAbs = absolutevalue;
        }

        // scale against the largest magnitude seen so far
        return raw * NORMAL_RANGE / maxAbs;
    }
}
