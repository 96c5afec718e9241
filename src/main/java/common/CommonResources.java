package common;

/**
 * Ids of resources the app's screens share, by the names the screens read, taken from the
 * generated R.
 */
public final class CommonResources {
    private CommonResources() {
    }

    public static final class StringIds {
        private StringIds() {
        }

        public static int z = R.string.cancel;
        public static int F0 = R.string.ok;
    }

    public static final class BoolIds {
        private BoolIds() {
        }

        // the refresh interval's values, in seconds
        public static int b = R.array.refresh_interval_values;
    }
}
