/*
 * Defines the lifecycle hooks a tracking holder implements: start, a partial settings reset, a
 * full reset and end. It also nests StatusCodeBuilder, which turns connection type, raw status,
 * and the multi and relayed flags into one status code. TrackingContext fills the builder through
 * its setters before calling resolveCode.
 */
package com.galsario.remote.session;

import androidx.annotation.Nullable;

import com.galsario.remote.session.builder.BaseSession.ConnectionType;

/**
 * Tracking Lifecycle.
 */
public interface TrackingLifecycle {
    void onStart();

    void resetSettings();

    void reset();

    void onEnd();

    /**
     * StatusCodeBuilder provides an independent package of logic to resolve tracking status code.
     */
    class StatusCodeBuilder {
        @Nullable
        private Integer status;
        @Nullable
        private Boolean isMulti;
        @Nullable
        private ConnectionType connType;
        @Nullable
        private Boolean isRelayed;

        /**
         * connType wins over status. Code 201 with multi true becomes 202, and any other connType
         * code is returned unchanged. Without connType, status 1 gives 102. Status 2 gives 203 if
         * relayed, otherwise 202 if multi, otherwise 201. Any other status gives 0, and null for
         * both gives null.
         */
        @Nullable
        public Integer resolveCode() {
            if (connType != null) {
                int code = connType.getCode();
                //status code(or connection mode) conversion rule:
                // connMode != 201 prefer connection mode
                // connMode == 201 and multi: 202
                if (201 == code && Boolean.TRUE.equals(isMulti)) {
                    return 202;
                } else {
                    return code;
                }
            } else if (status != null) {
                int code = status;
                switch (code) {
                    case 1:
                        return 102;
                    case 2:
                        if (Boolean.TRUE.equals(isRelayed)) {
                            return 203;
                        } else if (Boolean.TRUE.equals(isMulti)) {
                            return 202;
                        }
                        return 201;
                    default: {
                        return 0;
                    }
                }
            }
            return null;
        }

        public StatusCodeBuilder setMulti(@Nullable Boolean multi) {
            this.isMulti = multi;
            return this;
        }

        public StatusCodeBuilder setConnType(@Nullable ConnectionType connType) {
            this.connType = connType;
            return this;
        }

        public StatusCodeBuilder setStatus(@Nullable Integer status) {
            this.status = status;
            return this;
        }

        public StatusCodeBuilder setRelayed(@Nullable Boolean relayed) {
            this.isRelayed = relayed;
            return this;
        }
    }
}
