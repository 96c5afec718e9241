package com.galsario.fulong.json;

/**
 * The support sessions of a team (GET teams/{t}/service_desk/support_sessions). Nothing in the app reads its fields, so none are mapped.
 */
public class FulongSSListJson {
}
