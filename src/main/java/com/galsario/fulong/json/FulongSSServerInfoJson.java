package com.galsario.fulong.json;

/**
 * The server of a support session (GET teams/{t}/service_desk/support_sessions/{ss}/server). Nothing in the app reads its fields, so none are mapped.
 */
public class FulongSSServerInfoJson {
}
