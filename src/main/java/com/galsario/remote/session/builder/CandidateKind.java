package com.galsario.remote.session.builder;

/**
 * Kind of a connect candidate, as the cloud names a network interface and as ServerBean.getKind
 * stores it (compared by name).
 */
public enum CandidateKind {
    LAN,
    RELAY,
    LOCALRELAY
}
