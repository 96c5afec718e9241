package com.galsario.fulong.json;

/**
 * The user's tags (POST tags). Nothing in the app reads its fields, so none are mapped.
 */
public class FulongTagsJson {
}
