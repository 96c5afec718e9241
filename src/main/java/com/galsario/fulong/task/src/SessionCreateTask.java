/*
 * Fetches session logs for a session id and number, optionally paged, ordered and bounded by time.
 * Builder creates the task up front and writes each option into it through the package-level
 * static setters. It checks page and page size and formats times as text. Step 0 copies every
 * option into a SupportSessionSessionLogsRequest and starts it as request 1. Step 1 stores the
 * body for getSession only when the HTTP result and the server code both succeed.
 */
package com.galsario.fulong.task.src;

import com.galsario.fulong.FulongAccount;
import com.galsario.fulong.api.FulongRequest;
import com.galsario.fulong.api.src.SupportSessionSessionLogsRequest;
import com.galsario.fulong.executor.FulongExecutor;
import com.galsario.fulong.json.FulongSSSessionJson;
import com.galsario.fulong.response.FulongResponse;
import com.galsario.fulong.task.FulongTask;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SessionCreateTask extends FulongTask {
    private final int sessionId;
    private final int sessionNo;
    /**
     * Holds text already formatted by the Builder, not milliseconds; null when no start time was
     * set.
     */
    private String startTime;
    private String endTime;
    private Integer perPageSize;
    private Integer page;
    /**
     * Passed to setOrder. Only Builder.setReverse can make it true.
     */
    private boolean reverse;
    private FulongSSSessionJson session;

    public SessionCreateTask(FulongAccount context, int sessionId, int sessionNo) {
        super(context);
        this.sessionId = sessionId;
        this.sessionNo = sessionNo;
    }

    public FulongSSSessionJson getSession() {
        return this.session;
    }

    @Override
    protected boolean handleResult(int step, FulongRequest request, int requestCode, FulongResponse response) {
        switch (step) {
            case 0:
                // Any perPageSize, page or time left unset by Builder is sent as null. reverse
                // defaults to false.
                this.startRequest(1, new SupportSessionSessionLogsRequest.SupportSessionSessionLogsBuilder(this.getAccount(), this.sessionId, this.sessionNo).setStartTime(this.startTime).setEndTime(this.endTime).setPerPageSize(this.perPageSize).setPage(this.page).setOrder(this.reverse).build());
                break;
            case 1:
                if (requestCode == FulongExecutor.ResultCode.HTTP_RESULT_SUCC && response.getCode() == FulongResponse.CODE_SUCCESS) {
                    this.session = (FulongSSSessionJson) response.getBody();
                }
                break;
            default:
                break;
        }

        return super.handleResult(step, request, requestCode, response);
    }

    /**
     * These static setters let Builder write the private option fields after the task exists. They
     * check nothing, so ranges are enforced only by the Builder's public methods.
     */
    static void setEndTime(SessionCreateTask task, String endTime) {
        task.endTime = endTime;
    }

    static void setReverse(SessionCreateTask task, boolean reverse) {
        task.reverse = reverse;
    }

    static void setPage(SessionCreateTask task, Integer page) {
        task.page = page;
    }

    static void setPerPageSize(SessionCreateTask task, Integer perPageSize) {
        task.perPageSize = perPageSize;
    }

    static void setStartTime(SessionCreateTask task, String startTime) {
        task.startTime = startTime;
    }

    public static class Builder {
        /**
         * Created in the constructor, so every setter changes this one task and build() returns
         * that same object each time. A setter called after build() still changes the task already
         * handed out.
         */
        private final SessionCreateTask task;
        /**
         * Gives text in the yyyy-MM-dd HH:mm:ss shape, with a 24-hour hour field, in the JVM's
         * default time zone. Locale.US keeps the digits ASCII.
         */
        private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

        public Builder(FulongAccount context, int sessionId, int sessionNo) {
            this.task = new SessionCreateTask(context, sessionId, sessionNo);
        }

        /**
         * Turns epoch milliseconds into the formatted string at call time; the task keeps only the
         * text.
         */
        public SessionCreateTask.Builder setEndTime(long time) {
            SessionCreateTask.setEndTime(this.task, this.dateFormat.format(new Date(time)));
            return this;
        }

        public SessionCreateTask.Builder setReverse(boolean reverse) {
            SessionCreateTask.setReverse(this.task, reverse);
            return this;
        }

        /**
         * There is no upper bound check; 0 or any negative page throws.
         */
        public SessionCreateTask.Builder setPage(int page) {
            if (page < 1) {
                throw new IllegalArgumentException("only support 1 to M");
            } else {
                SessionCreateTask.setPage(this.task, page);
                return this;
            }
        }

        /**
         * Accepts 10 through 100 inclusive. For example, 9 or 101 throws IllegalArgumentException
         * and leaves any earlier value in place.
         */
        public SessionCreateTask.Builder setPerPageSize(int perPageSize) {
            if (perPageSize >= 10 && perPageSize <= 100) {
                SessionCreateTask.setPerPageSize(this.task, perPageSize);
                return this;
            } else {
                throw new IllegalArgumentException("only support 100>=size>=10");
            }
        }

        public SessionCreateTask.Builder setStartTime(long time) {
            SessionCreateTask.setStartTime(this.task, this.dateFormat.format(new Date(time)));
            return this;
        }

        public SessionCreateTask build() {
            return this.task;
        }
    }

}
