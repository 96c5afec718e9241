/*
 * Probes a set of server addresses through native code and returns the ones a strategy picks. The
 * constructor builds one StrategyRunner, from a given factory or from a StrategyFlags value, and
 * every handshake reuses it. handshake starts the runner, starts an asynchronous probe that
 * reports to probeListener, then blocks in the runner's awaitResult while the listener offers each
 * found server and stops the runner when probing finishes or is cancelled. handshakeFiltered first
 * narrows the list with filters chosen by the Handshaker bit flags given to setFlags.
 */
package com.galsario.remote.session.builder;

import androidx.annotation.NonNull;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerBeanFilters;
import com.galsario.remote.discovery.Discovery;
import com.galsario.remote.discovery.ProbeHelperJni;
import com.galsario.remote.session.builder.Strategy.CollectAllStrategy;
import com.galsario.remote.session.builder.Strategy.FirstStrategy;
import com.galsario.remote.session.builder.Strategy.LocalFirstStrategy;
import com.galsario.remote.session.builder.Strategy.RelayFirstStrategy;
import com.galsario.remote.session.builder.Strategy.StrategyFactory;
import com.galsario.remote.session.builder.Strategy.StrategyFlags;
import com.galsario.remote.session.builder.Strategy.StrategyRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Probes the given server addresses and picks the result through a {@link Strategy}.
 */
public class HandshakeHelper implements Handshaker {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Handshake");
    private static final boolean DEBUG = true;
    /**
     * Defaults to FLAG_ROUTE, so LocalRelayFilter applies until setFlags replaces the value; these
     * are Handshaker bits, separate from the StrategyFlags value the constructor takes.
     */
    private int flags = FLAG_ROUTE;
    /**
     * Written by the probe listener when a relay probe fails, cleared at the start of each
     * handshake, and read through getProbeError.
     */
    private Discovery.ProbeError probeError;

    private static class StrategyFactoryImpl implements Strategy.StrategyFactory {
        private final Logger logger = LoggerFactory.getLogger("ST-Handshake");

        private final int strategyType;

        public StrategyFactoryImpl(int strategyType) {
            this.strategyType = strategyType;
        }

        @Override
        public Strategy.StrategyRunner createStrategy() {
            // FLAG_LOCAL_FIRST gives tolerance -1, so a relay pick may wait the whole remaining
            // timeout for a local server, while FLAG_LOCAL_FIRST_TOLERANCE caps that wait at 2000
            // ms; an unknown value yields null.
            switch (strategyType) {
                case StrategyFlags.FLAG_LOCAL_FIRST -> {
                    return new LocalFirstStrategy(-1);
                }
                case StrategyFlags.FLAG_LOCAL_FIRST_TOLERANCE -> {
                    return new LocalFirstStrategy(LocalFirstStrategy.DEFAULT_TIMEOUT_MS);
                }
                case StrategyFlags.FLAG_RELAY_FIRST -> {
                    return new RelayFirstStrategy();
                }
                case StrategyFlags.FLAG_FIRST -> {
                    return new FirstStrategy();
                }
                case StrategyFlags.FLAG_COLLECT_ALL -> {
                    return new CollectAllStrategy();
                }
                default -> {
                    logger.warn("Unknown strategy:{}", strategyType);
                    return null;
                }
            }
        }
    }

    private final StrategyFactory strategyFactory;
    private final StrategyRunner strategy;

    /**
     * Every callback reaches the shared strategy, whose offer and stop are synchronized on the
     * runner.
     */
    private final ProbeHelperJni.ProbeListener probeListener = new ProbeHelperJni.ProbeListener() {
        @Override
        public void onServerFound(ServerBean dev) {
            if (null == dev)
                return;
            strategy.offer(dev);
        }

        @Override
        public void onStateChanged(ProbeHelperJni.ProbeState state) {
            LOG.trace("state:{}", state);
            switch (state) {
                // Finish or cancel stops the runner, which wakes awaitResult so handshake returns
                // what has been picked so far.
                case PROBE_FINISH, PROBE_CANCEL -> strategy.stop();
            }
        }

        @Override
        public void onProbeFailed(ServerBean dev, Discovery.ProbeError error) {
            LOG.warn("<[{}][{}]:{}> probe failed --> error:{}", dev.getTypeName(), dev.getMacIP(), dev.getMacPort(), error);
            // work type 2 is a relay address
            if (2 == dev.getMacWorkType()) {
                probeError = error;
            }
        }
    };
    private final ProbeHelperJni probeHelper = new ProbeHelperJni();

    public HandshakeHelper(int strategyFlag) {
        this(null, strategyFlag);
    }

    /**
     * A null factory falls back to StrategyFactoryImpl with strategyFlag; the runner is created
     * once here.
     */
    public HandshakeHelper(StrategyFactory factory, int strategyFlag) {
        if (factory != null) {
            strategyFactory = factory;
        } else {
            strategyFactory = new StrategyFactoryImpl(strategyFlag);
        }
        strategy = strategyFactory.createStrategy();
    }

    @Override
    public Discovery.ProbeError getProbeError() {
        return probeError;
    }

    @Override
    public void setFlags(int flag) {
        LOG.info("flag:{}", flag);
        flags = flag;
    }

    @Override
    public List<ServerBean> handshake(@NonNull() ServerBean[] servers, int timeoutSec, int retry) throws InterruptedException {

        LOG.trace("+");
        List<ServerBean> result = null;
        boolean result_start;
        // Setup holds the same monitor as stop, so a concurrent stop cannot interleave with start;
        // the wait happens outside it so stop can run and wake the waiter.
        synchronized (this) {
            if (Thread.currentThread().isInterrupted()) {
                LOG.warn("[HandshakeHelper] --> currentThread isInterrupted, skip");
                return null;
            }

            // Seconds become milliseconds, for example 5 becomes 5000; start clears the runner
            // before the probe, so no server from an earlier run is offered.
            strategy.setTimeout(TimeUnit.SECONDS.toMillis(timeoutSec));
            strategy.start();

            probeError = null;
            result_start = probeHelper.startHandshakeAsync(servers, timeoutSec, retry, probeListener, null);
        }
        // When the async start fails, result stays null and no wait happens.
        if (result_start) {
            result = strategy.awaitResult();
        } else {
            LOG.warn("startHandshakeAsync failed");
        }
        // stop runs on both paths; the list returned is the runner's own list, which its next
        // start empties.
        stop();
        LOG.trace("-");
        return result;
    }

    @Override
    public List<ServerBean> handshakeFiltered(@NonNull() List<ServerBean> servers, int timeoutSec, int retry) throws InterruptedException {
        List<ServerBeanFilters.ServerBeanFilter> filters = new ArrayList<>();

        filters.add(new ServerBeanFilters.InvalidAddressFilter());
        filters.add(new ServerBeanFilters.DuplicateBeanFilter());
        filters.add(new ServerBeanFilters.DuplicateAddressFilter());
        // Flags are tested bit by bit, for example 5 (FLAG_ROUTE|FLAG_LOCAL_FIRST) adds
        // LocalRelayFilter and DirectConnectionFilter, while 3 takes only the local-first branch.
        if (FLAG_ROUTE == (flags & FLAG_ROUTE)) {
            filters.add(new ServerBeanFilters.LocalRelayFilter());
        }

        if (FLAG_LOCAL_FIRST == (flags & FLAG_LOCAL_FIRST)) {
            filters.add(new ServerBeanFilters.DirectConnectionFilter());
        } else if (FLAG_RELAY_FIRST == (flags & FLAG_RELAY_FIRST)) {
            filters.add(new ServerBeanFilters.NonRelayFilter());
        }

        ServerBeanFilters.CompositeFilter filter = new ServerBeanFilters.CompositeFilter(filters.toArray(new ServerBeanFilters.ServerBeanFilter[filters.size()]));
        List<ServerBean> filtered = filter.filterList(servers);
        // A null from filterList returns null without probing; any non-null list, even an empty
        // one, goes on to handshake.
        if (null == filtered) {
            LOG.warn("[HandshakeHelper] --> empty filtered list");
            return null;
        } else {
            return handshake(filtered.toArray(new ServerBean[filtered.size()]), timeoutSec, retry);
        }
    }

    @Override
    public void finalize() throws Throwable {
        LOG.trace("");
        super.finalize();
        probeHelper.finalize();
    }

    @Override
    public synchronized void stop() {
        LOG.trace("+");
        probeHelper.stopHandshake();
        strategy.stop();
        LOG.trace("-");
    }
}
