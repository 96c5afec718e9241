/*
 * Defines a request on the features path that sends the context's device UUID as the dev_uuid
 * query parameter and reads the reply into FulongFeaturesJson, so callers need only the context to
 * build it.
 */
package com.galsario.fulong.api.src;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.api.FulongAPI;
import com.galsario.fulong.json.FulongFeaturesJson;

import java.lang.reflect.Type;

public class FeaturesRequest extends FulongAPI {
    public FeaturesRequest(FulongContext session) {
        super(session);
        setPath("features");
        addQueryParam("dev_uuid", session.getDevUuid());
    }

    @Override
    public int getCode() {
        return 10;
    }

    @Override
    public Type getResponseType() {
        return FulongFeaturesJson.class;
    }

    @Override
    public String getActionName() {
        return "feature";
    }
}
