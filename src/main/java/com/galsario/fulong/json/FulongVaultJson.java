package com.galsario.fulong.json;

/**
 * The user's vault entries (GET user/vault). Nothing in the app reads its fields, so none are mapped.
 */
public class FulongVaultJson {
}
