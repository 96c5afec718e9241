package com.galsario.remote.session.input.stylus;

import com.galsario.remote.session.input.InputPacketizer;

/**
 * A stylus packet for the remote side, made by the stylus encoder (slot 2). No encoder in the
 * app makes one yet.
 */
public class SessionStylusBean implements InputPacketizer {
}
