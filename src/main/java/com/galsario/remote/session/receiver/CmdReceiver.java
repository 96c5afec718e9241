package com.galsario.remote.session.receiver;

import androidx.annotation.NonNull;

import com.galsario.remote.bean.SessionCmdBean;

import java.util.concurrent.BlockingQueue;

/**
 * Receives a session's commands from the remote side (its command queue).
 */
public class CmdReceiver extends EventReceiver<SessionCmdBean> {
    public CmdReceiver(@NonNull BlockingQueue<SessionCmdBean> queue) {
        super(queue, "CmdReceiver");
    }
}
