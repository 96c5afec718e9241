package com.galsario.fulong.json;

/**
 * The server list (GET servers). Nothing in the app reads its fields, so none are mapped.
 */
public class FulongServersJson {
}
