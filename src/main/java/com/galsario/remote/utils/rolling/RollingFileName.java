/*
 * Builds a file path from directory, name and extension, and throws IllegalArgumentException when
 * the name is empty.
 */
package com.galsario.remote.utils.rolling;

import androidx.annotation.NonNull;

import com.galsario.remote.utils.StringUtils;

import java.io.File;

public class RollingFileName {
    private String extension;
    private String name;
    private String directory;

    @NonNull
    public String buildPath() {
        if (StringUtils.isEmpty(name)) {
            throw new IllegalArgumentException("missing filename");
        }

        // An empty directory yields the root separator, so a null directory and name log give
        // //log where the separator is /. The extension is appended as it is, with no dot added.
        String fullName = (StringUtils.isEmpty(directory) ? File.separator : directory)
                          + File.separator
                          + name;

        if (!StringUtils.isEmpty(extension)) {
            return fullName + extension;
        }
        return fullName;
    }

    public RollingFileName setExtension(String extension) {
        this.extension = extension;
        return this;
    }

    public RollingFileName setName(String name) {
        this.name = name;
        return this;
    }

    public RollingFileName setDirectory(String directory) {
        this.directory = directory;
        return this;
    }
}
