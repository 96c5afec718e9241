package com.galsario.remote.service;

import androidx.annotation.Nullable;

import com.galsario.remote.service.message.ServiceMessage;

import java.util.List;

/**
 * Receives messages parsed from a notification fetch; the binder calls each method only with a
 * non-empty list.
 */
public interface NotificationCallback {

    /**
     * clear all messages
     */
    void onClear();

    /**
     * new message callback
     *
     * @param messages 增加成員
     * @param category  新的類別
     */
    void onNotifications(List<ServiceMessage> messages, @Nullable Integer category);

    /**
     * new message only callback
     * @param messages 增加成員
     */
    void onUrgentNotifications(List<ServiceMessage> messages);

    /**
     * The service is going away.
     */
    void release();


}
