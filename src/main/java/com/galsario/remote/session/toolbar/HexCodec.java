package com.galsario.remote.session.toolbar;

/**
 * Toolbar item states decoded from the remote side's hex state string, read by index (0 hides an
 * item, 16 shows it disabled, 17 enabled, as in ToolbarModel).
 */
public interface HexCodec {
    int stateAt(int index);

    int optionAt(int index);

    int flagAt(int index);
}
