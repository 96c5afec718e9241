/*
 * Defines a request on the servers path whose query parameters are assembled once from a Builder.
 * The builder only stores values; build passes it to the private constructor, which copies each
 * field through static accessors, rejects a missing simple mode, and then adds the parameters in
 * order. Each build call creates a fresh request from the builder's current values.
 */
package com.galsario.fulong.api.src;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.api.FulongAPI;
import com.galsario.fulong.json.FulongServersJson;

import java.lang.reflect.Type;

import com.galsario.remote.utils.StringUtils;

public class ServersListRequest extends FulongAPI {
    /**
     * Copied from the builder at construction; shareMode is a primitive, so it is 0 when never
     * set.
     */
    private int shareMode;
    private Integer simpleMode;
    private String group;
    private Integer category;

    @Override
    public int getCode() {
        return 7;
    }

    @Override
    public Type getResponseType() {
        return FulongServersJson.class;
    }

    @Override
    public String getActionName() {
        return "srs_list";
    }

    private ServersListRequest(Builder builder) {
        super(Builder.getSession(builder));
        setPath("servers");
        shareMode = Builder.getShareMode(builder);
        simpleMode = Builder.getSimpleMode(builder);
        // simple_mode is required: build throws IllegalArgumentException when setSimpleMode was
        // never called or was given null, before any query parameter is added.
        if (simpleMode == null) {
            throw new IllegalArgumentException("Client version should not be NULL");
        }
        group = Builder.getGroup(builder);
        category = Builder.getCategory(builder);
        addQueryParam("dev_uuid", Builder.getSession(builder).getDevUuid());
        addQueryParam("share_mode", String.valueOf(shareMode));
        addQueryParam("simple_mode", String.valueOf(simpleMode));
        // group is sent only when StringUtils.isEmpty says it has content; otherwise the parameter
        // is left out.
        if (!StringUtils.isEmpty(group)) {
            addQueryParam("group", group);
        }
        // category has no null check, and String.valueOf on a null Integer yields the text null,
        // so an unset category is sent as that text.
        addQueryParam("category", String.valueOf(category));
    }

    @SuppressWarnings("unused")
    public static class Builder {
        private int shareMode;
        private Integer simpleMode;
        private String group;
        private Integer category;
        private FulongContext session;

        public Builder(FulongContext session) {
            this.session = session;
        }

        /**
         * Package-level static getters through which the request constructor reads the builder's
         * state.
         */
        static Integer getCategory(Builder builder) {
            return builder.category;
        }

        static FulongContext getSession(Builder builder) {
            return builder.session;
        }

        static String getGroup(Builder builder) {
            return builder.group;
        }

        static int getShareMode(Builder builder) {
            return builder.shareMode;
        }

        static Integer getSimpleMode(Builder builder) {
            return builder.simpleMode;
        }

        /**
         * Creates a new request from the current values on every call, so one builder can produce
         * several requests.
         */
        public ServersListRequest build() {
            return new ServersListRequest(this);
        }

        public Builder setCategory(Integer category) {
            this.category = category;
            return this;
        }

        public Builder setGroup(String group) {
            this.group = group;
            return this;
        }

        public Builder setShareMode(int shareMode) {
            this.shareMode = shareMode;
            return this;
        }

        /**
         * Must be called with a non-null value before build, or build throws.
         */
        public Builder setSimpleMode(Integer simpleMode) {
            this.simpleMode = simpleMode;
            return this;
        }
    }
}
