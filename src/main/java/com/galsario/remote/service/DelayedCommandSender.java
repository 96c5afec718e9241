/*
 * Declares a cancellable sender that runs a notification request after a delay in seconds and
 * passes each MessageResult to a single ResultListener; HandlerDelayedSender implements it.
 */
package com.galsario.remote.service;

import androidx.annotation.NonNull;

import com.galsario.remote.ClientProvider;
import com.galsario.remote.service.message.MessageResult;

public interface DelayedCommandSender {

    /**
     * 排程一個延遲的任務
     *
     * @param delay            延遲時間, 單位s
     * @param versionLoader    提供get notification 的版本
     */
    void scheduleDelayed(int delay, @NonNull ClientProvider clientProvider, VersionHolder versionLoader);

    void cancel();

    void setResultListener(ResultListener lister);

    interface ResultListener {
        void onResult(MessageResult result);
    }
}
