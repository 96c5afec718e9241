package com.galsario.fulong.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The cloud's service messages newer than a message version (get_notification): the version to
 * ask with next time, the category this client is subscribed to, and the messages.
 */
public class FulongMessagesJson {
    @SerializedName("msg_version")
    private String msgVersion;

    @SerializedName("subscribed_category")
    private Integer subscribedCategory;

    @SerializedName("messages")
    private List<Message> messages;

    public String getMsgVersion() {
        return msgVersion;
    }

    public Integer getSubscribedCategory() {
        return subscribedCategory;
    }

    public List<Message> getMessages() {
        return messages;
    }

    public static class Message {
        @SerializedName("id")
        private int id;

        @SerializedName("category")
        private int category;

        @SerializedName("type")
        private int type;

        @SerializedName("priority")
        private boolean priority;

        public int getId() {
            return id;
        }

        public int getCategory() {
            return category;
        }

        public int getType() {
            return type;
        }

        public boolean isPriority() {
            return priority;
        }
    }
}
