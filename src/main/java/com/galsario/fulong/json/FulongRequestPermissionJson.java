package com.galsario.fulong.json;

/**
 * The answer to asking for a support session permission (POST teams/{t}/service_desk/support_sessions/{ss}/permission). Nothing in the app reads its fields, so none are mapped.
 */
public class FulongRequestPermissionJson {
}
