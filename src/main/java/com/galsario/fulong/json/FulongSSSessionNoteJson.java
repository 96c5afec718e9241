package com.galsario.fulong.json;

/**
 * The notes of one session of a support session (GET .../sessions/{s}/notes). Nothing in the app reads its fields, so none are mapped.
 */
public class FulongSSSessionNoteJson {
}
