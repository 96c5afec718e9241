package video;

import res.R;

/**
 * The video quality choices of the session. value is what the session sends to the host.
 */
public enum VideoQuality {
    Original(0, R.string.quality_original_label, R.drawable.ic_quality_original, R.string.quality_original),
    HighSpeed(1, R.string.quality_high_speed_label, R.drawable.ic_quality_high_speed, R.string.quality_high_speed),
    HighQuality(2, R.string.quality_high_quality_label, R.drawable.ic_quality_high_quality, R.string.quality_high_quality);

    public final int value;
    /** Short label for the monitor popup's status row. */
    public final int labelId;
    public final int iconId;
    /** Text of the row in the quality list. */
    public final int textId;

    VideoQuality(int value, int labelId, int iconId, int textId) {
        this.value = value;
        this.labelId = labelId;
        this.iconId = iconId;
        this.textId = textId;
    }

    /**
     * The quality with this value, or def when none has it or value is null.
     */
    public static VideoQuality fromValue(Integer value, VideoQuality def) {
        if (value != null) {
            for (VideoQuality quality : values()) {
                if (quality.value == value) {
                    return quality;
                }
            }
        }
        return def;
    }
}
