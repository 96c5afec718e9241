package com.galsario.utils.clipboard;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.galsario.remote.rmm.R;

import java.io.File;

/**
 * Shares the files of remote clips (images, files) with other apps through content URIs. Its
 * files are in the cache directory's "clip_file" folder (res/xml/clipboard_paths.xml); the app's
 * manifest declares it with the authority "&lt;package&gt;.clipboard".
 */
public class ClipboardProvider extends FileProvider {
    public static final String CLIP_FILE_DIR = "clip_file";

    private static volatile File clipDir;

    public ClipboardProvider() {
        super(R.xml.clipboard_paths);
    }

    @Override
    public boolean onCreate() {
        init(getContext());
        return super.onCreate();
    }

    /** Makes the clip folder of the app's cache directory, once. */
    static void init(@Nullable Context context) {
        if (clipDir == null && context != null) {
            File dir = new File(context.getCacheDir(), CLIP_FILE_DIR);
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return;
            }
            clipDir = dir;
        }
    }

    /** The clip folder, or null before the provider or a clipboard manager was created. */
    @Nullable
    public static File getClipDir() {
        return clipDir;
    }

    @NonNull
    public static Uri getUriForFile(@NonNull Context context, @NonNull File file) {
        return getUriForFile(context, context.getPackageName() + ".clipboard", file);
    }
}
