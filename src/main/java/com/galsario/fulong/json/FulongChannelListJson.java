package com.galsario.fulong.json;

/**
 * The support channels of a team (GET teams/{t}/service_desk/support_channels). Nothing in the app reads its fields, so none are mapped.
 */
public class FulongChannelListJson {
}
