package limits;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.bean.feature.FeatureSet;

/**
 * The caps the account's features set on a session ("fps", "bitrate" and "quality" limits). For
 * managed sessions a "managed_" limit, and for high-performance ones a "hp_" limit, wins over the
 * plain one when the cloud gives it.
 */
public class FeatureQualityBuilder {
    private final FeatureSet features;
    private boolean managed;
    private boolean highPerformance;

    public FeatureQualityBuilder(@NonNull FeatureSet features) {
        this.features = features;
    }

    public FeatureQualityBuilder setManaged(boolean managed) {
        this.managed = managed;
        return this;
    }

    public FeatureQualityBuilder setHighPerformance(boolean highPerformance) {
        this.highPerformance = highPerformance;
        return this;
    }

    @Nullable
    private Integer limit(String name) {
        Integer value = null;
        if (highPerformance) {
            value = features.getLimit("hp_" + name);
        }
        if (value == null && managed) {
            value = features.getLimit("managed_" + name);
        }
        return value != null ? value : features.getLimit(name);
    }

    public FpsLimit getFpsLimit() {
        return new FpsLimit(limit("fps"));
    }

    @Nullable
    public BitrateLimit getBitrateLimit() {
        final Integer value = limit("bitrate");
        return value != null ? new BitrateLimit(value) : null;
    }

    public VideoQualityLevel getQualityLevel() {
        return new VideoQualityLevel(limit("quality"));
    }
}
