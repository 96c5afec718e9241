/*
 * Builds a POST to the client path carrying device details from the context. The private
 * constructor sets only the path; the Builder creates the instance, adds the fixed body fields at
 * once, and each setter appends one more body parameter to that same object. build hands back the
 * object the builder has been filling, so there is exactly one request per Builder.
 */
package com.galsario.fulong.api.src;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.api.FulongAPI;
import com.galsario.fulong.executor.FulongExecutor;

public class InitSrcRequest extends FulongAPI {
    @Override
    public int getCode() {
        return 31;
    }

    @Override
    public String getActionName() {
        return "init_src";
    }

    @Override
    public FulongExecutor.Method getHttpMethod() {
        return FulongExecutor.Method.POST;
    }

    /**
     * Private so every instance comes through the Builder, which adds the body fields right after
     * the path is set.
     */
    private InitSrcRequest(FulongContext session) {
        super(session);
        setPath("client");
    }

    @SuppressWarnings("unused")
    public static class Builder {
        private InitSrcRequest request;

        /**
         * Reads device UUID, name, OS version, MAC address and capability from the context in one
         * pass; the platform value is prefixed, so OS version 13 is sent as android/13.
         */
        public Builder(FulongContext session) {
            request = new InitSrcRequest(session);
            request.addBodyParam("dev_uuid", session.getDevUuid());
            request.addBodyParam("name", session.getDeviceName());
            request.addBodyParam("platform", String.format("android/%s", session.getOsVersion()));
            request.addBodyParam("macaddr", session.getMacAddress());
            // The capability goes out twice: its value turned into decimal text by string
            // concatenation, and its hex string form under capability_hex.
            request.addBodyParam("capability", session.getCapability().getValue() + "");
            request.addBodyParam("capability_hex", session.getCapability().getHexString());
        }

        /**
         * A null key is skipped, so aes_key appears only when given; setInfraGenStatus,
         * setPublicKey and setOnPremiseHost follow the same null rule.
         */
        public Builder setAesKey(String aesKey) {
            if (aesKey != null) {
                request.addBodyParam("aes_key", aesKey);
            }
            return this;
        }

        /**
         * Returns the instance the builder keeps filling, so a setter called after build still
         * changes the request already handed out.
         */
        public InitSrcRequest build() {
            return request;
        }

        public Builder setInfraGenStatus(Integer status) {
            if (status != null) {
                // A non-null status is sent as decimal text, so 2 becomes the string 2.
                request.addBodyParam("infra_gen_status", status + "");
            }
            return this;
        }

        public Builder setPublicKey(String pubKey) {
            if (pubKey != null) {
                request.addBodyParam("public_key", pubKey);
            }
            return this;
        }

        /**
         * Has no null check, so a null ipAddr reaches addBodyParam as passed, unlike the guarded
         * setters.
         */
        public Builder setIpAddr(String ipAddr) {
            request.addBodyParam("ip_addr", ipAddr);
            return this;
        }

        public Builder setOnPremiseHost(String onPremiseHost) {
            if (onPremiseHost != null) {
                request.addBodyParam("on_premise_host", onPremiseHost);
            }
            return this;
        }

        /**
         * Also unguarded: rmm_code is added with whatever value is given, null included.
         */
        public Builder setRmmCode(String rmmCode) {
            request.addBodyParam("rmm_code", rmmCode);
            return this;
        }
    }
}
