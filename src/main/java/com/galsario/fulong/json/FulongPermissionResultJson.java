package com.galsario.fulong.json;

/**
 * The answer to a support session's permission request (GET teams/{t}/service_desk/support_sessions/{ss}/permission/{n}). Nothing in the app reads its fields, so none are mapped.
 */
public class FulongPermissionResultJson {
}
