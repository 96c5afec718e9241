package com.galsario.remote.utils.rolling;

import com.galsario.remote.utils.StringUtils;

import java.io.File;

/**
 * The parts a rolling file name is built from. The directory is the folder with its sub-folder
 * below it; subclasses build the file name itself.
 */
public abstract class BaseRollingPolicy implements RollingPolicy {
    protected static final String RECORDING_NAMING_JOIN = "_";

    protected String directory;
    protected String extension;
    protected String name;
    protected String indexPattern;
    protected String separator = RECORDING_NAMING_JOIN;
    private String folder;
    private String subFolder;

    /**
     * The file name without directory and extension; each call moves on to the next candidate.
     */
    protected abstract String buildFileName();

    public BaseRollingPolicy setSeparator(String separator) {
        this.separator = separator;
        return this;
    }

    public BaseRollingPolicy setFolder(String folder) {
        this.folder = folder;
        updateDirectory();
        return this;
    }

    public BaseRollingPolicy setSubFolder(String subFolder) {
        this.subFolder = subFolder;
        updateDirectory();
        return this;
    }

    public BaseRollingPolicy setName(String name) {
        this.name = name;
        return this;
    }

    public BaseRollingPolicy setExtension(String extension) {
        this.extension = extension;
        return this;
    }

    private void updateDirectory() {
        if (StringUtils.isEmpty(subFolder)) {
            directory = folder;
        } else {
            directory = StringUtils.isEmpty(folder) ? subFolder : folder + File.separator + subFolder;
        }
    }
}
