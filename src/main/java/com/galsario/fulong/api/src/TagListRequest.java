/*
 * Defines a POST on the tags path with no parameters, reading the reply as FulongTagsJson and
 * keeping the base class's code.
 */
package com.galsario.fulong.api.src;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.api.FulongAPI;
import com.galsario.fulong.executor.FulongExecutor;
import com.galsario.fulong.json.FulongTagsJson;

import java.lang.reflect.Type;

public class TagListRequest extends FulongAPI {
    public TagListRequest(FulongContext session) {
        super(session);
        setPath("tags");
    }

    @Override
    public int getCode() {
        // Defers to FulongAPI instead of returning a fixed code like the other requests here.
        return super.getCode();
    }

    @Override
    public Type getResponseType() {
        return FulongTagsJson.class;
    }

    @Override
    public String getActionName() {
        return "tag_list";
    }

    @Override
    public FulongExecutor.Method getHttpMethod() {
        return FulongExecutor.Method.POST;
    }
}
