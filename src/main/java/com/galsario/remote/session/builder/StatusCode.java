/*
 * Integer connection states from idle (0) to failed (3), tagged with a source-only marker
 * annotation.
 */
package com.galsario.remote.session.builder;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface StatusCode {

    @Retention(RetentionPolicy.SOURCE)
    @interface StatusDef {
    }

    @StatusDef()
    int STATE_IDLE = 0;
    @StatusDef()
    int STATE_CONNECTING = 1;
    @StatusDef()
    int STATE_CONNECTED = 2;
    @StatusDef()
    int STATE_FAILED = 3;
}
