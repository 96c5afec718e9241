package com.galsario.fulong.keystore;

/**
 * Key material a login may carry (LoginArgument.keystore); nothing in the sign-in chain sets or
 * reads its content.
 */
public class Keystore {
}
