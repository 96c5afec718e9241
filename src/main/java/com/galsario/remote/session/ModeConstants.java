/*
 * Three int mode constants numbered 0 to 2, plus the source-retained annotation type ModeDef.
 */
package com.galsario.remote.session;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface ModeConstants {
    int MODE_FIRST = 0;
    int MODE_SECOND = 1;
    int MODE_THIRD = 2;

    @Retention(RetentionPolicy.SOURCE)
    @interface ModeDef {
    }
}
