/*
 * Holds a video output's status in an immutable object. The constructor is private, so instances
 * come only from idle(), started() and stopped(), each of which returns a new one; toString
 * prints, for example, VideoOutputState{STARTED}.
 */
package com.galsario.remote.video.output;

/**
 * The observable state of a video output.
 */
public class VideoOutputState {
    public enum Status {
        IDLE,
        STARTED,
        STOPPED
    }

    public final Status status;

    private VideoOutputState(Status status) {
        this.status = status;
    }

    public static VideoOutputState idle() {
        return new VideoOutputState(Status.IDLE);
    }

    public static VideoOutputState started() {
        return new VideoOutputState(Status.STARTED);
    }

    public static VideoOutputState stopped() {
        return new VideoOutputState(Status.STOPPED);
    }

    @Override
    public String toString() {
        return "VideoOutputState{" + status + '}';
    }
}
