/*
 * Declares boolean hooks for command events such as log upload, notification fetch, relogin,
 * pop-ups, execution and reporting; CloudServiceBinder passes its instance to
 * FulongNotifier.handleCommands.
 */
package com.galsario.remote.service;

import com.galsario.fulong.json.FulongCommandJson;

public interface CommandPolicy {
    boolean onUploadLog();

    boolean onFetchNotifications(int period);

    boolean onInfraGenUpdate(int infraGen);

    boolean onCheckNotifications();

    boolean onRelogin(String dest, boolean isAtok);

    boolean canShowPopUp(FulongCommandJson.FulongCommandPopUp popUp);

    boolean canExecute(FulongCommandJson command, String owner);

    boolean canReport(int code);
}
