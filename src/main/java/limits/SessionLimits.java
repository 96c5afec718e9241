/*
 * Keeps nullable fps, bitrate and quality caps, each with a managed variant, and turns them into
 * limit objects.
 */
package limits;

import androidx.annotation.Nullable;

/**
 * The caps a policy sets on sessions, for managed and other sessions.
 */
public class SessionLimits {
    @Nullable
    private Integer fps;
    @Nullable
    private Integer managedFps;
    @Nullable
    private Integer bitrate;
    @Nullable
    private Integer managedBitrate;
    @Nullable
    private Integer quality;
    @Nullable
    private Integer managedQuality;

    /**
     * A managed session takes the managed cap when it is set, else the plain one. For example,
     * with managed true, managedFps null and fps 30, the result caps at 30.
     */
    public FpsLimit getFpsLimit(boolean managed) {
        return new FpsLimit(managed && managedFps != null ? managedFps : fps);
    }

    @Nullable
    public BitrateLimit getBitrateLimit(boolean managed) {
        final Integer value = managed && managedBitrate != null ? managedBitrate : bitrate;
        // Unlike fps and quality, a missing bitrate gives null rather than an empty limit.
        return value != null ? new BitrateLimit(value) : null;
    }

    public VideoQualityLevel getQualityLevel(boolean managed) {
        return new VideoQualityLevel(managed && managedQuality != null ? managedQuality : quality);
    }
}
