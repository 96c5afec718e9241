package com.galsario.remote.wol;

import androidx.annotation.Nullable;

/**
 * One way of waking a server (LAN magic packet or through the relay). WakeupManager starts one
 * per wakeup and hears its single result.
 */
public interface Wakeup {
    void wakeup(@Nullable WakeupCallback callback);

    void stop();

    interface WakeupCallback {
        void error(int code, @Nullable String message);

        void success(@Nullable String message);
    }
}
