package com.galsario.remote.service;

/**
 * Marks the service callback (AppComponent.getServiceState) that a desktop session's controller
 * tells about its voice call; ClientService hands it to each desktop session it adds.
 */
public interface VoiceCallCallback {
}
