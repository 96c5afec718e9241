/*
 * Copies fields between a ServerBean and a ServerInfo in both directions, and fills a bean's
 * account, password, personal code and domain from a ConnectionInfo. Both conversions build a new
 * object through chained setters, so each setter must return its own instance. The field pairs do
 * not share names, so the mapping below is the one place that ties them together.
 */
package com.galsario.remote.bean;

import com.galsario.remote.session.builder.ConnectionInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerBeanConverter {

    private static final Logger log = LoggerFactory.getLogger("ST-Main");

    /**
     * Leaves the bean untouched when either argument is null; otherwise overwrites all four
     * credential fields with whatever the session returns, nulls included.
     */
    static public void fillFromSession(ServerBean bean, ConnectionInfo sessionInfo) {
        if (bean == null) return;
        if (sessionInfo == null) return;
        bean.setMacOsAcct(sessionInfo.getAccount());
        bean.setMacOsPwd(sessionInfo.getPassword());
        bean.setMacPersonalCode(sessionInfo.getPersonalCode());
        bean.setMacOsDomain(sessionInfo.getDomain());
    }

    /**
     * The argument must not be null. Names differ on each side, e.g. the ServerInfo alias becomes
     * the bean's uid and maxUsers becomes the bean's priority, so a change to one pair has to be
     * made in both conversions here.
     */
    static public ServerBean toServerBean(ServerInfo sessionBuilder) {
        return new ServerBean()
                .setMacUid(sessionBuilder.getAlias())
                .setCategory(sessionBuilder.getCategory())
                .setHostname(sessionBuilder.getToken())
                .setFeatures(sessionBuilder.getFulongSession())
                .setMacAddr(sessionBuilder.getAddress())

                // connection info
                .setMacIP(sessionBuilder.getIp())
                .setMacPort(sessionBuilder.getPort())
                .setMacForceAuth(sessionBuilder.getMode())
                .setMacServerType(sessionBuilder.getServerType())
                .setMacWorkType(sessionBuilder.getType())
                .setTypeName(sessionBuilder.getResolutionMode())
                .setConnMode(sessionBuilder.getConnectionType())

                // meta info
                .setMacName(sessionBuilder.getName())
                .setMacOnline(sessionBuilder.isConnected())
                .setVersionCode(sessionBuilder.getExtraFlags())
                .setDeviceId(sessionBuilder.getVersion())
                .setMacNetDevType(sessionBuilder.getSessionTypeValue())
                .setMacHWAddr(sessionBuilder.getMacAddr())
                .setGatewayAddr(sessionBuilder.getSessionCode())
                .setPriority(sessionBuilder.getMaxUsers());
    }

    /**
     * Builds a fresh ServerInfo from the bean using the reverse of the pairs above; the bean's
     * hostname, category, device id and gateway address are not read here.
     */
    static public ServerInfo toSessionBuilder(ServerBean serverBean) {
        return new ServerInfo()
                .setAlias(serverBean.getMacUid())
                .setFulongSession(serverBean.getFeatures())
                .setIp(serverBean.getMacIP())
                .setAddress(serverBean.getMacAddr())
                .setPort(serverBean.getMacPort())
                .setMode(serverBean.getMacForceAuth())
                .setServerType(serverBean.getMacServerType())
                .setType(serverBean.getMacWorkType())
                .setResolutionName(serverBean.getTypeName())
                .setConnectionType(serverBean.getConnMode())
                .setName(serverBean.getMacName())
                .setConnected(serverBean.isMacOnline())
                .setExtraFlags(serverBean.getVersionCode())
                .setSessionType(serverBean.getMacNetDevType())
                .setMacAddr(serverBean.getMacHWAddr())
                .setMaxUsers(serverBean.getPriority())
                ;
    }

}
