/*
 * Fetches file logs for a session identified by team code, support session id and session id, with
 * optional paging, order and time bounds. Builder creates the task at once and stores each option
 * through the static setters below. It checks page and page size and formats times as text. Step 0
 * passes the three ids in that order, followed by every option, to SupportSessionFileLogsBuilder
 * and starts request 1. Step 1 keeps the body for getSessionFile when the HTTP result and server
 * code both succeed.
 */
package com.galsario.fulong.task.src;

import com.galsario.fulong.FulongAccount;
import com.galsario.fulong.api.FulongRequest;
import com.galsario.fulong.api.src.SupportSessionFileLogsRequest;
import com.galsario.fulong.executor.FulongExecutor;
import com.galsario.fulong.json.FulongSSSessionFileJson;
import com.galsario.fulong.response.FulongResponse;
import com.galsario.fulong.task.FulongTask;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SessionFileTask extends FulongTask {
    private final int teamCode;
    private final int supportSessionId;
    private final int sessionId;
    /**
     * Both time fields hold Builder-formatted text and stay null when unset.
     */
    private String startTime;
    private String endTime;
    /**
     * Boxed so that an unset size or page reaches the request as null rather than 0.
     */
    private Integer perPageSize;
    private Integer page;
    /**
     * Sent through setOrder. It stays false unless Builder.setReverse(true) is called.
     */
    private boolean reverse;
    private FulongSSSessionFileJson sessionFile;

    public SessionFileTask(FulongAccount context, int teamCode, int supportSessionId, int sessionId) {
        super(context);
        this.teamCode = teamCode;
        this.supportSessionId = supportSessionId;
        this.sessionId = sessionId;
    }

    public FulongSSSessionFileJson getSessionFile() {
        return this.sessionFile;
    }

    @Override
    protected boolean handleResult(int step, FulongRequest request, int requestCode, FulongResponse response) {
        switch (step) {
            case 0:
                // Any perPageSize, page or time left unset by Builder is sent as null. reverse
                // defaults to false.
                this.startRequest(1,
                        new SupportSessionFileLogsRequest.SupportSessionFileLogsBuilder(this.getAccount(),
                                this.teamCode, this.supportSessionId, this.sessionId).setStartTime(this.startTime)
                                .setEndTime(this.endTime).setPerPageSize(this.perPageSize).setPage(this.page)
                                .setOrder(this.reverse).build());
                break;
            case 1:
                if (requestCode == FulongExecutor.ResultCode.HTTP_RESULT_SUCC && response.getCode() == FulongResponse.CODE_SUCCESS) {
                    this.sessionFile = (FulongSSSessionFileJson) response.getBody();
                }
                break;
            default:
                break;
        }

        return super.handleResult(step, request, requestCode, response);
    }

    /**
     * Static writers for the Builder. They skip all checks, so only the Builder's public methods
     * keep page at least 1 and size within 10 to 100.
     */
    static void setStartTime(SessionFileTask task, String startTime) {
        task.startTime = startTime;
    }

    static void setReverse(SessionFileTask task, boolean reverse) {
        task.reverse = reverse;
    }

    static void setPage(SessionFileTask task, Integer page) {
        task.page = page;
    }

    static void setPerPageSize(SessionFileTask task, Integer perPageSize) {
        task.perPageSize = perPageSize;
    }

    static void setEndTime(SessionFileTask task, String endTime) {
        task.endTime = endTime;
    }

    public static class Builder {
        /**
         * The one task every setter mutates. build() returns it without copying, so later setter
         * calls still change it.
         */
        private final SessionFileTask task;
        /**
         * Formats as yyyy-MM-dd HH:mm:ss with a 24-hour hour field, in the JVM's default time
         * zone, using Locale.US digits.
         */
        private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

        public Builder(FulongAccount context, int teamCode, int supportSessionId, int sessionId) {
            this.task = new SessionFileTask(context, teamCode, supportSessionId, sessionId);
        }

        /**
         * Formats the epoch-millisecond value immediately; the task never sees the number.
         */
        public SessionFileTask.Builder setEndTime(long time) {
            SessionFileTask.setEndTime(this.task, this.dateFormat.format(new Date(time)));
            return this;
        }

        public SessionFileTask.Builder setReverse(boolean reverse) {
            SessionFileTask.setReverse(this.task, reverse);
            return this;
        }

        /**
         * There is no upper bound check; 0 or any negative page throws.
         */
        public SessionFileTask.Builder setPage(int page) {
            if (page < 1) {
                throw new IllegalArgumentException("only support 1 to M");
            } else {
                SessionFileTask.setPage(this.task, page);
                return this;
            }
        }

        /**
         * Accepts sizes 10 through 100 inclusive. For example, 10 and 100 pass, while 5 or 150
         * throw IllegalArgumentException.
         */
        public SessionFileTask.Builder setPerPageSize(int perPageSize) {
            if (perPageSize >= 10 && perPageSize <= 100) {
                SessionFileTask.setPerPageSize(this.task, perPageSize);
                return this;
            } else {
                throw new IllegalArgumentException("only support 100>=size>=10");
            }
        }

        public SessionFileTask.Builder setStartTime(long time) {
            SessionFileTask.setStartTime(this.task, this.dateFormat.format(new Date(time)));
            return this;
        }

        public SessionFileTask build() {
            return this.task;
        }
    }
}
