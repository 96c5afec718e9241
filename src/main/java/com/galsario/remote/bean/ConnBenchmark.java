package com.galsario.remote.bean;

/**
 * Timings of one connect attempt as the native core reports them with the auth result: the CDN
 * error code and the QUIC bind, register and session times.
 */
public class ConnBenchmark {
    public int error;
    public long t_quic_cmd_bindr;
    public long t_quic_cmd_regr;
    public long t_quic_session;
}
