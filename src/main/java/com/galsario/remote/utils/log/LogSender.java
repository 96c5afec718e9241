package com.galsario.remote.utils.log;

import com.galsario.fulong.FulongAccount;
import com.galsario.fulong.api.LogUploadApi;

import java.io.File;

/**
 * Uploads the app's log folder to the cloud account.
 */
public interface LogSender {
    void upload(File log, FulongAccount account, LogUploadApi.UploadReason reason, boolean autoUpload);
}
