package com.galsario.fulong.json;

/**
 * The result of an SSO cross-authentication (GET user/xauth). Nothing in the app reads its fields, so none are mapped.
 */
public class FulongXAuthResultJson {
}
