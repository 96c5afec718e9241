package com.galsario.fulong.json;

/**
 * One support session of a team (GET teams/{t}/service_desk/support_sessions/{ss}). Nothing in the app reads its fields, so none are mapped.
 */
public class FulongSupportSessionJson {
}
