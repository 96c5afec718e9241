package quality;

import androidx.annotation.Nullable;

/**
 * The video quality chosen in the settings, as the code the session config sends to the remote
 * side. The setting is stored as the code's text; 0 (automatic) when unset or unreadable.
 */
public final class VideoQualityLevel {
    public static final int AUTO = 0;

    private VideoQualityLevel() {
    }

    public static int toCode(@Nullable String level) {
        if (level == null) {
            return AUTO;
        }
        try {
            return Integer.parseInt(level.trim());
        } catch (NumberFormatException e) {
            return AUTO;
        }
    }
}
