/*
 * Permissions the app asks for: audio/video recording and file transfer.
 */
package com.galsario.remote;

public enum PermissionType {
    AV_RECORD_PERMISSION,
    FILE_TRANSFER_PERMISSION,
}
