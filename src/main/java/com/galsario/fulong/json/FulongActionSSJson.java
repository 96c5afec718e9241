package com.galsario.fulong.json;

/**
 * A support session after an action or an update (PUT teams/{t}/service_desk/support_sessions/{ss}[/action]). Nothing in the app reads its fields, so none are mapped.
 */
public class FulongActionSSJson {
}
