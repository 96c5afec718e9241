package com.galsario.remote.service;

import com.galsario.fulong.json.FulongCommandJson;

/**
 * Decisions consulted while the Fulong notifier handles commands; the binder passes one on every
 * update.
 */
public interface CommandPolicy {
    boolean canSendCommand();

    boolean canHandleCode(int code);

    boolean canIgnoreCode(int code);

    boolean isBusy();

    boolean checkPermission(String action, boolean matcher);

    boolean canShowPopUp(FulongCommandJson.FulongCommandPopUp popUp);

    boolean canExecute(FulongCommandJson command, String owner);

    boolean canReport(int code);
}
