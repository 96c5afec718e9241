package com.galsario.remote.session.trackpad;

/**
 * Where the trackpad's cursor is on the remote screen, and moving it there.
 */
public interface CursorPosition {
    float getX();

    float getY();

    void moveTo(int x, int y);
}
