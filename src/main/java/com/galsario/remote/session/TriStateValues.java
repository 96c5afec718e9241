/*
 * Three int values, 0 to 2, with a source-only marker annotation for fields that hold them.
 */
package com.galsario.remote.session;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface TriStateValues {
    int VALUE_0 = 0;
    int VALUE_1 = 1;
    int VALUE_2 = 2;

    @Retention(RetentionPolicy.SOURCE)
    @interface TriStateValuesDef {
    }

}
