package com.galsario.fulong.json;

/**
 * The SOS invitation templates (GET sos_invitation). Nothing in the app reads its fields, so none are mapped.
 */
public class FulongSOSTempJson {
}
