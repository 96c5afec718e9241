package com.galsario.fulong.json;

/**
 * The chat of one session of a support session (GET .../support_sessions/{ss}/sessions/{s}/chat). Nothing in the app reads its fields, so none are mapped.
 */
public class FulongSSSessionChatJson {
}
