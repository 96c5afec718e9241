/*
 * Checks a fixed status URL and exposes any crisis notice it returns. Step 0 sends a UrlRequest to
 * getServerUrl() as request 1. Step 1 keeps the parsed XML body and the response's active flag
 * only when the result code is an HTTP success and the HTTP status is 200. getNextStep then
 * returns 2 after step 1 if no crisis is active, and otherwise defers to the base class.
 */
package com.galsario.fulong.task;

import com.galsario.fulong.FulongAccount;
import com.galsario.fulong.api.FulongRequest;
import com.galsario.fulong.api.UrlRequest;
import com.galsario.fulong.executor.FulongExecutor.ResultCode;
import com.galsario.fulong.json.FulongNotificationJson;
import com.galsario.fulong.response.FulongResponse;
import com.galsario.fulong.xml.FulongSystemcrisisXML;

import java.net.HttpURLConnection;

public class SystemCrisisTask extends FulongTask {
    /**
     * Stays false unless a successful step 1 sets it, so a failed first check also makes
     * getNextStep return 2.
     */
    private boolean active;
    private FulongSystemcrisisXML systemCrisisInfo;

    public SystemCrisisTask(FulongAccount context) {
        super(context);
    }

    @annotation.ServerUrl
    public String getServerUrl() {
        return "https://be-status.service.example/";
    }

    /**
     * Builds a new notification object from the XML's info on each call. Returns null until a
     * successful check has stored the XML.
     */
    public FulongNotificationJson getNotificationJson() {
        return systemCrisisInfo != null ? new FulongNotificationJson(systemCrisisInfo.getInfo()) : null;
    }

    @Override
    protected boolean handleResult(int step, FulongRequest what, int requestCode, FulongResponse response) {
        switch (step) {
            case 0:
                UrlRequest request = new UrlRequest(getAccount());
                request.setUrl(getServerUrl());
                startRequest(1, request);
                break;
            case 1:
                // Reads the result code from the response, not from the requestCode parameter, and
                // also requires HTTP 200.
                if (response.getResultCode() == ResultCode.HTTP_RESULT_SUCC && HttpURLConnection.HTTP_OK == response.getHttpCode()) {
                    this.systemCrisisInfo = (FulongSystemcrisisXML) response.getBody();
                    this.active = response.isActive();
                }
                break;
        }
        return super.handleResult(step, what, requestCode, response);
    }

    @Override
    protected int getNextStep(int lastStep, int requestCode) {
        // Stop after a successful check when no crisis is active
        if (lastStep == 1 && !this.active) {
            return 2;
        }
        return super.getNextStep(lastStep, requestCode);
    }
}
