/*
 * Models the client policy as a tree of nested classes that Gson maps to and from JSON keys.
 * Callers fill it through chained with* methods, which return the object they set, and set*
 * methods, which return nothing. Fields use boxed types and JsonObject, so any part can stay null
 * as unset. The proxy, meta and recording settings are kept as raw JsonObject trees, and their
 * inner keys are carried without being modeled here.
 */
package com.galsario.fulong.json;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The client's policy as the cloud keeps it (policy_src): which UI and security settings apply,
 * the web socket settings and feature control. "proxy" and "meta" are passed through as they come.
 */
public class FulongPolicySRCJson {
    /**
     * Boxed, so the flag can be null (unset) rather than only true or false.
     */
    @SerializedName("readonly")
    private Boolean readonly;

    @SerializedName("dev_uid")
    private String devUid;

    @SerializedName("enabled")
    private Boolean enabled;

    @SerializedName("policy")
    private PolicySRC policy;

    @SerializedName("proxy")
    private JsonObject proxy;

    @SerializedName("meta")
    private JsonObject meta;

    /**
     * Unlike the with* methods, this setter returns nothing, so it cannot be chained.
     */
    public void setReadonly(Boolean readonly) {
        this.readonly = readonly;
    }

    /**
     * Returns this so calls chain, for example new
     * FulongPolicySRCJson().withDevUid(id).withPolicy(p).
     */
    public FulongPolicySRCJson withDevUid(String devUid) {
        this.devUid = devUid;
        return this;
    }

    public FulongPolicySRCJson withPolicy(PolicySRC policy) {
        this.policy = policy;
        return this;
    }

    /**
     * Each of the four sections is a separate nested object under "policy"; a section left null is
     * unset.
     */
    public static class PolicySRC {
        @SerializedName("ui_control")
        private UIControl uiControl;

        @SerializedName("security_control")
        private SecurityControl securityControl;

        @SerializedName("web_socket")
        private WebSocket webSocket;

        @SerializedName("feature_control")
        private FeatureControl featureControl;

        public PolicySRC withUiControl(UIControl uiControl) {
            this.uiControl = uiControl;
            return this;
        }

        public PolicySRC withSecurityControl(SecurityControl securityControl) {
            this.securityControl = securityControl;
            return this;
        }

        public PolicySRC withWebSocket(WebSocket webSocket) {
            this.webSocket = webSocket;
            return this;
        }

        /**
         * The only section set through a void setter, so it takes a separate statement after a
         * with* chain.
         */
        public void setFeatureControl(FeatureControl featureControl) {
            this.featureControl = featureControl;
        }

        /**
         * UI switches; in this class only showOSLogon and connBubble have setters.
         */
        public static class UIControl {
            @SerializedName("show_os_logon")
            private Boolean showOSLogon;

            @SerializedName("conn_bubble")
            private ConnBubble connBubble;

            @SerializedName("my_calendar")
            private String myCalendar;

            /**
             * Numeric, unlike the Boolean switches around it.
             */
            @SerializedName("access_computer_notes")
            private Integer accessComputerNotes;

            @SerializedName("remote_mic")
            private Boolean remoteMic;

            @SerializedName("wacom_bridge")
            private Boolean wacomBridge;

            @SerializedName("device_redirect")
            private Boolean deviceRedirect;

            public void setShowOSLogon(Boolean showOSLogon) {
                this.showOSLogon = showOSLogon;
            }

            public void setConnBubble(ConnBubble connBubble) {
                this.connBubble = connBubble;
            }

            /**
             * The three bubble switches nest under "conn_bubble"; each with* method returns this
             * ConnBubble for chaining.
             */
            public static class ConnBubble {
                @SerializedName("show_remote_bubble")
                private Boolean showRemoteBubble;

                @SerializedName("show_file_bubble")
                private Boolean showFileBubble;

                @SerializedName("show_cmpt_bubble")
                private Boolean showCmptBubble;

                public ConnBubble withShowRemoteBubble(Boolean show) {
                    this.showRemoteBubble = show;
                    return this;
                }

                public ConnBubble withShowFileBubble(Boolean show) {
                    this.showFileBubble = show;
                    return this;
                }

                public ConnBubble withShowCmptBubble(Boolean show) {
                    this.showCmptBubble = show;
                    return this;
                }
            }
        }

        public static class SecurityControl {
            @SerializedName("save_credential")
            private Boolean saveCredential;

            @SerializedName("save_security_code")
            private Boolean saveSecurityCode;

            @SerializedName("anti_screen_capture")
            private Boolean antiScreenCapture;

            /**
             * Raw JSON objects, so whatever keys they hold are carried unchanged and unmodeled.
             */
            @SerializedName("force_session_recording")
            private JsonObject forceSessionRecording;

            @SerializedName("sos_force_session_recording")
            private JsonObject sosForceSessionRecording;

            public SecurityControl withSaveCredential(Boolean save) {
                this.saveCredential = save;
                return this;
            }

            public SecurityControl withSaveSecurityCode(Boolean save) {
                this.saveSecurityCode = save;
                return this;
            }
        }

        public static class WebSocket {
            @SerializedName("api_gateway")
            private String apiGateway;

            /**
             * Boxed Long, so null leaves it unset.
             */
            @SerializedName("ping_pong")
            private Long pingPong;

            /**
             * A list of strings as read from JSON; this class has no setter for it.
             */
            @SerializedName("subscribable")
            private List<String> subscribable;

            public void setPingPong(Long pingPong) {
                this.pingPong = pingPong;
            }
        }

        public static class FeatureControl {
            @SerializedName("notification")
            private String notification;

            /**
             * Returns this FeatureControl, so it can be built inline, as in setFeatureControl(new
             * FeatureControl().withNotification(n)).
             */
            public FeatureControl withNotification(String notification) {
                this.notification = notification;
                return this;
            }
        }
    }
}
