package com.galsario.remote.session.channel;

/**
 * Requests sent to the remote host over the session channel.
 */
public interface ChannelController {

    /**
     * Asks the host to show (true) or skip its sign-in prompt.
     */
    void setLoginRequested(boolean requested);

    /**
     * Picks the credential the host signs in with, by its id.
     */
    void selectCredential(String id);
}
