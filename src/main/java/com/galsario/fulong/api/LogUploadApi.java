package com.galsario.fulong.api;

import android.util.Base64;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.executor.FulongExecutor;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;
import java.util.Locale;

/**
 * Uploads the app's log archive: POST logs with the token FulongUploadTask obtained. The answer
 * names the log id support finds the upload under.
 */
public class LogUploadApi extends FulongAPI {

    /**
     * Who asked for the upload: the user (Send log) or the cloud (its uploadLog command).
     */
    public enum UploadReason {
        UPLOAD_RESON_USER,
        UPLOAD_RESON_BACKEND
    }

    public static class LogIdJson {
        @SerializedName("log_id")
        private String logId;

        public String getLogId() {
            return logId;
        }
    }

    public LogUploadApi(FulongContext session, UploadReason reason, boolean autoUpload, String fileName, byte[] archive) {
        super(session);
        setPath("logs");
        JsonObject body = new JsonObject();
        body.addProperty("reason", reason.name().toLowerCase(Locale.US));
        body.addProperty("auto", autoUpload);
        body.addProperty("name", fileName);
        body.addProperty("content", Base64.encodeToString(archive, Base64.NO_WRAP));
        setBody(body.toString());
    }

    @Override
    public String getActionName() {
        return "log_upload";
    }

    @Override
    public Type getResponseType() {
        return LogIdJson.class;
    }

    @Override
    public FulongExecutor.Method getHttpMethod() {
        return FulongExecutor.Method.POST;
    }
}
