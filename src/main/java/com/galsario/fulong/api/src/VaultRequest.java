/*
 * Defines a request on user/vault whose reply is read as FulongVaultJson. The Builder creates the
 * request up front and each filter setter adds title, secret or JSON filtering as a query
 * parameter before build returns that same instance.
 */
package com.galsario.fulong.api.src;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.api.FulongAPI;
import com.galsario.fulong.json.FulongVaultJson;

import java.lang.reflect.Type;

public class VaultRequest extends FulongAPI {
    @Override
    public int getCode() {
        return 125;
    }

    @Override
    public Type getResponseType() {
        return FulongVaultJson.class;
    }

    @Override
    public String getActionName() {
        return "get_vault";
    }

    /**
     * Private, so instances come only through the Builder.
     */
    private VaultRequest(FulongContext session) {
        super(session);
        setPath("user/vault");
    }

    @SuppressWarnings("unused")
    public static class Builder {
        private VaultRequest request;

        public Builder(FulongContext session) {
            request = new VaultRequest(session);
        }

        public VaultRequest build() {
            return request;
        }

        /**
         * Each filter setter skips null, so an unset filter is left out of the query rather than
         * sent.
         */
        public Builder setJsonFilter(String filter) {
            if (filter != null) {
                request.addQueryParam("json_filter", filter);
            }
            return this;
        }

        public Builder setSecretFilter(String filter) {
            if (filter != null) {
                request.addQueryParam("secret_filter", filter);
            }
            return this;
        }

        public Builder setTitleFilter(String filter) {
            if (filter != null) {
                request.addQueryParam("title_filter", filter);
            }
            return this;
        }
    }
}
