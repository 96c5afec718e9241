package com.galsario.fulong.json;

/**
 * The file transfer logs of one session of a support session (GET .../sessions/{s}/file_logs). Nothing in the app reads its fields, so none are mapped.
 */
public class FulongSSSessionFileJson {
}
