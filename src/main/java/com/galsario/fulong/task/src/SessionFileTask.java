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

/**
 * Requests file logs for three ids. Paging, order and time filters are set through Builder.
 */
public class SessionFileTask extends FulongTask {
    private final int first;
    private final int second;
    private final int third;
    private String beginTime;
    private String startTime;
    private Integer size;
    private Integer count;
    private boolean flag;
    private FulongSSSessionFileJson sessionFile;

    public SessionFileTask(FulongAccount context, int first, int second, int third) {
        super(context);
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public FulongSSSessionFileJson getSessionFile() {
        return this.sessionFile;
    }

    @Override
    protected boolean handleResult(int step, FulongRequest request, int requestCode, FulongResponse response) {
        switch (step) {
            case 0:
                // Any size, count or time left unset by Builder is sent as null. flag defaults to
                // false.
                this.startRequest(1,
                        new SupportSessionFileLogsRequest.SupportSessionFileLogsBuilder(this.getAccount(),
                                this.first, this.second, this.third).setStartTime(this.beginTime)
                                .setEndTime(this.startTime).setPerPageSize(this.size).setPage(this.count)
                                .setOrder(this.flag).build());
                break;
            case 1:
                // The result is stored only for requestCode 2 with code 20200.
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
     * These package-private static setters let Builder fill fields that have no public setter.
     */
    static void setBeginTime(SessionFileTask task, String beginTime) {
        task.beginTime = beginTime;
    }

    static void setFlag(SessionFileTask task, boolean flag) {
        task.flag = flag;
    }

    static void setCount(SessionFileTask task, Integer count) {
        task.count = count;
    }

    static void setSize(SessionFileTask task, Integer size) {
        task.size = size;
    }

    static void setStartTime(SessionFileTask task, String startTime) {
        task.startTime = startTime;
    }

    /**
     * Creates the task at once and fills it in place. build returns the same instance every time,
     * so setters called after build still change that task.
     */
    public static class Builder {
        private final SessionFileTask task;
        /**
         * Each Builder owns its own formatter, since SimpleDateFormat is not thread-safe. It uses
         * the JVM default time zone, so 0 in UTC gives "1970-01-01 00:00:00".
         */
        private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

        public Builder(FulongAccount context, int first, int second, int third) {
            this.task = new SessionFileTask(context, first, second, third);
        }

        public SessionFileTask.Builder setStartTime(long time) {
            SessionFileTask.setStartTime(this.task, this.dateFormat.format(new Date(time)));
            return this;
        }

        public SessionFileTask.Builder setFlag(boolean flag) {
            SessionFileTask.setFlag(this.task, flag);
            return this;
        }

        /**
         * There is no upper bound check; 0 or any negative count throws.
         */
        public SessionFileTask.Builder setCount(int count) {
            if (count < 1) {
                throw new IllegalArgumentException("only support 1 to M");
            } else {
                SessionFileTask.setCount(this.task, count);
                return this;
            }
        }

        /**
         * Accepts 10 through 100 inclusive; 9 or 101 throws.
         */
        public SessionFileTask.Builder setSize(int size) {
            if (size >= 10 && size <= 100) {
                SessionFileTask.setSize(this.task, size);
                return this;
            } else {
                throw new IllegalArgumentException("only support 100>=size>=10");
            }
        }

        public SessionFileTask.Builder setBeginTime(long time) {
            SessionFileTask.setBeginTime(this.task, this.dateFormat.format(new Date(time)));
            return this;
        }

        public SessionFileTask build() {
            return this.task;
        }
    }
}
