package recording;

import android.content.ContentResolver;

/**
 * What a recorder needs to save its files: the resolver of the shared media store.
 */
public class RecorderConfig {
    public final ContentResolver resolver;

    RecorderConfig(ContentResolver resolver) {
        this.resolver = resolver;
    }
}
