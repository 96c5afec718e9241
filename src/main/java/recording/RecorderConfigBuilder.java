/*
 * Holds a content resolver and wraps it in a RecorderConfig, whose constructor is package-private.
 */
package recording;

import android.content.ContentResolver;

public class RecorderConfigBuilder {
    private final ContentResolver resolver;

    public RecorderConfigBuilder(ContentResolver resolver) {
        this.resolver = resolver;
    }

    public RecorderConfig build() {
        return new RecorderConfig(resolver);
    }
}
