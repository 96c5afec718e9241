/*
 * Renders a view tree into an ARGB bitmap the size of the view and writes it as a PNG, creating
 * missing parent folders first.
 */
package com.galsario.remote.rmm;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Draws a window's decor view into a PNG file (needs @GraphicsMode(NATIVE)). */
final class Screenshots {
    private Screenshots() {
    }

    static File write(View decor, File out) throws IOException {
        // Math.max(1, ...) keeps createBitmap from getting a zero size, which it rejects, when the
        // view has not been laid out; a 0×0 decor gives a 1×1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        out.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            // PNG is lossless and ignores the quality value; a false result from compress is
            // turned into an IOException.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, os)) {
                throw new IOException("compress failed");
            }
        }
        return out;
    }
}
