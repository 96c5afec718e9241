package limits;

import androidx.annotation.Nullable;

/**
 * The highest video quality level a session may use. Levels count up from 0; the value the remote
 * side speaks is the level plus one (0 there meaning "not set").
 */
public class VideoQualityLevel {
    @Nullable
    private final Integer maxLevel;

    public VideoQualityLevel(@Nullable Integer maxLevel) {
        this.maxLevel = maxLevel;
    }

    /**
     * Whether the level is allowed; every level is when no maximum is set.
     */
    public boolean supports(int level) {
        return maxLevel == null || level <= maxLevel;
    }

    /**
     * The level of a value the remote side sent.
     */
    public static int fromValue(int value) {
        return Math.max(0, value - 1);
    }

    /**
     * The value the remote side takes for a level.
     */
    public static int toValue(int level) {
        return level + 1;
    }

    @Override
    public String toString() {
        return String.valueOf(maxLevel);
    }
}
