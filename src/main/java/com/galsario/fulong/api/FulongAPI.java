package com.galsario.fulong.api;

import com.galsario.fulong.FulongContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The name the SRC requests extend FulongRequest under.
 */
public abstract class FulongAPI extends FulongRequest {
    protected static final Logger LOGGER = LoggerFactory.getLogger("ST-Fulong");

    protected FulongAPI(FulongContext session) {
        super(session);
    }
}
