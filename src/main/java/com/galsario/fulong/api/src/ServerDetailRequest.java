/*
 * Defines a request for one server's details at servers/{uuid}, reading the reply as
 * FulongServerDetailJson.
 */
package com.galsario.fulong.api.src;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.api.FulongAPI;
import com.galsario.fulong.json.FulongServerDetailJson;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.Locale;

// Returns the server detail for the uuid specified
public class ServerDetailRequest extends FulongAPI {
    public ServerDetailRequest(FulongContext session, String uuid) {
        super(session);
        try {
            // Turns the plus signs URLEncoder writes for spaces into %20 so the UUID fits a path
            // segment.
            uuid = URLEncoder.encode(uuid, "UTF-8").replace("+", "%20");
            setPath(String.format(Locale.US, "servers/%s", uuid));
        } catch (UnsupportedEncodingException e) {
            LOGGER.error("Exception\n", e);
        } catch (Exception e) {
            LOGGER.error("Exception\n", e);
        }
    }

    @Override
    public int getCode() {
        return 39;
    }

    @Override
    public Type getResponseType() {
        return FulongServerDetailJson.class;
    }

    @Override
    public String getActionName() {
        return "srs_details";
    }
}
