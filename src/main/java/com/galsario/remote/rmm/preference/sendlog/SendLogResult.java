/*
 * Result of one send-log run: a BaseResult code plus optional details. The code is 0 for success,
 * 1 for a log failure, -1 for cancel, 100 when the lookup fails and 101 when the upload fails.
 */
package com.galsario.remote.rmm.preference.sendlog;

import com.galsario.remote.BaseResult;
import com.galsario.remote.utils.log.LogFileInfo;

public class SendLogResult extends BaseResult {

    public static final int CODE_LOOKUP_FAILED = 100;
    public static final int CODE_UPLOAD_FAILED = 101;

    private String      apiAddress;
    private Integer     resultCode;
    private LogFileInfo logTask;

    public SendLogResult(int code) {
        super(code);
    }

    public static SendLogResult ofFailure(Integer resultCode, LogFileInfo task) {
        // The detail code is the log's own error code, which is separate from the result code 1.
        SendLogResult result = new SendLogResult(1);
        result.resultCode = resultCode;
        result.logTask = task;
        return result;
    }

    public static SendLogResult ofSuccess(String address, LogFileInfo task) {
        // SendLogAgentImpl passes the log id as the address, so apiAddress holds that id.
        SendLogResult result = new SendLogResult(0);
        result.apiAddress = address;
        result.logTask = task;
        return result;
    }

    public Integer getResultCode() {
        return resultCode;
    }

    public String getApiAddress() {
        return apiAddress;
    }

    public LogFileInfo getLogTask() {
        return logTask;
    }
}
