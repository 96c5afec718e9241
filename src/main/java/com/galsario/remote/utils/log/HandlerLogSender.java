/*
 * Starts one LogFileInfo upload per call and watches it until STOPPED, which arrives on that
 * upload's own thread. Success, or the fourth failure for the same folder path, clears the path's
 * count. Each earlier failure raises the count and posts a delayed MSG_RETRY message to the
 * handler's callback. The callback decides whether to call upload() again.
 */
package com.galsario.remote.utils.log;

import android.os.Handler;
import android.os.Looper;

import com.galsario.fulong.FulongAccount;
import com.galsario.fulong.api.LogUploadApi;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Uploads each log folder as a LogFileInfo. A failed upload is handed back to the callback, on
 * the looper, as a message whose obj is the folder's path, after RETRY_DELAY_MS; at most
 * MAX_RETRIES times per folder.
 */
public class HandlerLogSender implements LogSender {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Log");
    private static final int MSG_RETRY = 1;
    private static final long RETRY_DELAY_MS = 30_000L;
    private static final int MAX_RETRIES = 3;

    private final Handler handler;
    /**
     * Retry messages already posted per folder path. It is guarded by its own lock because
     * observers run on the upload threads.
     */
    private final Map<String, Integer> retries = new HashMap<>();

    public HandlerLogSender(Looper looper, Handler.Callback callback) {
        this.handler = new Handler(looper, callback);
    }

    @Override
    public void upload(File log, FulongAccount account, LogUploadApi.UploadReason reason, boolean autoUpload) {
        final LogFileInfo info = new LogFileInfo.Builder().folder(log).account(account).reason(reason)
                .autoUpload(autoUpload).build();
        // The observer also hears UPLOADING; only STOPPED carries a result.
        info.addObserver((observable, status) -> {
            if (status == LogFileInfo.Status.STOPPED) {
                onStopped(log.getPath(), info);
            }
        });
        info.upload();
    }

    private void onStopped(String path, LogFileInfo info) {
        synchronized (retries) {
            if (info.isSucceeded()) {
                LOG.info("log uploaded, id:{}", info.getLogId());
                retries.remove(path);
                return;
            }
            // Trace: the first failure finds 0, stores 1 and posts a retry. After three posted
            // retries the next failure finds 3 and gives up.
            final int count = retries.containsKey(path) ? retries.get(path) : 0;
            if (count >= MAX_RETRIES) {
                LOG.warn("log upload failed:{}, giving up", info.getErrorCode());
                retries.remove(path);
                return;
            }
            retries.put(path, count + 1);
        }
        LOG.info("log upload failed:{}, retry", info.getErrorCode());
        // The message is sent outside the lock. Its obj is the path, so the callback can tell
        // which folder to upload again.
        handler.sendMessageDelayed(handler.obtainMessage(MSG_RETRY, path), RETRY_DELAY_MS);
    }
}
