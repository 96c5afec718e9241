package com.galsario.remote.session.receiver;

import androidx.annotation.NonNull;

import com.galsario.remote.bean.DataEventBean;

import java.util.concurrent.BlockingQueue;

/**
 * Receives a session's data events (its data queue).
 */
public class DataReceiver extends EventReceiver<DataEventBean> {
    public DataReceiver(@NonNull BlockingQueue<DataEventBean> queue) {
        super(queue, "DataReceiver");
    }
}
