/*
 * Three mode constants, 0 to 2, plus a source-only marker annotation.
 */
package com.galsario.remote;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface ConstantValues {
    @Retention(RetentionPolicy.SOURCE)
    @interface FlagMarker {}

    int MODE_A = 0;
    int MODE_B = 1;
    int MODE_C = 2;
}
