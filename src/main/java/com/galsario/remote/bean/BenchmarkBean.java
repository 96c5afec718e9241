package com.galsario.remote.bean;

import java.io.Serializable;

/**
 * Running statistics of an open session (frame rate, bit rates, ping, round trip, relay ping),
 * each with its last value and its average, minimum and maximum.
 */
public class BenchmarkBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public static class Stat implements Serializable {
        private static final long serialVersionUID = 1L;
        public int value;
        public int avg;
        public int min;
        public int max;
    }

    public final Stat fps = new Stat();
    public final Stat bps = new Stat();
    public final Stat audioBps = new Stat();
    public final Stat ping = new Stat();
    public final Stat rtt = new Stat();
    public final Stat relayPing = new Stat();
}
