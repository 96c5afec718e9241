/*
 * Tracks connectivity in two ways. A CONNECTIVITY_ACTION receiver, delivered on the caller's
 * handler, reports connect and disconnect. A NetworkCallback re-reads DNS servers when link
 * properties change. The last DNS list is kept, and the listener hears onDnsChanged only when that
 * list changes or is cleared. register() sets the listener before taking an initial DNS snapshot,
 * and unregister() removes both registrations before clearing the listener. The listener field is
 * read under the monitor, so unregister can clear it while events are arriving.
 */
package com.galsario.remote.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Handler;

import androidx.annotation.Nullable;

import com.galsario.remote.utils.NetworkUtils;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetworkChangeReceiver extends BroadcastReceiver {
    private final Logger LOG = LoggerFactory.getLogger("ST-Main");
    private final NetworkUtils.DnsResolver dnsResolver = new NetworkUtils.DnsResolver();
    /**
     * Last DNS list passed to the listener; it is guarded by this object's monitor and is not
     * cleared by unregister(), so an identical list after re-registering raises no new event.
     */
    private final List<InetAddress> dnsServers = new ArrayList<>();
    private NetworkChangeListener listener;
    /**
     * Held as Object and cast to NetworkCallback when it is registered or unregistered; it is null
     * when no callback is registered.
     */
    private Object networkCallback;

    private void notifyConnected(Context context, NetworkInfo info) {
        // The listener is copied under the lock and called outside it, so the connect and
        // disconnect callbacks run without holding the receiver's monitor.
        NetworkChangeListener ntfListener = null;
        synchronized (this) {
            ntfListener = listener;
        }
        if (ntfListener != null) {
            ntfListener.onConnected(context, info);
        }
    }

    private void notifyDnsChanged(@Nullable InetAddress[] dnsPath) {
        // Called from synchronized updateDnsServers, so this listener call runs while the monitor
        // is held.
        NetworkChangeListener ntfListener = null;
        synchronized (this) {
            ntfListener = listener;
        }
        if (ntfListener != null) {
            ntfListener.onDnsChanged(dnsPath);
        }
    }

    private void notifyDisconnected(Context context) {
        NetworkChangeListener ntfListener = null;
        synchronized (this) {
            ntfListener = listener;
        }
        if (ntfListener != null) {
            ntfListener.onDisconnected(context);
        }
    }

    private synchronized void updateDnsServers(@Nullable List<InetAddress> servers) {
        // A null list clears the store and always notifies with an empty array, even if it was
        // already empty.
        if ((servers == null)) {
            dnsServers.clear();
        } else {
            // Same size plus containsAll counts as unchanged, so order is ignored: stored [a, b]
            // and new [b, a] raise no event, and neither does new [a, a], since containsAll
            // ignores duplicates.
            if (dnsServers.size() == servers.size() && dnsServers.containsAll(servers)) {
                if (dnsServers.isEmpty()) {
                    LOG.warn("setDnsServers IllegalArgument: empty DnsServer");
                }
                return;
            }
            dnsServers.clear();
            dnsServers.addAll(servers);
        }
        // The listener gets an array copy, so it cannot change the stored list.
        notifyDnsChanged(dnsServers.toArray(new InetAddress[dnsServers.size()]));
    }

    private synchronized void setListener(NetworkChangeListener listener) {
        this.listener = listener;
    }

    public synchronized void register(Context context, Handler handler, NetworkChangeListener listener) {
        LOG.trace("+");
        // Set first so the DNS snapshot at the end of register reaches the new listener.
        setListener(listener);

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Broadcasts run on handler's thread; no sender permission is required.
        context.registerReceiver(this, filter, null, handler);

        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only onLinkPropertiesChanged acts; the other overrides just call super.
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);
            }

            @Override
            public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                super.onCapabilitiesChanged(network, networkCapabilities);
            }

            @Override
            public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
                super.onLinkPropertiesChanged(network, linkProperties);
                updateDnsServers(dnsResolver.getDnsServers(context));
            }

            @Override
            public void onLosing(Network network, int maxMsToLive) {
                super.onLosing(network, maxMsToLive);
            }

            @Override
            public void onLost(Network network) {
                super.onLost(network);
            }

            @Override
            public void onUnavailable() {
                super.onUnavailable();
            }
        };
        connMgr.registerNetworkCallback(new NetworkRequest.Builder().build(), (ConnectivityManager.NetworkCallback) networkCallback);

        // Initial snapshot, so the listener learns the current servers without waiting for a
        // change.
        updateDnsServers(dnsResolver.getDnsServers(context));

        LOG.trace("-");
    }

    public synchronized void unregister(Context context) {
        LOG.trace("+");
        try {
            // Failures such as an unregistered receiver are logged and swallowed, so the callback
            // and listener are still cleared.
            context.unregisterReceiver(this);
        } catch (Exception e) {
            LOG.error("unregisterBroadcasts exception:\n", e);
        }

        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr != null && networkCallback != null) {
            connMgr.unregisterNetworkCallback((ConnectivityManager.NetworkCallback) networkCallback);
            networkCallback = null;
        }

        setListener(null);
        LOG.trace("-");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LOG.trace("+");
        String action = intent.getAction();
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connMgr.getActiveNetworkInfo();

            LOG.trace("onReceive, NetworkInfo:{}", info);
            // No active network (null info) or a network that is not connected counts as
            // disconnected; on connect, the listener is told first and DNS is refreshed
            // afterwards.
            if ((info != null) && info.isConnected()) {
                notifyConnected(context, info);
                updateDnsServers(dnsResolver.getDnsServers(context));
            } else {
                notifyDisconnected(context);
            }
        }
        LOG.trace("-");
    }

    /**
     * ConnectivityListener
     */
    public interface NetworkChangeListener {
        void onDisconnected(Context context);

        void onConnected(Context context, NetworkInfo networkInfo);

        /**
         * May receive an empty array when the DNS lookup returns null.
         */
        void onDnsChanged(InetAddress[] dnsServer);
    }

}
