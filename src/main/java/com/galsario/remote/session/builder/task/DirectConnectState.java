package com.galsario.remote.session.builder.task;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.session.builder.BuildErrors;
import com.galsario.remote.utils.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Settles the direct route to the selected server: it needs an address (IP or host name) and a
 * port. The socket itself is opened by the native core when the session is created.
 */
public class DirectConnectState extends ConnStateTask {
    private static final Logger log = LoggerFactory.getLogger("ST-SessionBuilder");

    public DirectConnectState(ConnStateListener listener) {
        super(listener);
    }

    @Override
    public void connect(ConnTaskContext context) {
        doStart(context);
        final ServerBean server = context.getServerBean();
        final boolean hasAddress = !StringUtils.isEmpty(server.getMacIP());
        if (!hasAddress || server.getMacPort() <= 0) {
            log.warn("[DirectConnectState] no address to connect:{}", server.describe());
            context.setError(BuildErrors.BuilderError.ERROR_SESSION_CONNECT_FAILED, null);
            doStop(context, false);
            return;
        }
        log.info("[DirectConnectState] route <{}>:{} work type:{}", hasAddress ? server.getMacIP() : null,
                server.getMacPort(), server.getMacWorkType());
        doStop(context, true);
    }

    @Override
    public void release() {
    }

    @Override
    public String getName() {
        return "DirectConnectState";
    }
}
