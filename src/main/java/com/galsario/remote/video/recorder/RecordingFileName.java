package com.galsario.remote.video.recorder;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.galsario.remote.utils.StringUtils;
import com.galsario.remote.utils.rolling.DateRollingPolicy;
import com.galsario.remote.utils.rolling.FileHelper;

/**
 * Builds names as prefix, name, date, suffix, tag, then a two-digit index, joined by
 * RECORDING_NAMING_JOIN.
 */
public class RecordingFileName extends DateRollingPolicy {

    private int index;
    private String suffix;
    private String tag;
    private final String datePattern = "yyyymmdd_HHmmss";
    /**
     * prefix, suffix and tag are set only through the setters below; the constructor arguments go
     * to the superclass.
     */
    private String prefix;

    /**
     * @param fileNamePattern  file name pattern
     * @param fileNamePrefix   file name prefix
     * @param fileNameSuffix   file name suffix
     * @param fileHelper       file helper
     */
    @VisibleForTesting
    public RecordingFileName(@Nullable String fileNamePattern, @Nullable String fileNamePrefix, @Nullable String fileNameSuffix,
                             FileHelper fileHelper) {
        super(fileNamePattern, fileNamePrefix, fileNameSuffix, fileHelper);

    }

    public RecordingFileName(@Nullable String fileNamePattern) {
        super(fileNamePattern);
    }

    @Override
    protected String buildFileName() {
        // A part gets no join in front only when nothing precedes it. The date always gets one, so
        // a name with neither prefix nor name part starts with the join.
        String ret = "";

        if (!StringUtils.isEmpty(prefix)) {
            ret = ret + (StringUtils.isEmpty(ret) ? prefix :
                    RECORDING_NAMING_JOIN + prefix);
        }

        if (!StringUtils.isEmpty(name)) {
            ret =

                    ret + (StringUtils.isEmpty(ret) ? name :
                            RECORDING_NAMING_JOIN + name
                    );
        }

        // append date
        ret = ret + RECORDING_NAMING_JOIN + getDateString();
        if (!StringUtils.isEmpty(suffix)) {
            ret = ret + (StringUtils.isEmpty(ret) ? suffix :
                    RECORDING_NAMING_JOIN + suffix);
        }

        // append tag
        if (!StringUtils.isEmpty(tag)) {
            ret =
                    ret + (StringUtils.isEmpty(ret) ?

                            tag :
                            RECORDING_NAMING_JOIN + tag);
        }

        // append index, always two digits: 01, 02, 03
        ret =

                ret + "_" + String.format("%02d", index);


        String subPostfix = indexSuffix();

        // The index suffix is appended only when a tag is set.
        if (!StringUtils.isEmpty(tag)) {
            ret = ret + (

                    StringUtils.isEmpty(ret) ? subPostfix :
                            RECORDING_NAMING_JOIN + subPostfix);
        }

        return ret;
    }

    public RecordingFileName setIndex(int index) {
        this.index = index;
        return this;
    }

    public RecordingFileName setSuffix(String suffix) {
        this.suffix = suffix;
        return this;
    }

    public RecordingFileName setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public RecordingFileName setPrefix(String prefix) {
        this.prefix = prefix;
        return this;
    }
}
