package com.galsario.media;

/**
 * Options a codec reads when its native instance is created.
 */
public interface CodecSettings {
    void setProfile(int profile);

    void setEnabled(boolean enabled);
}
