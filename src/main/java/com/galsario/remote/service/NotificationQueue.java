/*
 * Declares a message store with priority and normal additions, read, unread and pending lists and
 * a subscribed category; CloudServiceBinder fills it after each successful fetch.
 */
package com.galsario.remote.service;

import com.galsario.remote.service.message.ServiceMessage;

import java.util.List;

public interface NotificationQueue {
    int KIND_FIRST = 0;
    int KIND_SECOND = 1;
    int KIND_THIRD = 2;

    void addAllPriority(List<ServiceMessage> messages);

    void clearAll();

    List<ServiceMessage> getUnread();

    List<ServiceMessage> getRead();

    void addUnread(ServiceMessage message);

    void addRead(ServiceMessage message);

    int size();

    ServiceMessage get(int position);

    void addAllNormal(List<ServiceMessage> messages);

    List<ServiceMessage> getAll();

    List<ServiceMessage> getPending();

    void removeAll();

    void setSubscribedCategory(Integer category);
}
