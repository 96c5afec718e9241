package limits;

import androidx.annotation.Nullable;

/**
 * A frame-rate cap; a null value caps nothing.
 */
public class FpsLimit {
    @Nullable
    private final Integer value;

    public FpsLimit(@Nullable Integer value) {
        this.value = value;
    }

    @Nullable
    public Integer getValue() {
        return value;
    }

    /**
     * The tighter of two caps; a missing cap (null or without value) gives way to the other.
     */
    @Nullable
    public static FpsLimit min(@Nullable FpsLimit a, @Nullable FpsLimit b) {
        if (a == null || a.value == null) {
            return b;
        }
        if (b == null || b.value == null) {
            return a;
        }
        return a.value <= b.value ? a : b;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
