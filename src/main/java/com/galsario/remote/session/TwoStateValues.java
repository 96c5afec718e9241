/*
 * Two int values, 0 and 1, with a source-only marker annotation for them.
 */
package com.galsario.remote.session;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface TwoStateValues {
    int VALUE_0 = 0;
    int VALUE_1 = 1;

    @Retention(RetentionPolicy.SOURCE)
    @interface TwoStateValuesDef {
    }

}
