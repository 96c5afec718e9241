/*
 * Connects the sessions to the system clipboard through state kept in static fields. setClip,
 * clear and release change that state through mainHandler; the one exception is the clip-file
 * deletion in clear, which runs on the caller's thread. setClip marks the session as owner and
 * counts the clip before setting it. onPrimaryClipChanged then uses that mark to leave the owner
 * out when it passes the new content, converted to ClipboardData, to the other listeners. No
 * change is reported until some addListener call has registered the system listener through watch.
 */
package com.galsario.utils.clipboard;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The device clipboard for the sessions, each under a key (its session id). A session puts remote
 * clips on it with setClip and hears of local copies through its listener; a clip a session put
 * there is not reported back to that session. The registrations are shared by all instances, as
 * there is one device clipboard.
 */
public class ClipboardManager2 implements SessionClipboard {
    private static final Logger logger = LoggerFactory.getLogger("ST-Clipboard");

    public interface Listener {
        void onClipboardChanged(@NonNull ClipboardData data);
    }

    public interface ErrorListener {
        void onError(Exception e);
    }

    /**
     * Keyed by session; a second addListener with the same key replaces the first listener.
     */
    private static final Map<String, Listener> listeners = new ConcurrentHashMap<>();
    private static volatile ErrorListener errorListener;
    /** The session that put the current clip on the device clipboard, if one did. */
    private static volatile String clipOwner;
    /** The clips put by setClip whose change the system has not reported yet (main thread only). */
    private static int pendingClips;
    private static ClipboardManager.OnPrimaryClipChangedListener systemListener;
    /** The clipboard systemListener is registered on. */
    private static ClipboardManager watched;

    private final ClipboardManager clipboard;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ClipboardManager2(@NonNull Context context) {
        clipboard = (ClipboardManager) context.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // Makes sure the clip-file folder exists before clear looks for it.
        ClipboardProvider.init(context.getApplicationContext());
    }

    public void setErrorListener(@Nullable ErrorListener listener) {
        errorListener = listener;
    }

    public void addListener(@NonNull String key, @NonNull Listener listener) {
        listeners.put(key, listener);
        // The registration is posted to the main thread; watch does nothing more when this
        // clipboard is already watched.
        mainHandler.post(this::watch);
    }

    public void removeListener(@NonNull String key) {
        listeners.remove(key);
    }

    /** Puts a session's clip on the device clipboard (on the main thread). */
    public void setClip(@NonNull String key, @NonNull ClipboardData data) {
        mainHandler.post(() -> {
            final String previous = clipOwner;
            try {
                clipOwner = key;
                // Counted before setPrimaryClip because the change is reported afterwards. For
                // example, after setClip("A", ...) the owner is A and the count is 1; when the
                // change is reported, the count falls to 0, the owner is reset, and every listener
                // except A's gets the clip.
                pendingClips++;
                clipboard.setPrimaryClip(toClipData(data));
            } catch (Exception e) {
                pendingClips--;
                // Undoes the count. The previous owner is kept only while another clip is still
                // waiting for its report.
                clipOwner = pendingClips > 0 ? previous : null;
                logger.warn("set clip failed", e);
                ErrorListener l = errorListener;
                if (l != null) {
                    l.onError(e);
                }
            }
        });
    }

    @Override
    public void clear() {
        mainHandler.post(() -> {
            // Only a clip that a session put there is cleared; a clip copied on the device is left
            // alone.
            if (clipOwner != null) {
                clipOwner = null;
                pendingClips = 0;
                try {
                    clipboard.clearPrimaryClip();
                } catch (Exception e) {
                    logger.warn("clear clip failed", e);
                }
            }
        });
        // Runs at once on the calling thread, not after the posted clearing. listFiles gives null
        // when the folder is missing or cannot be read.
        File dir = ClipboardProvider.getClipDir();
        File[] files = dir != null ? dir.listFiles() : null;
        if (files != null) {
            for (File f : files) {
                if (!f.delete()) {
                    logger.debug("clip file not deleted:{}", f);
                }
            }
        }
    }

    @Override
    public void release() {
        mainHandler.post(() -> {
            // Removes the listeners of every session and every instance, since the map is static.
            listeners.clear();
            if (watched != null) {
                watched.removePrimaryClipChangedListener(systemListener);
                watched = null;
                systemListener = null;
                pendingClips = 0;
            }
        });
    }

    private void watch() {
        // Compares instances, so repeated addListener calls add only one system listener. A
        // clipboard object other than the one being watched moves the registration to this
        // instance.
        if (watched != clipboard) {
            if (watched != null) {
                watched.removePrimaryClipChangedListener(systemListener);
            }
            watched = clipboard;
            systemListener = this::onPrimaryClipChanged;
            clipboard.addPrimaryClipChangedListener(systemListener);
        }
    }

    private void onPrimaryClipChanged() {
        // The owner is read before the count changes, so this report is matched to the clip it
        // belongs to.
        final String owner = clipOwner;
        if (pendingClips > 0) {
            pendingClips--;
        }
        if (pendingClips == 0) {
            clipOwner = null;
        }
        final ClipData clip;
        try {
            clip = clipboard.getPrimaryClip();
        } catch (Exception e) {
            logger.warn("read clip failed", e);
            return;
        }
        if (clip == null) {
            return;
        }
        final ClipboardData data = toClipboardData(clip);
        for (Map.Entry<String, Listener> entry : listeners.entrySet()) {
            // When the owner is null, as for a copy made on the device, every listener hears the
            // change.
            if (!entry.getKey().equals(owner)) {
                entry.getValue().onClipboardChanged(data);
            }
        }
    }

    @NonNull
    static ClipData toClipData(@NonNull ClipboardData data) {
        final String[] mimeTypes;
        // Without MIME types, the first item picks the type: HTML if it has HTML text, plain text
        // otherwise. For example, an item with text "hi" and HTML "<b>hi</b>" gives text/html.
        if (!data.mimeTypes.isEmpty()) {
            mimeTypes = data.mimeTypes.toArray(new String[0]);
        } else if (!data.items.isEmpty() && data.items.get(0).htmlText != null) {
            mimeTypes = new String[]{ClipDescription.MIMETYPE_TEXT_HTML};
        } else {
            mimeTypes = new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN};
        }
        ClipData clip = null;
        for (ClipboardData.Item item : data.items) {
            ClipData.Item clipItem = new ClipData.Item(item.text, item.htmlText, item.intent, item.uri);
            if (clip == null) {
                clip = new ClipData(new ClipDescription(data.label, mimeTypes), clipItem);
            } else {
                clip.addItem(clipItem);
            }
        }
        // A ClipData needs at least one item, so an empty content becomes a single empty text
        // item.
        if (clip == null) {
            clip = new ClipData(new ClipDescription(data.label, mimeTypes), new ClipData.Item(""));
        }
        return clip;
    }

    @NonNull
    static ClipboardData toClipboardData(@NonNull ClipData clip) {
        final ClipDescription description = clip.getDescription();
        // A missing description gives an empty label and no MIME types.
        final CharSequence label = description != null ? description.getLabel() : null;
        final ClipboardData.Builder builder = new ClipboardData.Builder(label != null ? label.toString() : null);
        if (description != null) {
            for (int i = 0; i < description.getMimeTypeCount(); i++) {
                builder.addMimeType(description.getMimeType(i));
            }
        }
        for (int i = 0; i < clip.getItemCount(); i++) {
            final ClipData.Item item = clip.getItemAt(i);
            // getText may return styled text, and toString keeps only its characters.
            final CharSequence text = item.getText();
            builder.addItem(ClipboardData.Item.create(text != null ? text.toString() : null,
                    item.getHtmlText(), item.getUri(), item.getIntent()));
        }
        return builder.build();
    }
}
