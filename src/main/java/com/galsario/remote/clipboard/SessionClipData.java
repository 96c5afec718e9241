/*
 * Holds one clipboard payload of a single format. The payload is either a byte array (UTF-8 text,
 * UTF-8 HTML, UTF-8 mime-description JSON, or PNG image bytes) or a detached file descriptor with
 * its size. Static factories build each kind. Each getter decodes the bytes only when the format
 * matches and returns null otherwise. The format values are distinct single bits, so several
 * formats can be OR-ed into one mask.
 */
package com.galsario.remote.clipboard;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.ParcelFileDescriptor;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.utils.HexUtils2;
import com.galsario.remote.utils.StringUtils;
import com.galsario.fulong.GsonHolder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Keep
public class SessionClipData {
    private static final Logger mLogger = LoggerFactory.getLogger("ST-Clipboard");

    /**
     * Source-only annotation marking int parameters as clip formats. The values 1, 8, 16, 64 and
     * 128 each occupy their own bit.
     */
    @Retention(RetentionPolicy.SOURCE)
    /* package */ @interface ClipFormat {
        int TEXT = 1;
        int IMAGE = 8;
        int HTML = 16;

        /**
         * clip file dfd
         */
        int SELECTED_FILE_FD = 64;

        int CLIP_MIME_DESCRIPTION = 128;
    }

    /**
     * Negative sentinels stored in fd or returned in its place, since real descriptors are 0 or
     * above. toClipboardData only treats a descriptor above 0 as present.
     */
    public static final int CLIP_DESCRIPTOR_NO_FD = -1;
    public static final int CLIP_DESCRIPTOR_CANCEL = -2;
    public static final int CLIP_DESCRIPTOR_NOT_SUPPORTED = -3;

    private final int format;
    private int size;
    /**
     * Starts as CLIP_DESCRIPTOR_NO_FD. Only newImageClip2 replaces it with a real descriptor.
     */
    private int fd;
    private byte[] data;

    public SessionClipData(@ClipFormat int format) {
        this.format = format;
        this.fd = CLIP_DESCRIPTOR_NO_FD;
    }

    public static SessionClipData newHtmlClip(String html) {
        SessionClipData data = new SessionClipData(ClipFormat.HTML);
        data.data = html.getBytes(StringUtils.UTF8_CHARSET);
        // The size counts the UTF-8 bytes, which the getters read.
        data.size = data.data.length;
        return data;
    }

    /**
     * Decodes the image behind the descriptor and re-encodes it as lossless PNG (the quality
     * argument does not affect PNG). If decoding yields no bitmap, data stays null and size stays
     * 0. The descriptor is closed in every case, and an IOException from closing is swallowed.
     */
    public static SessionClipData newImageClip(String mime, @NonNull ParcelFileDescriptor fileDescriptor) {
        SessionClipData data = new SessionClipData(ClipFormat.IMAGE);
        try {
            try {
                Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor());
                if (bitmap != null) {
                    // Compress the bitmap to PNG
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                    data.data = outputStream.toByteArray();
                    data.size = outputStream.size();
                }
            } finally {
                fileDescriptor.close();
            }
        } catch (IOException ignored) {

        }
        return data;
    }

    /**
     * Reads no bytes. It records the stat size and detaches the descriptor, so the clip takes
     * ownership of it. If the size is unknown (-1), larger than an int, or any call throws, fd
     * stays NO_FD and the caller keeps the descriptor.
     */
    public static SessionClipData newImageClip2(String mime, @NonNull ParcelFileDescriptor fileDescriptor) {
        SessionClipData data = new SessionClipData(ClipFormat.IMAGE);

        try {
            long statSize = fileDescriptor.getStatSize();
            if (statSize > -1 && statSize <= Integer.MAX_VALUE) {
                data.size = (int)statSize;
                data.fd = fileDescriptor.detachFd();
            }
        }catch (Exception e) {

        }

        return data;
    }

    public static SessionClipData newMimeDescription(@Nullable String desc, @Nullable Collection<String> mimes) {
        // Returns null only when there is no label and no mime types. A label with no types, even
        // an empty label, still produces a clip.
        if (desc == null && (mimes == null || mimes.isEmpty()))
            return null;

        MimeDescription mimeDescription = new MimeDescription();
        mimeDescription.setLabel(desc);
        if (mimes != null) {
            for (String mime : mimes) {
                mimeDescription.addMimeType(mime);
            }
        }
        // The JSON is stored as UTF-8, and size counts its bytes.
        String descStr = GsonHolder.getGson().toJson(mimeDescription);
        if (!StringUtils.isEmpty(descStr)) {
            SessionClipData data = new SessionClipData(ClipFormat.CLIP_MIME_DESCRIPTION);
            data.data = descStr.getBytes(StringUtils.UTF8_CHARSET);
            data.size = data.data.length;
            return data;
        } else {
            mLogger.warn("Gson from SessionClipDescription to string failed");
            return null;
        }
    }

    public static SessionClipData newTextClip(@NonNull String text) {
        SessionClipData data = new SessionClipData(ClipFormat.TEXT);
        data.data = text.getBytes(StringUtils.UTF8_CHARSET);
        data.size = data.data.length;
        return data;
    }

    public byte[] getData() {
        return data;
    }

    public int getFd() {
        return fd;
    }

    public int getFormat() {
        return format;
    }

    /**
     * Reads the first size bytes through HexUtils2.readCString. getHtmlText does the same but also
     * accepts TEXT clips.
     */
    public String getHtml() {
        if (ClipFormat.HTML == format && data != null) {
            return HexUtils2.readCString(data, 0, size);
        }
        return null;
    }

    public String getHtmlText() {
        if ((ClipFormat.HTML == format || ClipFormat.TEXT == format) && data != null) {
            return HexUtils2.readCString(data, 0, size);
        }
        return null;
    }

    /**
     * Parses the stored JSON back into a MimeDescription; returns null for any other format or
     * when there is no data.
     */
    public MimeDescription getMimeDescription() {
        if (ClipFormat.CLIP_MIME_DESCRIPTION == format && data != null) {
            String descString = new String(data, StringUtils.UTF8_CHARSET);
            return GsonHolder.getGson().fromJson(descString, MimeDescription.class);
        }
        return null;
    }

    public String getMimeDescriptionString() {
        if (ClipFormat.CLIP_MIME_DESCRIPTION == format && data != null) {
            return new String(data, StringUtils.UTF8_CHARSET);
        }
        return null;
    }

    public int getSize() {
        return size;
    }

    public String getText() {
        if (ClipFormat.TEXT == format && data != null) {
            return HexUtils2.readCString(data, 0, size);
        }
        return null;
    }

    /**
     * Prints the decoded payload only for text, HTML and mime-description clips; image bytes are
     * never printed.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("SessionClipData{");
        sb.append("format:" + format);
        sb.append(", size:" + size);
        sb.append(", fd:" + fd);
        switch (format) {
            case ClipFormat.TEXT:
            case ClipFormat.HTML:
                sb.append(", dataStr:[" + getHtmlText() + "]");
                break;
            case ClipFormat.CLIP_MIME_DESCRIPTION:
                if (data != null)
                    sb.append(", description:[" + getMimeDescriptionString() + "]");
                break;
        }
        sb.append("}");
        return sb.toString();
    }
}
