/*
 * Requests the cloud's service messages for this device, with the device UUID and the last seen
 * message version as query parameters; the answer's data object is read into FulongMessagesJson.
 */
package com.galsario.fulong.api.src;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.api.FulongAPI;
import com.galsario.fulong.json.FulongMessagesJson;

import java.lang.reflect.Type;

/**
 * Fetches the service messages newer than msgVersion (empty: all) for this device.
 */
public class NotificationRequest extends FulongAPI {
    public NotificationRequest(FulongContext session, String msgVersion) {
        super(session);
        setPath("notifications");
        addQueryParam("dev_uuid", session.getDevUuid());
        addQueryParam("msg_version", msgVersion);
    }

    @Override
    public Type getResponseType() {
        return FulongMessagesJson.class;
    }

    @Override
    public String getActionName() {
        return "get_notification";
    }
}
