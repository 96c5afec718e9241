/*
 * Defines a request for relay information about one UUID, with the reply read as
 * FulongRelayInfoJson. The constructor URL-encodes the UUID and chooses the smc or srs path
 * segment from the context's server type.
 */
package com.galsario.fulong.api.src;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.api.FulongAPI;
import com.galsario.fulong.json.FulongRelayInfoJson;
import com.galsario.fulong.server.ServerType;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.Locale;

public class RelayInfoRequest extends FulongAPI {
    public RelayInfoRequest(FulongContext session, String uuid) {
        super(session);
        try {
            // URLEncoder form-encodes a space as a plus sign; replacing it with %20 gives path
            // encoding, so a b becomes a%20b.
            uuid = URLEncoder.encode(uuid, "UTF-8").replace("+", "%20");
            // Compares case-insensitively against the SMX constant's name, so smx also selects
            // relay/smc; any other server type, null included, falls to relay/srs.
            if (ServerType.SMX.name().equalsIgnoreCase(session.getServerType())) {
                setPath(String.format(Locale.US, "relay/smc/%s", uuid));
            } else {
                setPath(String.format(Locale.US, "relay/srs/%s", uuid));
            }
        } catch (UnsupportedEncodingException e) {
            LOGGER.error("Exception\n", e);
        } catch (Exception e) {
            LOGGER.error("Exception\n", e);
        }
    }

    @Override
    public int getCode() {
        return 9;
    }

    @Override
    public Type getResponseType() {
        return FulongRelayInfoJson.class;
    }

    @Override
    public String getActionName() {
        return "relay_client";
    }
}
