package com.galsario.fulong.json;

/**
 * The answer of a password reset; a sign-in result may carry one. The sign-in chain reads none of
 * its content.
 */
public class FulongRestPassword {
}
