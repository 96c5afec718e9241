/*
 * Uploads a log either from credentials, with uploadLog, or by following an existing LogFileInfo,
 * with attachLogTask, and reports a SendLogResult to the caller's callback. uploadLog sets the
 * state to ST_STARTED and runs UploadTask in the background. UploadTask resolves the API address
 * through a lookup when none is given, builds an account, creates a log through LogManager, and
 * starts a FulongUploadTask whose listener begins the log upload. The agent observes the current
 * LogFileInfo. When that log reaches STOPPED, update stores the log id and reports success or
 * failure. notifyResult sets the state to ST_COMPLETED so another run can start. cancel reports -1
 * and suppresses later results.
 */
package com.galsario.remote.rmm.preference.sendlog;

import com.galsario.fulong.task.FulongTask;
import com.galsario.fulong.task.FulongUploadTask;
import com.galsario.remote.lookup.FqdnBean;
import com.galsario.remote.lookup.LookupClient;
import com.galsario.remote.lookup.LookupConfig;
import com.galsario.remote.lookup.LookupManager;
import com.galsario.remote.lookup.LookupQuery;
import com.galsario.remote.lookup.LookupRequest;
import com.galsario.remote.lookup.LookupResults;
import com.galsario.remote.lookup.LookupService;
import com.galsario.remote.login.LoginConfig;
import com.galsario.remote.rmm.preference.SendLogFragment;
import com.galsario.remote.utils.log.LogFileInfo;
import com.galsario.remote.utils.log.LogManager;
import com.galsario.remote.utils.thread.ThreadUtils;
import com.galsario.fulong.FulongAccount;

import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.galsario.remote.utils.StringUtils;

public class SendLogAgentImpl implements SendLogAgent, Observer {
    private static final Logger LOG = LoggerFactory.getLogger("ST-FLSendLogAgentImpl");

    private final LogManager         logManager;
    private       LoginConfig        loginManager;
    private final LookupClient requestFactory;

    /**
     * ST_STARTED makes uploadLog and attachLogTask return without doing anything. notifyResult
     * moves the state to ST_COMPLETED.
     */
    private State  state;
    /**
     * Set by cancel and cleared at the start of each run. While it is true, notifyResult drops
     * every result except -1.
     */
    private boolean cancelRequested;
    /**
     * Future of the background UploadTask. Only uploadLog assigns it, and cancel interrupts it
     * through cancel(true).
     */
    private Future        task;
    private SendLogCallback callback;
    /**
     * The log this agent currently observes. It is replaced by attachLogTask and by each
     * UploadTask run, and the observer is removed from the old log before it is replaced.
     */
    private LogFileInfo   logTask;
    /**
     * Optional receiver that is given the log id when an upload succeeds.
     */
    private SendLogFragment.LogIdStore listener;

    public SendLogAgentImpl(LogManager logManager, LoginConfig loginManager, LookupClient requestFactory) {
        this.logManager = logManager;
        this.loginManager = loginManager;
        this.requestFactory = requestFactory;
        this.state = State.ST_UNINIT;
    }

    @Override
    public void uploadLog(final SendLogArgument args, SendLogCallback callback) {
        LOG.trace("args:{}", args);
        // A second call during a running upload is dropped, and the existing callback stays in
        // place.
        if (state == State.ST_STARTED) {
            LOG.warn("Reset task has already started");
            return;
        }
        this.state = State.ST_STARTED;
        this.cancelRequested = false;
        this.callback = callback;
        this.task = ThreadUtils.execute(new UploadTask(args), "UploadLog");
    }

    private void notifyResult(SendLogResult result) {
        LOG.trace("result:{}", result);
        // The state is marked completed before the callback runs, so the callback can start a new
        // run. The state also becomes completed when the result is dropped below.
        state = State.ST_COMPLETED;
        // once canceled, only the cancel result itself is delivered
        if (result.result != -1 && cancelRequested) {
            return;
        }
        // With no callback, the result is only written to the trace log.
        if (callback != null) {
            callback.onComplete(result);
        }
    }

    @Override
    public void attachLogTask(LogFileInfo logFileInfo, SendLogCallback callback) {
        if (state == State.ST_STARTED) {
            LOG.warn("current state is started, unexpected!");
            return;
        }
        this.state = State.ST_STARTED;
        this.cancelRequested = false;
        // The previous log is detached so its notifications no longer reach update, which reads
        // only the current logTask field.
        if (this.logTask != null) {
            this.logTask.deleteObserver(this);
        }
        this.logTask = logFileInfo;
        this.callback = callback;
        // From here on, status changes of this log arrive through update.
        this.logTask.addObserver(this);
    }

    @Override
    public void cancel() {
        // cancel acts at most once per started run. When called while idle, or a second time, it
        // only logs a warning.
        if (this.state != State.ST_STARTED || this.cancelRequested) {
            LOG.warn("Reset task is not start or already complete!");
            return;
        }
        this.cancelRequested = true;
        if (task != null) {
            // The -1 result is delivered at once from the cancelling thread, without waiting for
            // the upload thread to stop.
            task.cancel(true);
        }
        notifyResult(new SendLogResult(-1));
    }

    public void setListener(SendLogFragment.LogIdStore listener) {
        this.listener = listener;
    }

    @Override
    public void update(Observable observable, Object o) {
        if (logTask == null) {
            LOG.error("unexpected, upload task is null!");
            return;
        }
        // The status is read from the logTask field, not from the observable argument. Only
        // STOPPED is acted on, and every other status is ignored.
        LogFileInfo.Status status = logTask.getStatus();
        LOG.trace("state:{}", status);
        switch (status) {
            case STOPPED: {
                // Observing stops before the result is reported, so a later notification from this
                // log cannot report again.
                logTask.deleteObserver(this);
                if (logTask.isSucceeded()) {
                    String logId = logTask.getLogId();
                    if (listener != null) {
                        listener.save(logId);
                    }
                    // ofSuccess stores its first argument as the API address, so for this result
                    // getApiAddress returns the log id.
                    notifyResult(SendLogResult.ofSuccess(logId, logTask));
                } else {
                    notifyResult(SendLogResult.ofFailure(logTask.getErrorCode(), logTask));
                }
                break;
            }
            default:
                break;
        }
    }

    private class UploadTask implements Runnable {
        private final SendLogArgument args;

        public UploadTask(SendLogArgument args) {
            this.args = args;
        }

        @Override
        public void run() {
            // An empty address triggers a lookup. The region is derived from the username, and a
            // "signin" query is sent with the argument's lookup version and region code.
            String address = args.address;
            if (StringUtils.isEmpty(address)) {
                int region = requestFactory.lookupRegion(args.username);
                LookupConfig.Builder settings = requestFactory.settingsBuilder();
                settings.setRegion(region);
                LookupManager manager = requestFactory.getManager();
                LookupRequest lookupRequest = new LookupRequest(manager, new LookupConfig(settings).build());
                LookupQuery query = new LookupQuery.Builder().username(args.username).region(region).
                        action("signin").lookupVersion(args.lookupVersion).
                        regionCode(args.regionCode).appId(settings.appId).build();
                LookupResults.Result lookupData = LookupService.getInstance().lookup(lookupRequest, query);
                // Code 1 counts as success. A non-null result with any other code is reported as
                // CODE_LOOKUP_FAILED, which is 100. A null result ends the run without calling
                // notifyResult.
                if (lookupData == null || lookupData.code != 1) {
                    LOG.warn("lookup data:{}", lookupData);
                    if (lookupData != null) {
                        notifyResult(new SendLogResult(SendLogResult.CODE_LOOKUP_FAILED));
                    }
                    return;
                }
                // The lookup data is cast to FqdnBean, and its API address becomes the base URL.
                address = ((FqdnBean) lookupData.data).getApi();
            }
            LOG.trace("apiAddress:{}", address);
            FulongAccount account = LoginConfig.create(null).newBuilder().
                    setCredentials(args.username, args.password).setBaseUrl(StringUtils.normalize(address)).build();

            FulongTask.TaskListener listener = new FulongTask.TaskListener() {
                @Override
                public void onFinished(FulongTask task, int taskResult, boolean valid) {
                    // Results with valid set to false are ignored, and so is taskResult 1.
                    // taskResult 2 starts observing the log and uploads it. Any other value, for
                    // example 3 with valid set to true, is reported as CODE_UPLOAD_FAILED, which
                    // is 101.
                    if (valid && taskResult != 1) {
                        if (taskResult != 2) {
                            notifyResult(new SendLogResult(SendLogResult.CODE_UPLOAD_FAILED));
                        } else {
                            // logTask is read when the callback fires, so it refers to the log
                            // created further down in run.
                            logTask.addObserver(SendLogAgentImpl.this);
                            logTask.upload();
                        }
                    }
                }
            };

            if (logTask != null) {
                logTask.deleteObserver(SendLogAgentImpl.this);
            }
            // The log is created with autoUpload enabled for this username, folder, account and
            // reason.
            logTask = logManager.createLog(args.username, new LogFileInfo.Builder().folder(args.logFolder).
                    account(account).reason(args.reason).autoUpload(true).build());
            FulongTask uploadTask = new FulongUploadTask(account);
            uploadTask.setListener(listener);
            // The upload task is started only after logTask has been assigned, so the listener
            // sees the new log.
            uploadTask.start();
        }
    }

}
