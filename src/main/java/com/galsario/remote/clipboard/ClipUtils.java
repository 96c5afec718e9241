/*
 * Converts clipboard content between the local ClipboardData model and arrays of SessionClipData,
 * and manages the one file kept in a clip directory for image or file transfers. toSessionClipData
 * splits each local item into text, HTML and image clips, then adds a trailing mime-description
 * clip. toClipboardData folds a received clip array back into a single item. For image and file
 * clips it points at the file that createClipFile made and getFirstFile finds. Both of those work
 * on the first entry listFiles returns, so they only match up while the directory holds a single
 * file.
 */
package com.galsario.remote.clipboard;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import androidx.annotation.Nullable;

import com.galsario.utils.clipboard.ClipboardData;
import com.galsario.utils.clipboard.ClipboardProvider;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClipUtils {
    private static final Logger logger = LoggerFactory.getLogger("ST-Clip");
    public static final String CLIP_FILE_DIR = "clip_file";

    /**
     * Replaces the clip file and returns a raw descriptor opened read-write on the new empty file.
     * detachFd hands that descriptor over, so the caller owns it and must close it. Returns
     * CLIP_DESCRIPTOR_NO_FD (-1) for a null or non-directory path, and CLIP_DESCRIPTOR_CANCEL (-2)
     * when creating or opening the file throws.
     */
    public static int createClipFile(File clipDir, String fileName) {
        if (clipDir == null || !clipDir.isDirectory())
            return SessionClipData.CLIP_DESCRIPTOR_NO_FD;

        // delete the old file by send a new copy file request
        File[] files = clipDir.listFiles();
        // Only the first listed entry is deleted. The result is logged but not checked, so a
        // failed delete still goes on to create the new file.
        if (files != null && files.length >= 1) {
            boolean result = files[0].delete();
            logger.debug("delete old clipboard file result:{}", result);
        }

        // The current time in milliseconds is put in front of the given name: a clock of 5000 with
        // "a.png" gives "5000a.png".
        File file = new File(clipDir, System.currentTimeMillis() + fileName);
        try {
            boolean result = file.createNewFile();
            logger.debug("create new clipboard file result:{}", result);
            ParcelFileDescriptor clipFileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE);
            return clipFileDescriptor.detachFd();
        } catch (IOException e) {
            logger.error("create new clipboard file failed!", e);
        }
        return SessionClipData.CLIP_DESCRIPTOR_CANCEL;
    }

    /**
     * Cuts the HTML part out of a Windows CF_HTML clipboard string, whose StartHTML and EndHTML
     * header values are byte offsets into the whole UTF-8 text. A missing header, a negative
     * offset, or any parse or range failure returns the input unchanged. A null input throws,
     * because the first indexOf runs outside the try.
     */
    public static String extractHtmlFragment(String cf_html) {
        int sh_start = cf_html.indexOf("StartHTML:");
        if (sh_start < 0)
            return cf_html;

        int eh_start = cf_html.indexOf("EndHTML:");
        if (eh_start < 0)
            return cf_html;

        try {
            String sh = cf_html.substring(sh_start + "StartHTML:".length()).trim();
            // Only the first whitespace-separated token after the key is parsed, so
            // "StartHTML:0000000105 EndHTML:..." yields 105; parseInt accepts the leading zeros.
            sh = sh.split("\\s+")[0];
            int start = Integer.parseInt(sh);

            String eh = cf_html.substring(eh_start + "EndHTML:".length()).trim();
            eh = eh.split("\\s+")[0];
            int end = Integer.parseInt(eh);

            if (start < 0 || end < 0)
                return cf_html;

            logger.trace("start:{}, end:{}", start, end);
            // The offsets count bytes, not chars, so the slice is taken from the UTF-8 bytes:
            // start 105 and end 200 decode the 95 bytes in between. An end below start gives a
            // negative length, which throws and falls back to the input.
            byte[] rawBuf = cf_html.getBytes("UTF-8");
            logger.trace("string len:{}-{}", cf_html.length(), rawBuf.length);
            return new String(rawBuf, start, end - start, Charset.forName("UTF-8"));
        } catch (Exception e) {
            logger.warn("parse CF_html error!", e);
        }
        return cf_html;
    }

    /**
     * Returns null when the directory is missing, cannot be listed or is empty.
     */
    public static File getFirstFile(File clipDir) {
        if (clipDir == null || !clipDir.isDirectory())
            return null;

        File[] files = clipDir.listFiles();
        if (files != null && files.length >= 1) {
            return files[0];
        }

        return null;
    }

    /**
     * Builds one ClipboardData item, where for each format the last clip seen wins. HTML is
     * trimmed to its fragment only when trimClipContent is set. IMAGE and SELECTED_FILE_FD clips
     * both add a content uri for the clip-directory file, but only when the clip's descriptor is
     * above 0 and a context is given. Returns null for a null or empty array, or when no text,
     * HTML or uri results.
     */
    public static ClipboardData toClipboardData(@Nullable SessionClipData[] clips, @Nullable Context context, boolean trimClipContent) {
        if (clips == null || clips.length == 0)
            return null;

        String text = null, htmlString = null;
        Uri uri = null;
        MimeDescription mimeDescription = null;
        for (SessionClipData clip : clips) {
            switch (clip.getFormat()) {
                case SessionClipData.ClipFormat.TEXT:
                    text = clip.getText();
                    break;
                case SessionClipData.ClipFormat.HTML:
                    htmlString = clip.getHtml();
                    if (trimClipContent)
                        htmlString = extractHtmlFragment(htmlString);
                    break;
                case SessionClipData.ClipFormat.IMAGE:
                case SessionClipData.ClipFormat.SELECTED_FILE_FD:
                    if (clip.getFd() > 0 && context != null) {
                        File file = getFirstFile(ClipboardProvider.getClipDir());
                        if (file != null) {
                            uri = ClipboardProvider.getUriForFile(context, file);
                        }
                    }
                    break;
                case SessionClipData.ClipFormat.CLIP_MIME_DESCRIPTION:
                    mimeDescription = clip.getMimeDescription();
                    break;
            }
        }

        if (text == null && htmlString == null && uri == null) {
            logger.warn("Invalid ClipContent.Item");
            return null;
        }

        // With no description label the builder gets an empty label rather than null. Mime types
        // come only from the description and are never derived from the clip formats.
        String label = "";
        if (mimeDescription != null && mimeDescription.getLabel() != null) {
            label = mimeDescription.getLabel();
        }
        ClipboardData.Builder clipboardBuilder = new ClipboardData.Builder(label);
        ClipboardData.Item item = ClipboardData.Item.create(text, htmlString, uri, null);
        clipboardBuilder.addItem(item);
        if (mimeDescription != null && mimeDescription.getMimeTypes() != null) {
            for (String mimeType : mimeDescription.getMimeTypes()) {
                clipboardBuilder.addMimeType(mimeType);
            }
        }
        return clipboardBuilder.build();
    }

    /**
     * The formats of the clips as one mask (each format is its own bit); 0 for none.
     */
    public static int getTypes(@Nullable SessionClipData[] clips) {
        int types = 0;
        if (clips != null) {
            for (SessionClipData clip : clips) {
                types |= clip.getFormat();
            }
        }
        return types;
    }

    /**
     * Sums the int sizes into a long so the total cannot overflow; a null or empty array gives 0.
     */
    public static long getTotalSize(SessionClipData[] clips) {
        long totalSize = 0;
        if (clips == null || clips.length == 0)
            return totalSize;

        for (SessionClipData clip : clips) {
            totalSize += clip.getSize();
        }
        return totalSize;
    }

    /**
     * Expands each item into up to three clips, in the order text, HTML, image. It then adds one
     * mime-description clip for the whole data when there is a label or mime types. Returns null
     * for null data or no items. A uri is only read when a context is given and the resolver
     * reports an image type.
     */
    public static SessionClipData[] toSessionClipData(@Nullable ClipboardData clipboardData, Context context) {
        if (clipboardData == null || clipboardData.items.isEmpty())
            return null;

        ArrayList<SessionClipData> sessionClips = new ArrayList<>();
        for (int i = 0; i < clipboardData.items.size(); i++) {
            ClipboardData.Item item = clipboardData.items.get(i);
            if (item.text != null)
                sessionClips.add(SessionClipData.newTextClip(item.text));

            if (item.htmlText != null)
                sessionClips.add(SessionClipData.newHtmlClip(item.htmlText));

            if (item.uri != null && context != null) {
                try {
                    String uriType = context.getContentResolver().getType(item.uri);
                    logger.debug("uri type:{}", uriType);
                    if (uriType != null && uriType.startsWith("image")) {
                        // newImageClip reads and closes this descriptor. Any failure in the type
                        // lookup, open or decode is logged, and only this item's image is dropped.
                        ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(item.uri, "r");
                        sessionClips.add(SessionClipData.newImageClip(uriType, parcelFileDescriptor));
                    }
                } catch (Exception e) {
                    logger.error("read uri error!", e);
                }
            }
        }

        SessionClipData mimeDescription = SessionClipData.newMimeDescription(clipboardData.label, clipboardData.mimeTypes);
        if (mimeDescription != null)
            sessionClips.add(mimeDescription);

        return sessionClips.toArray(new SessionClipData[sessionClips.size()]);
    }
}
