/*
 * Renders video frames that a producer writes into an input Surface onto any number of output
 * Surfaces, using OpenGL ES 1.x fixed-function drawing on a dedicated "render" HandlerThread. Most
 * EGL and GL work, and all use of the outputs map, the input SurfaceTexture and the context, is
 * posted to that thread, so those calls run one at a time in posting order. The constructor queues
 * EGL display setup and config choice. start creates the context. Once a context, a nonzero size
 * and an output all exist, the input SurfaceTexture is created and handed to the listener. Each
 * new frame notifies the draw listeners, onSurfaceReady draws the latest frame to one output, and
 * removeSurface or stop tear everything down.
 */
package com.galsario.media.video;

import android.annotation.TargetApi;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES10;
import android.opengl.GLES11;
import android.opengl.GLES11Ext;
import android.opengl.GLException;
import android.opengl.GLUtils;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Closeable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
public class GlRenderer implements SurfaceListener.ExtendedSurfaceListener {
    private static final Logger     LOG                     = LoggerFactory.getLogger("ST-Media");
    /**
     * Used only as an attribute key in RecordableConfigChooser, which asks for configs having it
     * set to 1.
     */
    private static final int        EGL_RECORDABLE_ATTRIB   = 0x3142;

    /**
     * These switches are read on the render thread, so changes after construction may not affect
     * the display setup that the constructor has already queued.
     */
    public static boolean logEglExtensions = false;
    public static boolean logEglConfigs    = false;
    public static boolean logGlExtensions  = false;

    /**
     * Bound to the looper of the "render" thread started in the constructor; posting here is how
     * every public method reaches the EGL context.
     */
    private final Handler                            handler;
    private final SurfaceListener                    listener;
    /**
     * Keyed by the caller's Surface, so later calls with the same Surface find its OutputSurface;
     * read and written only inside runnables on the render thread.
     */
    private final Map<Surface, OutputSurface>        outputs       = new HashMap<>();
    /**
     * Copy-on-write lets addDrawListener and removeDrawListener run on any thread without posting
     * while onFrameAvailable iterates on the render thread.
     */
    private final List<DrawListener>                 drawCallbacks = new CopyOnWriteArrayList<>();
    /**
     * inputSurface and surfaceTexture are both set by setupInputSurface and both cleared by
     * releaseInputSurface; a non-null value blocks a second setup.
     */
    private       Surface                            inputSurface;
    private       SurfaceTexture                     surfaceTexture;
    private       int                                textureId;
    private       int                                vertexBufferId;
    /**
     * Default buffer size for the input SurfaceTexture; while either is zero, setupInputSurface
     * refuses to run.
     */
    private       int                                width;
    private       int                                height;

    private EGLContext  eglContext              = EGL14.EGL_NO_CONTEXT;
    private EGLDisplay  eglDisplay              = EGL14.EGL_NO_DISPLAY;
    private EGLConfig   eglConfig;
    /**
     * Refreshed from the SurfaceTexture on every frame and loaded as the GL texture matrix when
     * drawing.
     */
    private final float[] transformMatrix       = new float[16];

    /**
     * Read once, on the render thread, when the constructor's queued setup runs.
     */
    public ConfigChooser configChooser = new RecordableConfigChooser();

    /**
     * Registered with the render handler in setupInputSurface, so callbacks arrive on the render
     * thread, which the looper check below enforces.
     */
    private final SurfaceTexture.OnFrameAvailableListener   frameAvailableListener  = new SurfaceTexture.OnFrameAvailableListener() {
        @Override
        public synchronized void onFrameAvailable(SurfaceTexture surface) {
            if (handler.getLooper()!= Looper.myLooper()) {
                throw new RuntimeException("Should run in GL thread");
            }
            // Drops callbacks from a texture that is no longer in use: from O on by asking whether
            // it is released, before O by comparing it with the current surfaceTexture.
            if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.O) {
                if (surface.isReleased()) {
                    return;
                }
            } else if (surface!= surfaceTexture) {
                return;
            }

            // Latches the newest producer frame into textureId; this needs a current GL context on
            // this thread, which setupInputSurface or onSurfaceReady has made current.
            surface.updateTexImage();
            surface.getTransformMatrix(transformMatrix);

            // Only listeners are told here; no output is drawn until onSurfaceReady is called.
            for (DrawListener drawCallback: drawCallbacks) {
                if (drawCallback!=null)
                    drawCallback.onDraw();
            }
        }
    };


    /**
     * Supplies the EGL attribute list, with key/value pairs ending in EGL_NONE, handed to
     * eglChooseConfig during display setup.
     */
    public interface ConfigChooser {
        int[] getConfigAttribs();
    }


    /**
     * Requests 8-bit RGBA configs for GLES 1 window surfaces that also carry the recordable
     * attribute.
     */
    public static class RecordableConfigChooser implements ConfigChooser {
        @Override
        public int[] getConfigAttribs() {
            LOG.trace("");
            return new int[] {
                    EGL14.EGL_RED_SIZE, 8,
                    EGL14.EGL_GREEN_SIZE, 8,
                    EGL14.EGL_BLUE_SIZE, 8,
                    EGL14.EGL_ALPHA_SIZE, 8,
                    EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES_BIT,
                    EGL14.EGL_SURFACE_TYPE, EGL14.EGL_WINDOW_BIT,
                    EGL_RECORDABLE_ATTRIB, 1,
                    EGL14.EGL_NONE
            };
        }
    }

    /**
     * Same request as RecordableConfigChooser without the recordable attribute, for devices where
     * no recordable config matches.
     */
    public static class PlainConfigChooser implements ConfigChooser {
        @Override
        public int[] getConfigAttribs() {
            LOG.trace("");
            return new int[] {
                    EGL14.EGL_RED_SIZE, 8,
                    EGL14.EGL_GREEN_SIZE, 8,
                    EGL14.EGL_BLUE_SIZE, 8,
                    EGL14.EGL_ALPHA_SIZE, 8,
                    EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES_BIT,
                    EGL14.EGL_SURFACE_TYPE, EGL14.EGL_WINDOW_BIT,
                    EGL14.EGL_NONE
            };
        }
    }


    /**
     * Wraps one output: its EGL window surface plus the rotation, crop and after-draw callback
     * that belong to it. Width and height are read once at construction and never refreshed.
     */
    private static class OutputSurface implements Closeable {
        private EGLSurface                              eglSurface          = EGL14.EGL_NO_SURFACE;
        private final EGLDisplay                        eglDisplay;

        private Rect                                    crop;
        private int                                     rotation;

        private DrawListener                            outputCallback;

        private final int width;
        private final int height;

        public OutputSurface(@NonNull EGLDisplay eglDisplay, @NonNull EGLConfig config, @NonNull Surface surface) {
            LOG.trace("0x{} eglDisplay:{} eglConfig:{} surface:{}", Integer.toHexString(hashCode()), eglDisplay, config, surface);
            this.eglDisplay = eglDisplay;

            // On failure this only logs; eglSurface stays EGL_NO_SURFACE, which setupInputSurface
            // and onSurfaceReady check before use.
            eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, config, surface, new int[] {
                    EGL14.EGL_NONE
            }, 0);
            if (eglSurface==EGL14.EGL_NO_SURFACE) {
                int err = EGL14.eglGetError();
                LOG.error("eglCreateWindowSurface failed 0x"+Integer.toHexString(err)+"("+ GLUtils.getEGLErrorString(err)+")");
            }
            LOG.trace("eglSurface:{}",eglSurface);

            // Query eglSurface dimension
            int surfaceWidthHeight[] = new int[2];
            // Slot 0 receives the width and slot 1 the height; a failed query leaves its slot at
            // 0.
            if (!EGL14.eglQuerySurface(eglDisplay, eglSurface, EGL14.EGL_WIDTH, surfaceWidthHeight, 0)) {
                int err = EGL14.eglGetError();
                LOG.error("eglQuerySurface EGL_WIDTH failed 0x"+Integer.toHexString(err)+"("+ GLUtils.getEGLErrorString(err)+")");
            }
            if (!EGL14.eglQuerySurface(eglDisplay, eglSurface, EGL14.EGL_HEIGHT, surfaceWidthHeight, 1)) {
                int err = EGL14.eglGetError();
                LOG.error("eglQuerySurface EGL_HEIGHT failed 0x"+Integer.toHexString(err)+"("+ GLUtils.getEGLErrorString(err)+")");
            }
            width  = surfaceWidthHeight[0];
            height = surfaceWidthHeight[1];
            LOG.trace("width:{} height:{}",width,height);
        }

        public DrawListener getOutputCallback() {
            return outputCallback;
        }

        public Rect getCrop() {
            return crop;
        }

        public EGLSurface getEglSurface() {
            return eglSurface;
        }

        /**
         * Safe to call twice, since the surface is reset to EGL_NO_SURFACE after the first
         * destroy.
         */
        @Override
        public void close() {
            LOG.trace("0x{} eglSurface:{}",Integer.toHexString(hashCode()), eglSurface);
            if (eglSurface!=EGL14.EGL_NO_SURFACE) {
                EGL14.eglDestroySurface(eglDisplay, eglSurface);
                eglSurface = EGL14.EGL_NO_SURFACE;
            }
        }

        public int getHeight() {
            return height;
        }

        public int getRotation() {
            return rotation;
        }

        public int getWidth() {
            return width;
        }

        public void setOutputCallback(@Nullable DrawListener outputCallback) {
            this.outputCallback = outputCallback;
        }
        public void setCrop(@Nullable Rect crop) {
            this.crop = crop;
        }

        /**
         * Stored raw; updateVertices normalizes negatives and multiples of 360 when drawing.
         */
        public void setRotation(int degree) {
            this.rotation = degree;
        }

    }

    /**
     * The EGL setup below runs asynchronously, and any exception from it is thrown on the render
     * thread instead of to this caller. Later posted work, such as start or addSurface, runs after
     * it because the handler queue is serial.
     */
    public GlRenderer(SurfaceListener listener) {
        LOG.trace("renderer:{}",listener);
        this.listener = listener;
        HandlerThread handlerThread = new HandlerThread("render");
        handlerThread.start();
        this.handler = new Handler(handlerThread.getLooper());


        handler.post(new Runnable() {
            @Override
            public void run() {
                LOG.trace("onInit");
                eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);

                int major[] = new int[1];
                int minor[] = new int[1];
                // major and minor receive the EGL version that eglInitialize reports; failure
                // aborts the rest of the setup, so eglConfig stays null.
                if (!EGL14.eglInitialize(eglDisplay, major, 0, minor, 0)) {
                    int err = EGL14.eglGetError();
                    throw new GLException(err, "eglInitialize failed 0x"+Integer.toHexString(err)+"("+ GLUtils.getEGLErrorString(err)+")");
                }
                LOG.debug("EGL Major:<{}> Minor:<{}>",major[0],minor[0]);
                LOG.debug("EGL Vendor:<{}>", EGL14.eglQueryString(eglDisplay, EGL14.EGL_VENDOR));
                LOG.debug("EGL Version:<{}>", EGL14.eglQueryString(eglDisplay, EGL14.EGL_VERSION));
                LOG.debug("EGL ClientAPI:<{}>", EGL14.eglQueryString(eglDisplay, EGL14.EGL_CLIENT_APIS));
                if (logEglExtensions) {
                    String eglExtensions[] = EGL14.eglQueryString(eglDisplay, EGL14.EGL_EXTENSIONS).split(" ");
                    LOG.debug("EGL Extensions:{}", eglExtensions.length);
                    for (int i = 0; i<eglExtensions.length; i++) {
                        LOG.debug("EGL Extensions["+i+"]:"+eglExtensions[i]);
                    }
                }

                if (logEglConfigs) {
                    int[] num_config = new int[1];
                    // Two passes: the first call with a null array only counts configs, and the
                    // second fills an array of that size.
                    EGL14.eglGetConfigs(eglDisplay, null, 0, 0, num_config, 0);
                    LOG.debug("EGL Configs:{}", num_config[0]);

                    int n = num_config[0];
                    EGLConfig[] configs = new EGLConfig[n];
                    EGL14.eglGetConfigs(eglDisplay, configs, 0, n, num_config, 0);
                    for (int i = 0; i < n; i++) {
                        LOG.debug("EGL Config[{}]:{}\n{}", i,
                                Integer.toHexString(configs[i].hashCode()),
                                EglHelpers.EglDumper.dumpConfig(eglDisplay, configs[i]));
                    }
                }

                int[] num_config = new int[1];
                int[] configSpec = configChooser.getConfigAttribs();
                EGLConfig[] configs = new EGLConfig[1];
                // Asks for at most one matching config and keeps the first.
                if (!EGL14.eglChooseConfig(eglDisplay, configSpec, 0, configs, 0, 1, num_config, 0)) {
                    int err = EGL14.eglGetError();
                    throw new RuntimeException("eglChooseConfig failed 0x"+Integer.toHexString(err)+"("+ GLUtils.getEGLErrorString(err)+")",
                            EglHelpers.EglDumper.createEglException(eglDisplay));
                }

                // eglChooseConfig can succeed with zero matches, so that case is treated as a
                // failure too.
                if (num_config[0]==0) {
                    throw new RuntimeException("eglChooseConfig no config available",
                            EglHelpers.EglDumper.createEglException(eglDisplay));
                }
                eglConfig = configs[0];
                LOG.debug("Choose EGL Config:{}\n{}",
                        Integer.toHexString(eglConfig.hashCode()),
                        EglHelpers.EglDumper.dumpConfig(eglDisplay, eglConfig));
            }
        });
    }


    /**
     * Creates the input texture, SurfaceTexture and VBO. It borrows an output's EGL surface only
     * to make the context current, because GL calls need a current surface. Each guard returns
     * without changing state. Example: after setSize(1280, 720), start and addSurface, the input
     * buffer is 1280x720. Without setSize, nothing is created until a later call retries.
     */
    private void setupInputSurface(EGLSurface tmpEglSurface) {
        LOG.trace("");
        if (eglContext==EGL14.EGL_NO_CONTEXT) {
            LOG.warn("no context");
            return;
        }
        if (width==0 || height==0) {
            LOG.warn("no valid size");
            return;
        }
        if (surfaceTexture!=null || inputSurface!=null) {
            LOG.warn("already created");
            return;
        }

        if (tmpEglSurface ==EGL14.EGL_NO_SURFACE) {
            LOG.warn("no egl surface");
            return;
        }
        // The context stays current on this output after return, and later updateTexImage calls
        // rely on a current context.
        if (!EGL14.eglMakeCurrent(eglDisplay, tmpEglSurface, tmpEglSurface, eglContext)) {
            int err = EGL14.eglGetError();
            LOG.error("eglMakeCurrent failed 0x"+Integer.toHexString(err)+"("+ GLUtils.getEGLErrorString(err)+")");
            return;
        }

        // These queries only log, so their failure is caught and does not stop setup.
        try {
            LOG.debug("GLES Vendor:<{}>", GLES10.glGetString(GLES10.GL_VENDOR));
            LOG.debug("GLES Renderer:<{}>", GLES10.glGetString(GLES10.GL_RENDERER));
            LOG.debug("GLES Version:<{}>", GLES10.glGetString(GLES10.GL_VERSION));

            if (logGlExtensions) {
                String glExtensions[] = GLES10.glGetString(GLES10.GL_EXTENSIONS).split(" ");
                LOG.debug("GLES Extensions:{}", glExtensions.length);
                for (int i = 0; i < glExtensions.length; i++) {
                    LOG.debug("GLES Extensions[" + i + "]:" + glExtensions[i]);
                }
            }

            // Query bounding
            int[] resultRef = new int[2];
            GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, resultRef, 0);
            LOG.debug("GLES MaxTextureSize:<{}>",resultRef[0]);
            GLES10.glGetIntegerv(GLES10.GL_MAX_VIEWPORT_DIMS, resultRef, 0);
            LOG.debug("GLES MaxViewPortDims:<{}>",resultRef[0]);
        } catch (Exception e) {
            LOG.warn("Failed to read GLES info - {}", e.getMessage());
        }

        //
        // Setup Texture
        //
        int[] textures = new int[1];
        // SurfaceTexture must be attached to a GL_TEXTURE_EXTERNAL_OES texture, so the new name is
        // bound to that target on unit 0.
        GLES10.glGenTextures(1, textures, 0);
        textureId = textures[0];
        LOG.trace("glBindTexture {}",textureId);
        GLES10.glActiveTexture(GLES10.GL_TEXTURE0);
        GLES10.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);

        GLES11.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES10.GL_TEXTURE_MAG_FILTER, GLES10.GL_NEAREST);
        GLES11.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES10.GL_TEXTURE_MIN_FILTER, GLES10.GL_NEAREST);
        GLES11.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES10.GL_TEXTURE_WRAP_S,     GLES10.GL_CLAMP_TO_EDGE);
        GLES11.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES10.GL_TEXTURE_WRAP_T,     GLES10.GL_CLAMP_TO_EDGE);

        // In the fixed-function pipeline the external target must be enabled for glDrawArrays to
        // sample it.
        GLES10.glEnable(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);


        // Passing handler makes frame callbacks arrive on the render thread, which
        // frameAvailableListener requires.
        surfaceTexture = new SurfaceTexture(textureId);
        surfaceTexture.setOnFrameAvailableListener(frameAvailableListener, handler);
        surfaceTexture.setDefaultBufferSize(width, height);
        inputSurface = new Surface(surfaceTexture);
        LOG.debug("create input surface:{} width:{} height:{}",inputSurface,width,height);
        // The listener receives the input Surface only after it can accept frames.
        if (listener!=null)
            listener.addSurface(inputSurface);


        //
        // Setup OpenGL
        //
        // Enable VerticesArray and TextureCoordinatesArray State
        GLES10.glEnableClientState(GLES10.GL_VERTEX_ARRAY);
        // These client states are enabled once here; updateVertices sets the matching pointers
        // before each draw.
        GLES10.glEnableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);

        // Setup vertex buffer
        int[] buffers = new int[1];
        // Only the buffer name is created here; updateVertices fills it on each draw.
        GLES11.glGenBuffers(1, buffers, 0);
        vertexBufferId = buffers[0];
    }

    /**
     * Tears down in order: the listener is told first so the producer stops using the Surface,
     * then the Surface goes, then the SurfaceTexture. GL texture and buffer deletes assume a
     * context is still current.
     */
    private void releaseInputSurface() {
        LOG.trace("");
        if (inputSurface!=null) {
            LOG.debug("release input surface:{}",inputSurface);
            if (listener!=null)
                listener.removeSurface(inputSurface);
            inputSurface.release();
            inputSurface=null;
        }

        if (surfaceTexture!=null) {
            // Detaching the frame listener before release stops further callbacks for this
            // texture.
            surfaceTexture.setOnFrameAvailableListener(null);
            surfaceTexture.release();
            surfaceTexture=null;
        }

        if (textureId != 0) {
            GLES10.glDeleteTextures(1, new int[]{ textureId }, 0);
        }

        if (vertexBufferId!=0) {
            GLES11.glDeleteBuffers(1, new int[]{vertexBufferId}, 0);
        }
    }

    /**
     * Writes a full-screen quad as 4 interleaved vertices (x, y, s, t) into the VBO for a triangle
     * strip, turning the texture coordinates by the rotation. Example: -90 becomes 270 and 450
     * becomes 90, while 45 throws IllegalArgumentException.
     */
    private void updateVertices(int degree) {
        if (vertexBufferId ==0) {
            LOG.warn("no bufferId");
            return;
        }
        LOG.trace("rotation:{}",degree);

        while (degree<0) degree+=360;

        final float[] textureVertices;
        switch (degree%360) {
            case 0:
                // Corners in strip order: bottom-left, top-left, bottom-right, top-right; at 0
                // degrees each samples the matching texture corner.
                textureVertices = new float[]{-1.0f, -1.0f, 0.0f, 0.0f,
                                              -1.0f,  1.0f, 0.0f, 1.0f,
                                               1.0f, -1.0f, 1.0f, 0.0f,
                                               1.0f,  1.0f, 1.0f, 1.0f };
                break;
            // Each corner takes the texture coordinate that the next corner clockwise has at 0
            // degrees, e.g. bottom-left samples (0,1).
            case 90:
                textureVertices = new float[]{-1.0f, -1.0f, 0.0f, 1.0f,
                                              -1.0f,  1.0f, 1.0f, 1.0f,
                                               1.0f, -1.0f, 0.0f, 0.0f,
                                               1.0f,  1.0f, 1.0f, 0.0f };
                break;
            case 180:
                textureVertices = new float[]{-1.0f, -1.0f, 1.0f, 1.0f,
                                              -1.0f,  1.0f, 1.0f, 0.0f,
                                               1.0f, -1.0f, 0.0f, 1.0f,
                                               1.0f,  1.0f, 0.0f, 0.0f };
                break;
            case 270:
                textureVertices = new float[]{-1.0f, -1.0f, 1.0f, 0.0f,
                                              -1.0f,  1.0f, 0.0f, 0.0f,
                                               1.0f, -1.0f, 1.0f, 1.0f,
                                               1.0f,  1.0f, 0.0f, 1.0f };
                break;

            default:
                throw new IllegalArgumentException("invalid rotation: " + degree);
        }

        // 16 floats times 4 bytes gives 64 bytes in native order. The float view keeps its own
        // position, so the byte buffer still starts at 0 for glBufferData.
        ByteBuffer vertexBuffer = ByteBuffer.allocateDirect(textureVertices.length * 4).order(ByteOrder.nativeOrder());
        vertexBuffer.asFloatBuffer().put(textureVertices);

        //
        // Update
        //
        GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, vertexBufferId);
        // Uploaded on every draw, since each output can carry a different rotation.
        GLES11.glBufferData(GLES11.GL_ARRAY_BUFFER, vertexBuffer.capacity(), vertexBuffer, GLES11.GL_STATIC_DRAW);

        // Set vertices array and texture coordinates array from VBO
        GLES11.glVertexPointer(  2, GLES10.GL_FLOAT, 4 * 4, 0);
        GLES11.glTexCoordPointer(2, GLES10.GL_FLOAT, 4 * 4, 2 * 4);
    }

    /**
     * Only the next setupInputSurface uses the new size; an input SurfaceTexture that already
     * exists keeps its buffer size.
     */
    public void setSize(final int width, final int height) {
        LOG.trace("width:{} height:{}",width,height);
        handler.post(new Runnable() {
            @Override
            public void run() {
                LOG.trace("onSetSize width:{} height:{}",width,height);

                if (GlRenderer.this.width!=width || GlRenderer.this.height!=height) {

                    GlRenderer.this.width=width;
                    GlRenderer.this.height=height;
                }
            }
        });
    }

    /**
     * Calls HandlerUtils.waitForIdle with the render handler, the same call removeSurface and
     * finalize make after posting their work.
     */
    public void flush() {
        HandlerUtils.waitForIdle(handler);
    }

    @Override
    public void onSurfaceChanged(@NonNull final Surface surface, final int rotation) {
        LOG.trace("surface:{} rotation:{}",surface, rotation);
        handler.post(new Runnable() {
            @Override
            public void run() {
                LOG.trace("onSetRotation");

                OutputSurface outputSurface = outputs.get(surface);
                if (outputSurface!=null) {
                    outputSurface.setRotation(rotation);
                }
            }
        });
    }


    @Override
    public void removeDrawListener(@NonNull final DrawListener drawCallback) {
        LOG.trace("cb:{}",drawCallback);
        drawCallbacks.remove(drawCallback);
    }

    // Renders the current input frame onto the given output surface
    @Override
    public void onSurfaceReady(@NonNull final Surface surface) {
        // Does nothing before start has created a context or for an unknown or failed output.
        // Otherwise it makes this output current, redraws the quad with its rotation and swaps.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (eglContext==EGL14.EGL_NO_CONTEXT) {
                    LOG.warn("not started");
                    return;
                }

                OutputSurface outputSurface = outputs.get(surface);
                if (outputSurface==null) {
                    LOG.warn("no output");
                    return;
                }

                EGLSurface eglSurface = outputSurface.getEglSurface();
                if (eglSurface==EGL14.EGL_NO_SURFACE) {
                    LOG.warn("no egl surface");
                    return;
                }
                if (!EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
                    int err = EGL14.eglGetError();
                    LOG.error("eglMakeCurrent failed 0x"+Integer.toHexString(err)+"("+ GLUtils.getEGLErrorString(err)+")");
                    return;
                }

                // Vertices are rebuilt for each draw because the VBO is shared by all outputs.
                updateVertices(outputSurface.getRotation());

                GLES10.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
                GLES10.glClear(GLES10.GL_COLOR_BUFFER_BIT);

                GLES10.glActiveTexture(GLES10.GL_TEXTURE0);
                GLES10.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);

                // The SurfaceTexture transform is applied through the texture matrix, on top of
                // the rotation baked into the texture coordinates; matrix mode stays GL_TEXTURE
                // afterwards.
                GLES10.glMatrixMode(GLES10.GL_TEXTURE);
                GLES10.glLoadMatrixf(transformMatrix, 0);

                // Uses the size read when the OutputSurface was created.
                GLES10.glViewport(0, 0, outputSurface.getWidth(), outputSurface.getHeight());
                GLES10.glDrawArrays(GLES10.GL_TRIANGLE_STRIP, 0, 4);

                // If the swap fails, the output callback is skipped.
                if (!EGL14.eglSwapBuffers(eglDisplay, eglSurface)) {
                    int err = EGL14.eglGetError();
                    LOG.error("eglSwapBuffers failed 0x"+Integer.toHexString(err)+"("+ GLUtils.getEGLErrorString(err)+")");
                    return;
                }

                // Called on the render thread after the frame has been swapped to this output.
                DrawListener outputCallback = outputSurface.getOutputCallback();
                if (outputCallback!=null) {
                    outputCallback.onDraw();
                }
            }
        });
    }

    @Override
    public void addDrawListener(@NonNull final DrawListener drawCallback) {
        LOG.trace("cb:{}",drawCallback);
        drawCallbacks.add(drawCallback);
    }


    @Override
    public void drawTo(@NonNull final Surface surface, @Nullable final DrawListener outputCallback) {
        LOG.trace("surface:{} cb:{}",surface, outputCallback);
        handler.post(new Runnable() {
            @Override
            public void run() {
                LOG.trace("onSetOutputCallback");

                OutputSurface outputSurface = outputs.get(surface);
                if (outputSurface!=null) {
                    outputSurface.setOutputCallback(outputCallback);
                }
            }
        });
    }


    @Override
    public void addSurface(@NonNull final Surface surface) {
        LOG.debug("attach output surface:{}",surface);
        handler.post(new Runnable() {
            @Override
            public void run() {
                LOG.trace("onAttachSurface");
                OutputSurface outputSurface = new OutputSurface(eglDisplay, eglConfig, surface);

                outputs.put(surface, outputSurface);
                if (inputSurface==null) {
                    setupInputSurface(outputSurface.getEglSurface());
                }
            }
        });

    }

    @Override
    public void removeSurface(@NonNull final Surface surface) {
        LOG.debug("detach output surface:{}",surface);

        handler.post(new Runnable() {
            @Override
            public void run() {
                LOG.trace("onDetachSurface");

                OutputSurface outputSurface = outputs.remove(surface);
                if (outputSurface!=null) {
                    outputSurface.close();
                }

                if (outputs.isEmpty() && inputSurface!=null) {
                    releaseInputSurface();
                }
            }
        });
        HandlerUtils.waitForIdle(handler);
    }

    @Override
    public void onSurfaceClipped(@NonNull final Surface surface, final Rect cropRect) {
        LOG.trace("surface:{} crop:{}",surface,cropRect);
        handler.post(new Runnable() {
            @Override
            public void run() {
                LOG.trace("onSetOutputCrop");

                OutputSurface outputSurface = outputs.get(surface);
                if (outputSurface!=null) {
                    outputSurface.setCrop(cropRect);
                }
            }
        });
    }


    @Override
    public synchronized void start() {
        LOG.trace("");

        handler.post(new Runnable() {
            @Override
            public void run() {
                LOG.trace("onStart");

                if (eglConfig==null) {
                    LOG.warn("no config chosen");
                    return;
                }

                if (eglContext !=EGL14.EGL_NO_CONTEXT) {
                    LOG.warn("already start");
                    return;
                }

                eglContext = EGL14.eglCreateContext(eglDisplay, eglConfig, EGL14.EGL_NO_CONTEXT, new int[] {
                        EGL14.EGL_CONTEXT_CLIENT_VERSION, 1,
                        EGL14.EGL_NONE
                }, 0);
                // On failure eglContext stays EGL_NO_CONTEXT, so a later start tries again.
                if (eglContext ==EGL14.EGL_NO_CONTEXT) {
                    int err = EGL14.eglGetError();
                    LOG.error("eglCreateContext failed 0x"+ Integer.toHexString(err)+"("+ GLUtils.getEGLErrorString(err)+")");
                    return;
                }
                LOG.trace("eglCreateContext {}", eglContext);

                int clientVersion[] = new int[1];
                EGL14.eglQueryContext(eglDisplay, eglContext, EGL14.EGL_CONTEXT_CLIENT_VERSION, clientVersion, 0);
                LOG.debug("EGLContext ClientVersion:<{}>", clientVersion[0]);


                if (!outputs.isEmpty() && inputSurface==null) {
                    //
                    // Some output surface exist when start
                    // Activate the input surface
                    //
                    Iterator<Surface> itor = outputs.keySet().iterator();
                    if (itor.hasNext()) {
                        Surface surface = itor.next();
                        OutputSurface outputSurface = outputs.get(surface);
                        setupInputSurface(outputSurface.getEglSurface());
                    }
                }
            }
        });
    }

    @Override
    public synchronized void stop() {
        LOG.trace("");
        handler.post(new Runnable() {
            @Override
            public void run() {
                LOG.trace("onStop");

                if (eglContext ==EGL14.EGL_NO_CONTEXT) {
                    LOG.trace("not start");
                    return;
                }

                // Remove all output surface
                if (!outputs.isEmpty()) {
                    Iterator<Surface> itor = outputs.keySet().iterator();

                    while (itor.hasNext()) {
                        Surface surface = itor.next();
                        OutputSurface outputSurface = outputs.get(surface);
                        if (outputSurface != null) {
                            outputSurface.close();
                        }
                    }
                    outputs.clear();
                }

                // Release input surface/surfaceTexture/texture
                releaseInputSurface();

                // Release EGL Context
                EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
                if (eglContext !=EGL14.EGL_NO_CONTEXT) {
                    LOG.trace("eglDestroyContext {}", eglContext);
                    EGL14.eglDestroyContext(eglDisplay, eglContext);
                    eglContext =EGL14.EGL_NO_CONTEXT;
                }
            };
        });
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        LOG.trace("");
        handler.post(new Runnable() {
            @Override
            public void run() {
                LOG.trace("onRelease");
                if (eglDisplay!=EGL14.EGL_NO_DISPLAY) {
                    EGL14.eglReleaseThread();
                    EGL14.eglTerminate(eglDisplay);
                    eglDisplay=EGL14.EGL_NO_DISPLAY;
                }
            }
        });
        HandlerUtils.waitForIdle(handler);
        handler.getLooper().quit();
    }
}
