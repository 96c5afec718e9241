/*
 * Three consecutive int request codes, 100 to 102, plus the source-retained annotation type
 * RequestCodeDef.
 */
package com.galsario.remote.session;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface RequestCodes {
    int CODE_FIRST = 100;
    int CODE_SECOND = 101;
    int CODE_THIRD = 102;

    @Retention(RetentionPolicy.SOURCE)
    @interface RequestCodeDef {
    }
}
