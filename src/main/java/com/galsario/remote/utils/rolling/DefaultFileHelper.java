/*
 * Answers existence checks directly from the device's real file system.
 */
package com.galsario.remote.utils.rolling;

import java.io.File;

public class DefaultFileHelper implements FileHelper {
    @Override
    public boolean exists(File file) {
        return file.exists();
    }
}
