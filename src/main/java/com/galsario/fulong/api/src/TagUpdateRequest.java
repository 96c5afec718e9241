/*
 * Renames a tag or changes its kind with a PUT to tags/<id>. It sends only the fields whose
 * arguments are non-null, with kind as decimal text; kind 3 becomes "3".
 */
package com.galsario.fulong.api.src;

import com.galsario.fulong.FulongAccount;
import com.galsario.fulong.api.FulongApiRequest;
import com.galsario.fulong.executor.FulongExecutor;

import java.util.Locale;

public class TagUpdateRequest extends FulongApiRequest {
    public TagUpdateRequest(FulongAccount account, int tagId, String name, Integer kind) {
        super(account);
        setPath(String.format(Locale.getDefault(), "tags/%s", tagId));
        if (name != null) {
            addField("name", name);
        }
        if (kind != null) {
            addField("kind", String.valueOf(kind));
        }
    }

    /**
     * Returns the base class value unchanged rather than a number of its own.
     */
    @Override
    public int apiId() {
        return super.apiId();
    }

    @Override
    public String apiName() {
        return "update_tag";
    }

    @Override
    public FulongExecutor.Method method() {
        return FulongExecutor.Method.PUT;
    }

}
