/*
 * Gathers benchmark figures one setter at a time and turns them into a PerformanceStatus, merging
 * pairs of related figures into the text of a single row. The outer class only hosts the nested
 * Builder. Each setter stores one string and returns the builder for chaining, and build maps the
 * fields onto the status constructor's positions.
 */
package com.galsario.remote.session.toolbar;

public class PerformanceStatusBuilder {

    /**
     * Collects the figures PerformanceStatusFragment gathers for one benchmark. The video source
     * type is the decode mode, shown on the Display row together with the colour format; the SRS
     * profile is the SRS setting row; the codec name and the stream's codec id share the Codec row.
     */
    public static class Builder {
        private String fps;
        private String videoBitrate;
        private String audioBitrate;
        private String ping;
        private String srsCodec;
        private String srsProfile;
        private String videoSourceType;
        private String codec;
        private String networkType;
        private String videoCodec;
        private String videoResolution;
        private String connectionType;
        private String colorFormat;

        public Builder setFps(String fps) {
            this.fps = fps;
            return this;
        }

        public Builder setVideoBitrate(String videoBitrate) {
            this.videoBitrate = videoBitrate;
            return this;
        }

        public Builder setAudioBitrate(String audioBitrate) {
            this.audioBitrate = audioBitrate;
            return this;
        }

        public Builder setPing(String ping) {
            this.ping = ping;
            return this;
        }

        public Builder setSrsCodec(String srsCodec) {
            this.srsCodec = srsCodec;
            return this;
        }

        public Builder setSrsProfile(String srsProfile) {
            this.srsProfile = srsProfile;
            return this;
        }

        public Builder setVideoSourceType(String videoSourceType) {
            this.videoSourceType = videoSourceType;
            return this;
        }

        public Builder setCodec(String codec) {
            this.codec = codec;
            return this;
        }

        public Builder setNetworkType(String networkType) {
            this.networkType = networkType;
            return this;
        }

        public Builder setVideoCodec(String videoCodec) {
            this.videoCodec = videoCodec;
            return this;
        }

        public Builder setVideoResolution(String videoResolution) {
            this.videoResolution = videoResolution;
            return this;
        }

        public Builder setConnectionType(String connectionType) {
            this.connectionType = connectionType;
            return this;
        }

        public Builder setColorFormat(String colorFormat) {
            this.colorFormat = colorFormat;
            return this;
        }

        /**
         * The codec name and codec id become the codec row, the source type and colour format
         * become the display row, and the SRS profile becomes the SRS setting. The player fps and
         * bitrate limit rows are left null.
         */
        public PerformanceStatus build() {
            return new PerformanceStatus(fps, videoBitrate, audioBitrate, ping, join(codec, videoCodec),
                    videoResolution, null, connectionType, srsProfile, join(videoSourceType, colorFormat),
                    null, networkType, srsCodec);
        }

        /**
         * Puts the second value in brackets after the first: a of "A" and b of "B" gives "A (B)".
         * If either is null the other is returned alone, and if both are null the result is null,
         * so an unset pair leaves its row empty.
         */
        private static String join(String a, String b) {
            if (a == null || b == null) {
                return a != null ? a : b;
            }
            return a + " (" + b + ")";
        }
    }
}
