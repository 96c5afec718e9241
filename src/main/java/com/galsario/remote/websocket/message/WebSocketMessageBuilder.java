/*
 * Parses each gateway text frame into a WebSocketMessage and stamps it with the raw text and with
 * the user and host ids fixed when the builder was made. build never returns null: when the text
 * is not a JSON object, it falls back to an empty message.
 */
package com.galsario.remote.websocket.message;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Turns the gateway's text frames into WebSocketMessage objects for one user and host.
 */
public class WebSocketMessageBuilder {
    private static final Logger LOG = LoggerFactory.getLogger("ST-WS");
    /**
     * Gson instances are thread-safe, so one shared instance serves every builder.
     */
    private static final Gson GSON = new Gson();

    private final String userId;
    private final String hostId;

    private WebSocketMessageBuilder(Builder builder) {
        this.userId = builder.userId;
        this.hostId = builder.hostId;
    }

    public WebSocketMessage build(String text) {
        WebSocketMessage message = null;
        try {
            JsonElement json = JsonParser.parseString(text);
            // Only a JSON object maps onto the command fields; an array such as [1] leaves the
            // message empty, with no command.
            if (json.isJsonObject()) {
                message = GSON.fromJson(json, WebSocketMessage.class);
            }
        } catch (JsonParseException e) {
            // Reached for unparsable text and for fields of the wrong type, such as
            // update_notification given as a string; that text still becomes a plain message.
            LOG.debug("websocket message without command: {}", e.toString());
        }
        if (message == null) {
            message = new WebSocketMessage();
        }
        message.text = text;
        message.userId = userId;
        message.hostId = hostId;
        return message;
    }

    public static class Builder {
        private String userId;
        private String hostId;

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setHostId(String hostId) {
            this.hostId = hostId;
            return this;
        }

        public WebSocketMessageBuilder build() {
            return new WebSocketMessageBuilder(this);
        }
    }
}
