/*
 * Finds the next free log file name, built from a name, the formatted date and an index suffix.
 * getActiveFile starts the index at 0 and keeps building names until one does not exist on disk.
 * It uses the name, directory, extension, separator and indexPattern fields this class inherits.
 * The test constructor can pin the date by parsing dateString and can swap in a FileHelper.
 */
package com.galsario.remote.utils.rolling;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.galsario.remote.utils.StringUtils;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DateRollingPolicy extends BaseRollingPolicy {
    private static final String            defaultDatePattern = "yyyy-MM-dd";
    private final       Logger             logger             = LoggerFactory.getLogger("ST-Main");
    private final       String             dateString;
    @NonNull
    private final       SimpleDateFormat   dateFormat;
    private final       DateFormat         parser;
    private final       FileHelper         fileUtils;
    // The index unique to the date unit
    private             int                index;

    public DateRollingPolicy(@Nullable String datePattern) {
        // A null or empty pattern falls back to yyyy-MM-dd.
        dateFormat = new SimpleDateFormat(StringUtils.isEmpty(datePattern) ? defaultDatePattern : datePattern);
        dateString = null;
        parser = null;
        fileUtils = new DefaultFileHelper();
    }

    @VisibleForTesting
    public DateRollingPolicy(@Nullable String datePattern,
                             @Nullable String dateString,
                             @Nullable String parserPattern, FileHelper fileUtils) {
        dateFormat = new SimpleDateFormat(StringUtils.isEmpty(datePattern) ? defaultDatePattern : datePattern);
        this.dateString = dateString;
        // Parsing uses Locale.US, so month and day names in dateString read the same whatever the
        // device locale.
        parser = new SimpleDateFormat(parserPattern, Locale.US);
        this.fileUtils = fileUtils;
        if (null == fileUtils) {
            throw new IllegalArgumentException("Argument fileUtils should not null");
        }
    }

    @Nullable
    @Override
    public RollingPolicy.ActiveFile getActiveFile() {
        // Resetting the index makes each call start from the plain date name and count up from
        // there.
        index = 0;
        String newFileName;

        try {
            String filename;
            // Each pass advances index inside buildFileName, so the loop ends at the first free
            // path.
            do {
                newFileName = buildFileName();
                filename = new RollingFileName()
                        .setDirectory(directory)
                        .setName(newFileName)
                        .setExtension(extension)
                        .buildPath();

            } while (fileUtils.exists(new File(filename)));

            // The returned short name gets the extension appended here, since buildFileName leaves
            // it out; the full path already includes it.
            if (extension != null) {
                newFileName = newFileName + extension;
            }
            return new RollingPolicy.ActiveFile(newFileName, filename, this.directory);
        } catch (IllegalArgumentException e) {
            // An IllegalArgumentException, for example from buildPath on an empty name, ends the
            // search and the method returns null.
            logger.warn("getActiveFile exception:\n", e);
            return null;
        }
    }

    protected String getDateString() {
        Date  date = null;
        // Without dateString or parser, or when parsing fails, the current date is formatted
        // instead.
        if (!StringUtils.isEmpty(dateString) && parser != null) {
            try {
                date = parser.parse(dateString);
            } catch (ParseException e) {
                logger.warn("getDateString ParseException:\n", e);
            }
        }
        if (null == date) {
            date = new Date();
        }
        return dateFormat.format(date);
    }

    @NonNull
    protected String indexSuffix() {
        String repeat;
        // Post-increment: the first call returns an empty suffix and leaves index at 1.
        if (index++ == 0) {
            repeat = "";
        } else {
            if (StringUtils.isEmpty(indexPattern)) {
                // In numeric mode the second call gives "1" and the third gives "2".
                repeat = String.valueOf(index - 1);
            } else {
                repeat = indexPattern;
                // Pattern mode repeats indexPattern joined by separator: with pattern x and
                // separator _, the second call gives x and the third gives x_x.
                for (int i = 1; i < index - 1; i++) {
                    repeat = repeat + separator + indexPattern;
                }
            }
        }
        return repeat;
    }

    // name + separator + date + separator + index suffix, without extension
    @Override
    protected String buildFileName() {
        String suffix = indexSuffix();
        return (StringUtils.isEmpty(name) ? "" : name + separator)
               + getDateString()
               + ((!StringUtils.isEmpty(suffix)) ? separator + suffix : "");
    }
}
