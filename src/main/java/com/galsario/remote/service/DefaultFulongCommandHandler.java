/*
 * Decides whether a server command may be carried out. canExecute is final and picks one hook by
 * testing the command's fields in a fixed order. Every hook returns false in this class, so a
 * subclass overrides the hooks to allow a kind of command; forced disconnects and null commands
 * are allowed regardless.
 */
package com.galsario.remote.service;

import com.galsario.fulong.json.FulongCommandJson;

public class DefaultFulongCommandHandler implements CommandPolicy {

    @Override
    public boolean onUploadLog() {
        return false;
    }

    @Override
    public boolean onFetchNotifications(int period) {
        return false;
    }

    @Override
    public boolean onInfraGenUpdate(int infraGen) {
        return false;
    }

    @Override
    public boolean onCheckNotifications() {
        return false;
    }

    @Override
    public boolean onRelogin(String dest, boolean isAtok) {
        return false;
    }

    @Override
    public boolean canShowPopUp(FulongCommandJson.FulongCommandPopUp info) {
        return false;
    }

    @Override
    public boolean canReport(int tag) {
        return false;
    }

    @Override
    public final boolean canExecute(FulongCommandJson json, String owner) {
        // A null command is allowed.
        if ( json == null) return true;
        // The first matching branch wins. For a command with both isForceLogOff and isUploadLog
        // set, only onRelogin(owner, true) is consulted, and onUploadLog is never called.
        if ( json.isForceDisconn() ) {
            return true;
        } else if ( json.isForceLogOff() ) {
            return onRelogin(owner, true);
        } else if ( json.isUpdatePolicy() ) {
            return onCheckNotifications();
        } else if ( json.isUploadLog() ) {
            return onUploadLog();
        } else if ( json.getUpdateInfraGen() != null ) {
            return onInfraGenUpdate(json.getUpdateInfraGen());
        } else if ( json.getUpdateNotification() != null ) {
            return onFetchNotifications(json.getUpdateNotification());
        } else if ( json.getPopUp() != null ) {
            return canShowPopUp(json.getPopUp());
        } else if ( json.getUpdatePreference() != null ) {
            return canReport(json.getUpdatePreference());
        }
        return false;
    }
}
