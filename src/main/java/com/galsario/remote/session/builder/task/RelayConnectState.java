package com.galsario.remote.session.builder.task;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.session.builder.BuildErrors;
import com.galsario.remote.utils.StringUtils;

/**
 * Settles the relay route (work type 2): the relay candidate must carry the relay key the cloud
 * gave for it.
 */
public class RelayConnectState extends ConnStateTask {

    public RelayConnectState(ConnStateListener listener) {
        super(listener);
    }

    @Override
    public void connect(ConnTaskContext context) {
        doStart(context);
        final ServerBean server = context.getServerBean();
        if (StringUtils.isEmpty(server.getMacRelayKey())) {
            context.setError(BuildErrors.BuilderError.ERROR_FULONG_NEED_RELAY, null);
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
        return "RelayConnectState";
    }
}
