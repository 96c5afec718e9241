/*
 * Wakes a server with Wake-on-LAN packets sent through the native helper. When a target is known
 * up front, `wakeup` sends one packet and reports success at once. Otherwise it runs a
 * service-token request for the server and passes its result to `onLanTaskDone`. That method
 * builds a target from each LAN-kind network interface, sends a packet to each one and maps the
 * outcome to a callback code. The running task is kept in `fulongTask` so that `stop` can cancel
 * it.
 */
package com.galsario.remote.wol;

import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.annotation.NonNull;

import com.galsario.fulong.FulongAccount;
import com.galsario.fulong.json.FulongNetworkInterfaceJson;
import com.galsario.fulong.json.FulongServiceTokenJson;
import com.galsario.fulong.task.ServiceTokenRequest;
import com.galsario.fulong.task.ErrorInfo;
import com.galsario.fulong.task.FulongTask;
import com.galsario.remote.fulong.FulongNotifier;
import com.galsario.remote.session.builder.CandidateKind;
import com.galsario.remote.utils.HexUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import validation.IpFormatValidator;

public class FulongLanWakeupAgent implements Wakeup {
    @NonNull
    private final WakeOnLanHelperJni jni;
    private final FulongAccount context;
    private final String serverUuid;
    private final Logger logger = LoggerFactory.getLogger("ST-Wakeup");
    private FulongTask fulongTask;
    private final WolTarget target;


    /**
     * Only `jni` is always required. The account and a non-empty server uuid are needed only when
     * no target is given, because the remote lookup in `wakeup` uses them.
     */
    FulongLanWakeupAgent(@NonNull WakeOnLanHelperJni jni, @Nullable FulongAccount context, String serverUuid, @Nullable WolTarget target) {
        if (jni == null) throw new IllegalArgumentException("WOLJni should not be null");
        if (target == null) {
            if (TextUtils.isEmpty(serverUuid) || null == context) {
                throw new IllegalArgumentException("FLCtx should not be null");
            }
        }

        this.jni = jni;
        this.context = context;
        this.serverUuid = serverUuid;
        this.target = target;
    }

    private static void sendMagicPacket(@NonNull WakeOnLanHelperJni jni, @NonNull String host, @NonNull byte[] mac, int port) {
        jni.sendPacket(host, mac, port);
    }


    /**
     * The listener can fire with `isFromCode` false; those calls are ignored, so the callback and
     * the notifier react only once a code is reported. Codes sent to the callback: 2 means no
     * token or server data, 3 means no packet was sent, 5 means the task failed.
     */
    private void onLanTaskDone(@Nullable WakeupCallback callback, @NonNull FulongTask task, int code, boolean isFromCode) {
        if (!isFromCode) {
            return;
        }

        // A null error gives an empty message, so the callback and the notifier never receive null
        // here.
        final ErrorInfo error = task.getError();
        final String messageError = error == null ? "" : error.getMessage();

        final FulongNotifier notifier = FulongNotifier.getInstance();
        switch (code) {
            // 2 means the task succeeded
            case 2 -> {
                FulongServiceTokenJson json = ((ServiceTokenRequest) task).getServiceToken();
                if (json == null) {
                    if (callback != null) callback.error(2, null);
                } else {
                    if (json.getServer() == null) {
                        if (callback != null) callback.error(2, null);
                        // Inside an arrow case, `break` leaves only the switch, so `notifyStatus`
                        // below still runs.
                        break;
                    }

                    final List<WolTarget> targetSet = new ArrayList<>();
                    final List<FulongNetworkInterfaceJson> interfaceList = json.getServer().getNetworkInterfaces();
                    if (interfaceList != null && interfaceList.size() > 0) {
                        for (FulongNetworkInterfaceJson iface : interfaceList) {
                            // Interfaces whose kind is not LAN, compared without case, are skipped
                            // and produce no target.
                            if (!CandidateKind.LAN.name().equalsIgnoreCase(iface.getKind())) {
                                continue;
                            }

                            String host = iface.getIpAddr();
                            byte[] wakeMac = null;

                            // IPv6 address (link-LOCAL) should be removed the interface as follow
                            if (host != null && host.contains("%")) {
                                // For example, "fe80::1%wlan0" becomes "fe80::1"; the zone suffix
                                // would fail the IP check below.
                                host = host.split("%")[0];
                            }

                            try {
                                // If the MAC cannot be parsed, the warning is logged and the
                                // target is still built with a null MAC.
                                wakeMac = HexUtils.hexToBytes(iface.getMacAddr());
                            } catch (Exception e) {
                                logger.warn("setMacHWAddr exception:\n", e);
                            }

                            // filter out invalid ip.
                            if (!TextUtils.isEmpty(host) && !IpFormatValidator.isValid(host))
                                host = "";

                            try {
                                targetSet.add(new WolTarget(host, wakeMac, iface.getPort()));
                            } catch (Exception e) {
                                // A target the `WolTarget` constructor rejects is dropped, so it
                                // does not stop the remaining interfaces.
                                logger.warn("Interface exception:\n", e);
                            }
                        }
                    }

                    // Success means at least one packet was sent. If no interface is usable, for
                    // example when every one is a non-LAN kind, the result is error 3.
                    boolean bSend = false;
                    for (WolTarget target : targetSet) {
                        bSend = true;
                        sendMagicPacket(jni, target.ip, target.mac, target.port);
                    }

                    if (bSend && callback != null) {
                        callback.success(null);
                    } else if (callback != null) {
                        callback.error(3, null);
                    }
                }

            }
            default -> {
                if(callback != null) callback.error(5, messageError);
                notifier.setErrorMessage(messageError);
            }
        }

        notifier.notifyStatus(task.getCode());
    }

    @Override
    public void wakeup(@Nullable WakeupCallback callback) {
        if (target == null) {
            // Category 4 is passed to the token request as is; the result arrives later on the
            // listener, not in this call.
            fulongTask = new ServiceTokenRequest.Builder(context, serverUuid)
                    .setCategory(4)
                    .build();
            fulongTask.execute((task, code, done) -> onLanTaskDone(callback, task, code, done));
        } else {
            sendMagicPacket(jni, target.ip, target.mac, target.port);
            callback.success(null);
        }
    }

    @Override
    public void stop() {
        if (fulongTask != null) {
            fulongTask.stop();
        }
    }
}
