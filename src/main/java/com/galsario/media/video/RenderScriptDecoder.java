/*
 * Converts decoded YV12 frames to RGBA with RenderScript's YUV-to-RGB intrinsic and pushes them to
 * an attached Surface. onFormatChanged builds the input and output allocations for the video size.
 * renderFrame copies each frame into the input allocation, runs the intrinsic into the output
 * allocation and sends it with ioSend. The output allocation is bound to the surface lazily on the
 * first frame after an attach or a reallocation.
 */
package com.galsario.media.video;

import android.content.Context;
import android.graphics.ImageFormat;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;
import android.view.Surface;

import androidx.annotation.RequiresApi;

import com.galsario.video.Decoder;
import com.galsario.video.RenderContext;
import com.galsario.video.VideoSink;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RequiresApi(Build.VERSION_CODES.KITKAT)
public class RenderScriptDecoder extends VideoSink {
    private final Logger LOG = LoggerFactory.getLogger("ST-Media");

    private final RenderScript renderScript;
    private final ScriptIntrinsicYuvToRGB yuvToRgb;
    private Surface surface;
    private Allocation inputAllocation;
    private Allocation outputAllocation;
    /**
     * False forces renderFrame to bind the surface to outputAllocation; it is cleared on attach
     * and whenever the allocations are recreated.
     */
    private boolean surfaceBound;
    private int width;
    private int height;
    /**
     * Reused across frames and only grown, never shrunk.
     */
    private byte[] yuvBytes;
    /**
     * Starts at -1 so the first format change always logs the rotation.
     */
    private int rotation = -1;

    public RenderScriptDecoder(RenderContext context, Context androidContext) {
        super(context);
        LOG.trace("");

        renderScript = RenderScript.create(androidContext);
        yuvToRgb = ScriptIntrinsicYuvToRGB.create(renderScript, Element.U8_4(renderScript));
    }

    private String formatBytes(byte[] data, int offset, int size) {
        StringBuffer out = new StringBuffer();
        // The dump is clamped to the bytes after offset; a 40-byte array with offset 30 and size
        // 16 prints 10 bytes, with a line break after every 16.
        int dumpSize=Math.min(size, data.length-offset);
        for(int i = 0; i < dumpSize; i++) {
            out.append(String.format(Locale.US, "%02X ", data[offset+i]));
            if((i+1)%16==0)
                out.append("\n");
        }
        return out.toString().trim();
    }

    @Override
    public void attachSurface(Surface surface) {
        super.attachSurface(surface);

        LOG.trace("");
        this.surface=surface;
        surfaceBound=false;
    }

    @Override
    public void detachSurface(Surface surface) {
        super.detachSurface(surface);

        LOG.trace("");
        this.surface=null;
    }

    @Override
    public void renderFrame(Decoder decoder, Decoder.VideoBufferInfo info, ByteBuffer directBuffer) {
        super.renderFrame(decoder, info, directBuffer);

        // A local copy keeps the surface for this frame even if detachSurface clears the field
        // meanwhile.
        Surface use = this.surface;
        if (use==null)
            return;

        // Binding waits for a frame because outputAllocation exists only after onFormatChanged,
        // which must run before the first frame.
        if (!surfaceBound) {
            surfaceBound=true;
            outputAllocation.setSurface(use);
        }

        // The array grows only when a frame is larger than any seen before.
        if (yuvBytes==null || yuvBytes.length<info.size)
            yuvBytes=new byte[info.size];

        ((Buffer) directBuffer).position(info.offset);
        directBuffer.get(yuvBytes, 0, info.size);

        inputAllocation.copyFrom(yuvBytes);
        yuvToRgb.forEach(outputAllocation);
        outputAllocation.ioSend();
    }

    @Override
    public void onFormatChanged(Decoder decoder, Decoder.VideoFormat newFormat) {
        super.onFormatChanged(decoder, newFormat);

        // Allocations are rebuilt only when the size changes; the old ones are destroyed first.
        if (width!=newFormat.width || height!=newFormat.height) {
            width=newFormat.width;
            height=newFormat.height;
            LOG.info("Video size changed {}x{}", width, height);
            Type.Builder yuvType = new Type.Builder(renderScript, Element.YUV(renderScript));
            yuvType.setX(width);
            yuvType.setY(height);
            yuvType.setYuvFormat(ImageFormat.YV12);
            if (inputAllocation!=null)
                inputAllocation.destroy();
            if (outputAllocation!=null)
                outputAllocation.destroy();
            inputAllocation = Allocation.createTyped(renderScript, yuvType.create(), Allocation.USAGE_SCRIPT);

            yuvToRgb.setInput(inputAllocation);

            Type.Builder rgbType = new Type.Builder(renderScript, Element.RGBA_8888(renderScript));
            rgbType.setX(width);
            rgbType.setY(height);
            outputAllocation = Allocation.createTyped(renderScript, rgbType.create(), Allocation.USAGE_SCRIPT | Allocation.USAGE_IO_OUTPUT);
            // The new output allocation has no surface yet, so the next frame binds it.
            surfaceBound=false;
        }

        if (rotation!=newFormat.rotate) {
            rotation=newFormat.rotate;
            LOG.info("Video rotation changed {}", rotation);

        }
    }

    public void dumpBytes(byte[] data, int offset, int size) {
        // Bytes print in lowercase hex, one debug line per 16 bytes plus a final line for the
        // rest.
        int dumpSize=Math.min(size, data.length-offset);
        StringBuffer out=new StringBuffer();
        for(int i = 0; i < dumpSize; i++) {
            out.append(String.format(Locale.US, "%02x", data[offset+i]));
            if((i+1)%16==0) {
                LOG.debug(out.toString());
                out = new StringBuffer();
            } else
                out.append(" ");
        }
        LOG.debug(out.toString());
    }
}
