package com.galsario.fulong.json;

/**
 * The history of a support session (GET teams/{t}/service_desk/support_sessions/{ss}/histories). Nothing in the app reads its fields, so none are mapped.
 */
public class FulongSSHistoryJson {
}
