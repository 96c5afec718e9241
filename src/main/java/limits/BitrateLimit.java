package limits;

import androidx.annotation.Nullable;

/**
 * A bit-rate cap (kbps).
 */
public class BitrateLimit {
    public final int value;

    public BitrateLimit(int value) {
        this.value = value;
    }

    /**
     * The tighter of two caps; a null cap gives way to the other.
     */
    @Nullable
    public static BitrateLimit min(@Nullable BitrateLimit a, @Nullable BitrateLimit b) {
        if (a == null) {
            return b;
        }
        if (b == null) {
            return a;
        }
        return a.value <= b.value ? a : b;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
