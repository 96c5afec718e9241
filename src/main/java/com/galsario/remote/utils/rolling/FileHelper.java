package com.galsario.remote.utils.rolling;

import java.io.File;

/**
 * File-system checks of a rolling policy, replaceable in tests.
 */
public interface FileHelper {
    boolean exists(File file);
}
