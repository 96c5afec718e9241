/*
 * Receives frames through an ImageReader whose surface is handed to the target, wraps each frame's
 * hardware buffer in a Bitmap, and redraws that bitmap onto every attached output surface. Each
 * output has its own crop, rotation and scaling. Every state change is posted to one "render"
 * HandlerThread, which also receives the image callbacks. setSize must precede start, and
 * addSurface must come before onSurfaceClipped, onSurfaceChanged or drawTo can affect a surface.
 * stop tears down the reader and forgets all outputs.
 */
package com.galsario.media.video;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.HardwareBuffer;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.Surface;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

@TargetApi(Build.VERSION_CODES.M)
public class ImageRenderer implements SurfaceListener.ExtendedSurfaceListener {
    private final static Logger LOG = LoggerFactory.getLogger("ST-Media");

    /**
     * Touched only inside code that runs on the render thread, so it needs no synchronization.
     */
    private final Map<Surface, SurfaceState> surfaceStates = new HashMap<>();

    private final SurfaceListener target;

    private final Handler handler;

    /**
     * Copy-on-write, so listeners can be added or removed from any thread while the render thread
     * iterates. The entry added by the constructor redraws all outputs.
     */
    private final List<SurfaceListener.ExtendedSurfaceListener.DrawListener> drawCallbacks = new CopyOnWriteArrayList<>();

    private int width;
    private int height;

    /**
     * With acquireLatestImage, older queued frames are dropped, so a slow draw skips frames
     * instead of queueing them.
     */
    private static final int MAX_IMAGES = 2;
    private final int format;
    /**
     * Non-null exactly between a completed start and stop, which isRunning relies on.
     */
    private ImageReader reader;

    /**
     * Holds the latest frame and is recycled on replacement and on stop. It stays null below API
     * Q, where no frame is wrapped, so nothing is drawn there.
     */
    private Bitmap bitmap;

    private final ImageReader.OnImageAvailableListener imageListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader imageReader) {
            LOG.trace("");
            // try-with-resources closes the Image after the draw listeners run. Any exception is
            // logged and that frame is dropped.
            try (Image image = imageReader.acquireLatestImage()) {
                if (image != null) {
                    LOG.trace("image:{} format:{} width:{} height:{} timestamp:{}",
                            image,
                            image.getFormat(), image.getWidth(), image.getHeight(), image.getTimestamp());

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        HardwareBuffer hardwareBuffer = image.getHardwareBuffer();
                        LOG.trace("format:{} width:{} height:{} usage:0x{}",
                                hardwareBuffer.getFormat(),
                                hardwareBuffer.getWidth(),
                                hardwareBuffer.getHeight(),
                                Long.toHexString(hardwareBuffer.getUsage()));
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && image.getHardwareBuffer() != null) {
                        if (bitmap != null) {
                            bitmap.recycle();
                        }
                        bitmap = Bitmap.wrapHardwareBuffer(image.getHardwareBuffer(), null);
                        if (bitmap != null) {
                            LOG.trace("bitmap={} size={}x{} config=<{}>",
                                    bitmap,
                                    bitmap.getWidth(),
                                    bitmap.getHeight(),
                                    bitmap.getConfig());
                        }
                    }

                    // These run on the render thread, so the built-in listener's onSurfaceReady
                    // calls draw inline before onImageAvailable returns.
                    for (DrawListener cb : drawCallbacks) {
                        if (cb != null) {
                            cb.onDraw();
                        }
                    }
                }
            } catch (Exception e) {
                LOG.warn("Failed to process image - {}", e.getMessage());
            }
        }
    };

    public ImageRenderer(SurfaceListener target) {
        this(target, ImageFormat.PRIVATE);
    }

    public ImageRenderer(SurfaceListener target, int format) {
        LOG.trace("");
        this.target = target;
        this.format = format;

        drawCallbacks.add(new DrawListener() {
            @Override
            public void onDraw() {
                for (Surface s : surfaceStates.keySet()) {
                    onSurfaceReady(s);
                }
            }
        });

        // finalize quits this looper, and release hands the handler to HandlerUtils.
        HandlerThread thread = new HandlerThread("render");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    private boolean isRunning() {
        return reader != null;
    }

    public void release() {
        HandlerUtils.release(handler);
    }

    private static class SurfaceState {
        @Nullable
        public Rect crop;

        @Nullable
        public DrawListener callback;

        /**
         * Degrees clockwise applied when drawing; 0 skips rotation.
         */
        public int rotation;
    }

    @Override
    public void onSurfaceChanged(@NonNull Surface surface, int rotation) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                LOG.trace("onSetOutputScale");
                SurfaceState s = surfaceStates.get(surface);
                if (s != null) {
                    s.rotation = rotation;
                }
            }
        });
    }

    @Override
    public void addDrawListener(@NonNull DrawListener callback) {
        LOG.trace("cb:{}", callback);
        drawCallbacks.add(callback);
    }

    @Override
    public void onSurfaceReady(@NonNull Surface surface) {
        LOG.trace("surface:{}", surface);
        Runnable r = new Runnable() {
            @Override
            public void run() {
                LOG.trace("onDraw");
                if (bitmap == null) {
                    LOG.warn("no image");
                    return;
                }

                // A null canvas skips both the draw and the surface's callback.
                Canvas c = surface.lockHardwareCanvas();
                if (c != null) {
                    SurfaceState state = surfaceStates.get(surface);

                    Matrix m = new Matrix();

                    int srcWidth = bitmap.getWidth();
                    int srcHeight = bitmap.getHeight();

                    // Translating by the negated corner moves the crop's top-left to the origin,
                    // and the crop's size becomes the source size.
                    if (state != null && state.crop != null) {
                        Rect crop = state.crop;
                        srcWidth = crop.width();
                        srcHeight = crop.height();
                        m.postTranslate(-crop.left, -crop.top);
                    }

                    // Rotation turns about the origin, so the image lands in negative coordinates
                    // and dx and dy shift it back. For 1920x1080 at 90, (x,y) maps to (-y,x), so x
                    // spans -1080..0, and dx = srcHeight = 1080 moves it to 0..1080. Only
                    // remainders 90, 180 and 270 get an offset.
                    if (state != null && state.rotation != 0) {
                        int rotation = state.rotation % 360;
                        m.postRotate(state.rotation);

                        int dx = 0;
                        int dy = 0;
                        switch (rotation) {
                            case 0:
                                // no change
                                break;
                            case 90:
                                dx = srcHeight;
                                break;
                            case 180:
                                dx = srcWidth;
                                dy = srcHeight;
                                break;
                            case 270:
                                dy = srcWidth;
                                break;
                        }

                        m.postTranslate(dx, dy);
                        // At 90 or 270 the sizes swap. With 1920x1080, srcWidth becomes
                        // 1080+1920-1920 = 1080 and srcHeight becomes 1080+1920-1080 = 1920.
                        if (state.rotation % 180 != 0) { // +-90 swap
                            int temp = srcWidth;
                            srcWidth = srcHeight + srcWidth - temp;
                            srcHeight = srcHeight + temp - srcHeight;
                        }
                    }

                    // Each axis is scaled on its own to fill the canvas. For example, 1080x1920
                    // onto a 540x960 canvas scales by 0.5 and 0.5, while other aspect ratios
                    // stretch.
                    m.postScale((float) c.getWidth() / srcWidth, (float) c.getHeight() / srcHeight);
                    c.drawBitmap(bitmap, m, null);
                    LOG.trace("draw bitmap={}", bitmap);

                    surface.unlockCanvasAndPost(c);

                    // The per-surface callback fires only after the frame has been posted.
                    if (state != null && state.callback != null) {
                        state.callback.onDraw();
                    }
                }
            }
        };

        // Runs inline on the render thread and is queued from any other thread.
        if (handler.getLooper() != Looper.myLooper()) {
            handler.post(r);
        } else {
            r.run();
        }
    }

    @Override
    public void removeSurface(@NonNull Surface surface) {
        LOG.trace("surface:{}", surface);
        handler.post(new Runnable() {
            @Override
            public void run() {
                LOG.trace("onDetachSurface");
                surfaceStates.remove(surface);
            }
        });
    }

    @Override
    public void drawTo(@NonNull Surface surface, @Nullable DrawListener callback) {
        LOG.trace("surface:{} cb:{}", surface, callback);
        handler.post(new Runnable() {
            @Override
            public void run() {
                LOG.trace("onSetOutputCallback");
                SurfaceState state = surfaceStates.get(surface);
                if (state != null) {
                    state.callback = callback;
                }
            }
        });
    }

    @Override
    public void removeDrawListener(@NonNull DrawListener callback) {
        LOG.trace("cb:{}", callback);
        drawCallbacks.remove(callback);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        LOG.trace("");

        // stop only posts its teardown. quitSafely still delivers messages already queued, so that
        // teardown runs before the looper ends.
        if (isRunning()) {
            stop();
        }

        handler.getLooper().quitSafely();
    }

    @Override
    public void addSurface(@NonNull Surface surface) {
        LOG.trace("surface:{}", surface);
        handler.post(new Runnable() {
            @Override
            public void run() {
                LOG.trace("onAttachSurface");
                // Re-adding a known surface keeps its crop, rotation and callback.
                if (!surfaceStates.containsKey(surface)) {
                    surfaceStates.put(surface, new SurfaceState());
                }
            }
        });
    }

    @Override
    public void onSurfaceClipped(@NonNull Surface surface, Rect crop) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                LOG.trace("onSetOutputCrop");
                SurfaceState state = surfaceStates.get(surface);
                if (state != null) {
                    state.crop = crop;
                }
            }
        });
    }

    @Override
    public void start() {
        LOG.trace("");
        handler.post(new Runnable() {
            @Override
            public void run() {
                LOG.trace("onStart");
                if (isRunning()) {
                    LOG.debug("already start");
                    return;
                }

                // Without an earlier setSize, start does nothing and must be called again after
                // the size is set.
                if (width == 0 || height == 0) {
                    LOG.warn("not configure");
                    return;
                }

                reader = ImageReader.newInstance(width, height, format, MAX_IMAGES);
                // Images arrive on the render thread, the same thread that owns surfaceStates and
                // bitmap.
                reader.setOnImageAvailableListener(imageListener, handler);

                LOG.trace("reader:{} format:{} width:{} height:{}",
                        reader, reader.getImageFormat(), reader.getWidth(), reader.getHeight());

                Surface surface = reader.getSurface();
                LOG.trace("create input surface:{}", surface);

                if (target != null) {
                    // The target renders into this reader surface, and stop removes it from the
                    // target before closing the reader.
                    target.addSurface(surface);
                }
            }
        });
    }

    @Override
    public void stop() {
        LOG.trace("");
        handler.post(new Runnable() {
            @Override
            public void run() {
                LOG.trace("onStop");
                if (!isRunning()) {
                    LOG.debug("not started");
                    return;
                }

                LOG.trace("onStop");

                if (target != null) {
                    target.removeSurface(reader.getSurface());
                }

                reader.close();
                reader = null;

                if (bitmap != null) {
                    bitmap.recycle();
                    bitmap = null;
                }

                // All outputs are forgotten, so after a restart they must be added again with
                // addSurface.
                surfaceStates.clear();
            }
        });
    }

    /**
     * The size is read only by start, so a running reader keeps its old size until stop and start.
     */
    public void setSize(int width, int height) {
        LOG.trace("width:{} height:{}", width, height);
        handler.post(new Runnable() {
            @Override
            public void run() {
                LOG.trace("onSetSize");
                if (ImageRenderer.this.width != width || ImageRenderer.this.height != height) {
                    ImageRenderer.this.width = width;
                    ImageRenderer.this.height = height;
                }
            }
        });
    }

}
