package com.galsario.fulong.json;

/**
 * The session logs of a support session (GET teams/{t}/service_desk/support_sessions/{ss}/session_logs). Nothing in the app reads its fields, so none are mapped.
 */
public class FulongSSSessionJson {
}
