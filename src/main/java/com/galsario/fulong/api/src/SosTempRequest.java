/*
 * Defines a request on sos_invitation with no query or body parameters, reading the reply into
 * FulongSOSTempJson.
 */
package com.galsario.fulong.api.src;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.api.FulongAPI;
import com.galsario.fulong.json.FulongSOSTempJson;

import java.lang.reflect.Type;

public class SosTempRequest extends FulongAPI {
    public SosTempRequest(FulongContext session) {
        super(session);
        setPath("sos_invitation");
    }

    @Override
    public int getCode() {
        return 148;
    }

    @Override
    public Type getResponseType() {
        return FulongSOSTempJson.class;
    }

    @Override
    public String getActionName() {
        return "get_sos_temp";
    }
}
