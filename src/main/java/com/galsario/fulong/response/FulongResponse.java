package com.galsario.fulong.response;

import com.galsario.fulong.json.FulongCommandJson;

import java.security.cert.X509Certificate;

/**
 * What one call of the cloud API gave: how the HTTP exchange ended (resultCode, a
 * FulongExecutor.ResultCode), the HTTP status, and the answer's code, message and data. Code 20200
 * is success.
 */
public class FulongResponse {
    public static final int CODE_SUCCESS = 20200;

    private final int resultCode;
    private final int httpCode;
    private final int code;
    private final String message;
    private final Object body;
    private final X509Certificate[] certificates;
    private volatile FulongCommandJson command;

    public FulongResponse(int resultCode, int httpCode, int code, String message, Object body,
                          X509Certificate[] certificates) {
        this.resultCode = resultCode;
        this.httpCode = httpCode;
        this.code = code;
        this.message = message;
        this.body = body;
        this.certificates = certificates;
    }

    public int getResultCode() {
        return resultCode;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Object getBody() {
        return body;
    }

    public Object getData() {
        return body;
    }

    /**
     * The command the answer carried ("command"), else null.
     */
    public FulongCommandJson getCommand() {
        return command;
    }

    public void setCommand(FulongCommandJson command) {
        this.command = command;
    }

    /**
     * The server's chain when the connection failed because nobody trusts it.
     */
    public X509Certificate[] getCertificates() {
        return certificates;
    }

    @Override
    public String toString() {
        return "FulongResponse{result=" + resultCode + ", http=" + httpCode + ", code=" + code + ", message=" + message + '}';
    }
}
