package com.galsario.remote.service.message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.fulong.json.FulongMessagesJson;
import com.galsario.fulong.response.FulongResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * How a message fetch ended: code 0 with the answer, else the task's result code and the cloud's
 * message.
 */
public class MessageResult {
    public final int code;
    private final String message;
    private final FulongMessagesJson notificationResponse;

    private MessageResult(int code, String message, FulongMessagesJson notificationResponse) {
        this.code = code;
        this.message = message;
        this.notificationResponse = notificationResponse;
    }

    /**
     * A fetch that failed with the task's result code.
     */
    public static MessageResult create(int code, @Nullable FulongResponse response) {
        return new MessageResult(code, response != null ? response.getMessage() : null, null);
    }

    /**
     * A fetch that succeeded; a missing answer counts as one without messages.
     */
    public static MessageResult fromNotifications(@Nullable FulongMessagesJson notifications) {
        return new MessageResult(0, null, notifications != null ? notifications : new FulongMessagesJson());
    }

    /**
     * The messages of a successful fetch, in the cloud's order; empty otherwise.
     */
    @NonNull
    public static List<ServiceMessage> getMessages(@NonNull MessageResult result) {
        final List<ServiceMessage> messages = new ArrayList<>();
        if (result.notificationResponse != null && result.notificationResponse.getMessages() != null) {
            for (FulongMessagesJson.Message json : result.notificationResponse.getMessages()) {
                if (json != null) {
                    messages.add(new ServiceMessage(json));
                }
            }
        }
        return messages;
    }

    public FulongMessagesJson getNotificationResponse() {
        return notificationResponse;
    }

    public String getMessage() {
        return message;
    }
}
