/*
 * Defines the receiver of a video stream's format and frame callbacks. It also holds a forwarding
 * sink that passes both on to an optional next sink, and a factory that builds a sink wrapping a
 * given next one, so sinks can be chained.
 */
package com.galsario.remote.video.stream;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.CallSuper;

import com.galsario.remote.video.VideoBufferInfo;
import com.galsario.remote.video.VideoFormat;

import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public interface VideoSink {
    class ForwardingVideoSink implements VideoSink {
        private final Logger logger = LoggerFactory.getLogger("ST-Video");
        /**
         * Null means the chain ends here, and calls are then dropped.
         */
        protected VideoSink next;

        public ForwardingVideoSink() {
        }

        public ForwardingVideoSink(@Nullable VideoSink next) {
            this.next = next;
        }

        public void setNext(@Nullable VideoSink next) {
            this.next = next;
        }

        @Override
        public void onFormat(int vid, @NonNull VideoFormat videoFormat) {
            // Copies the field to a local so a concurrent setNext cannot make it null between the
            // check and the call.
            VideoSink sink = this.next;
            if (sink != null) {
                sink.onFormat(vid, videoFormat);
            }
        }

        /**
         * Subclasses that override this must call super to keep frames flowing to the next sink.
         */
        @CallSuper
        @Override
        public void onBuffer(int vid, @NonNull VideoBufferInfo videoBufferInfo, @NonNull ByteBuffer bb) {
            VideoSink sink = this.next;
            if (sink != null) {
                sink.onBuffer(vid, videoBufferInfo, bb);
            }
        }
    }

    interface VideoSinkFactory<T extends VideoSink> {
        T create(VideoSink next);
    }

    /**
     * Notify the video format
     *
     * @param vid The id of video stream
     */
    void onFormat(int vid, @NonNull VideoFormat videoFormat);

    /**
     * Notify the video byte buffer
     *
     * @param vid The id of video stream
     */
    void onBuffer(int vid, @NonNull VideoBufferInfo videoBufferInfo, ByteBuffer yuvOrBitmapPixel);
}
