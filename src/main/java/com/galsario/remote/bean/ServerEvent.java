package com.galsario.remote.bean;

import java.util.Observable;

/**
 * Events the server sends during a session; the session screen observes them.
 */
public class ServerEvent extends Observable {
}
