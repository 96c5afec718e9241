/*
 * String identifiers for product types. Three of the five are marked deprecated, which leaves
 * anywhere_access and xpad current.
 */
package com.galsario.remote;

public class ProductTypes {

    public static final String ANYWHERE_ACCESS = "anywhere_access";

    @Deprecated
    public static final String SOS = "sos";

    public static final String XPAD = "xpad";

    @Deprecated
    public static final String CLASSROOM = "classroom";

    @Deprecated
    public static final String TP = "tp";

}
