package com.galsario.remote.session.builder.task;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.session.builder.BuildErrors;
import com.galsario.remote.utils.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * First step of every build attempt: marks the connect option active and checks that the server
 * names something to connect to (a hostname token, a uid or an address).
 */
public class StartState extends ConnStateTask {
    private static final Logger log = LoggerFactory.getLogger("ST-SessionBuilder");

    public StartState(ConnStateListener listener) {
        super(listener);
    }

    @Override
    public void connect(ConnTaskContext context) {
        doStart(context);
        context.getConnectOption().setActive(true);
        final ServerBean server = context.getServerBean();
        if (server == null || (StringUtils.isEmpty(server.getHostname()) && StringUtils.isEmpty(server.getMacUid())
                && StringUtils.isEmpty(server.getMacIP()) && StringUtils.isEmpty(server.getMacHWAddrText()))) {
            log.warn("[StartState] server has no hostname, uid or address");
            context.setError(BuildErrors.BuilderError.ERROR_CONNECT_BUILDER_EXCEPTION, null);
            doStop(context, false);
            return;
        }
        doStop(context, true);
    }

    @Override
    public void release() {
    }

    @Override
    public String getName() {
        return "StartState";
    }
}
