package com.galsario.remote.utils.log;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps the log upload of each account while it runs, so a screen opened during an upload can
 * follow it; recording the finished upload lets it go.
 */
public class LogManager implements LogRecorder {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Log");

    private final Map<String, LogFileInfo> logs = new HashMap<>();

    public synchronized LogFileInfo createLog(String account, LogFileInfo logFile) {
        logs.put(account, logFile);
        return logFile;
    }

    /**
     * The account's upload while it is running, else null.
     */
    public synchronized LogFileInfo findLogFile(String account) {
        LogFileInfo logFile = logs.get(account);
        if (logFile == null || logFile.getStatus() != LogFileInfo.Status.UPLOADING) {
            return null;
        }
        return logFile;
    }

    @Override
    public synchronized void record(String account, LogFileInfo logFile) {
        if (logFile == null) {
            return;
        }
        LOG.info("log upload for {}: succeeded:{}, log id:{}, error:{}", account, logFile.isSucceeded(),
                logFile.getLogId(), logFile.getErrorCode());
        if (logs.get(account) == logFile) {
            logs.remove(account);
        }
    }
}
