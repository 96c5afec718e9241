/*
 * Defines a POST that asks for a permission on an existing support session; the path names the
 * team and session, and the body carries the requested permission and, when given, an expiry time.
 */
package com.galsario.fulong.api.src;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.api.FulongAPI;
import com.galsario.fulong.executor.FulongExecutor;
import com.galsario.fulong.json.FulongRequestPermissionJson;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Request group/personal permission for existing support session
 * unattendedUntil may be null, in which case no expiry is sent
 */
public class RequestPermissionRequest extends FulongAPI {
    public RequestPermissionRequest(FulongContext session, String teamToken, String sessionId, long requestPermission, Long unattendedUntil) {
        super(session);
        setPath(String.format(Locale.getDefault(), "/teams/%s/service_desk/support_sessions/%s/permission", teamToken, sessionId));
        // The long is sent as its decimal text.
        addBodyParam("request_permission", String.valueOf(requestPermission));
        if (unattendedUntil != null) {
            // Treats unattendedUntil as milliseconds since the epoch and formats it in the JVM
            // default time zone with US digits, so 0 under a UTC zone gives 1970-01-01 00:00:00; a
            // new formatter is made per request.
            addBodyParam("unattended_until", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(unattendedUntil)));
        }
    }

    @Override
    public int getCode() {
        return 109;
    }

    @Override
    public Type getResponseType() {
        return FulongRequestPermissionJson.class;
    }

    @Override
    public String getActionName() {
        return "request_permission";
    }

    @Override
    public FulongExecutor.Method getHttpMethod() {
        return FulongExecutor.Method.POST;
    }
}
