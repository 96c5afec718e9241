package com.galsario.fulong.json;

/**
 * The support session log entries (support_session_log of the /api/v1/ root). Nothing in the app reads its fields, so none are mapped.
 */
public class FulongSSLogListJson {
}
