/*
 * Policies that choose among servers found during a handshake probe. A StrategyRunner is started,
 * fed servers through offer, and stopped. awaitResult blocks on the runner's monitor until an
 * offer or stop wakes it or the timeout passes, then returns the runner's list with the chosen
 * server appended. BaseStrategy owns the shared state and lifecycle, while each subclass decides
 * in offer which server wins and whether to wake the waiter.
 */
package com.galsario.remote.session.builder;

import androidx.annotation.NonNull;

import com.galsario.remote.bean.ServerBean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public interface Strategy {

    interface StrategyFlags {
        @Retention(RetentionPolicy.SOURCE)
        @interface StrategyFlagDef {
        }

        @StrategyFlagDef()
        int FLAG_LOCAL_FIRST = 1;

        @StrategyFlagDef()
        int FLAG_LOCAL_FIRST_TOLERANCE = 0;

        @StrategyFlagDef()
        int FLAG_RELAY_FIRST = 2;

        @StrategyFlagDef()
        int FLAG_FIRST = 3;

        @StrategyFlagDef()
        int FLAG_COLLECT_ALL = 4;

    }

    interface StrategyFactory {
        StrategyRunner createStrategy();
    }

    interface StrategyRunner {

        interface ResultListener {
            void onResult(List<ServerBean> result);
        }

        void setListener(ResultListener listener);

        void setTimeout(long timeoutMs);

        void start();

        void stop();

        boolean offer(@NonNull ServerBean server);

        List<ServerBean> awaitResult() throws InterruptedException;
    }

    abstract class BaseStrategy implements StrategyRunner {
        protected final Logger logger = LoggerFactory.getLogger("ST-Handshake");

        /**
         * stopped, bestServer and servers are guarded by the runner's own monitor, and start
         * resets all three.
         */
        protected boolean stopped = false;
        protected ServerBean bestServer = null;

        /**
         * awaitResult returns this very list and the next start empties it, so a caller that holds
         * the list sees it cleared.
         */
        protected List<ServerBean> servers = new ArrayList<>();
        /**
         * 0 means awaitResult in the base class waits with no time limit.
         */
        protected long timeoutMs = 0;

        private ResultListener listener = null;

        protected abstract void onStart();

        protected abstract void onStop();

        @Override
        public final synchronized void start() {
            logger.trace("+");
            stopped = false;
            bestServer = null;
            servers.clear();
            // onStart runs under the monitor after the reset; LocalFirstStrategy records its start
            // time here.
            this.onStart();
            logger.trace("-");
        }

        @Override
        public abstract boolean offer(@NonNull ServerBean server);

        @Override
        public synchronized List<ServerBean> awaitResult() throws InterruptedException {
            logger.trace("+");
            // The body waits at most once and then breaks, so the call returns after the first
            // wake-up or timeout, or at once when already stopped; with timeoutMs 5000 and no
            // wake-up it returns after about 5000 ms.
            while (!stopped && !Thread.currentThread().isInterrupted()) {
                if (timeoutMs > 0) {
                    this.wait(timeoutMs);
                } else {
                    this.wait();
                }
                break;
            }
            // bestServer goes after whatever the subclass added; CollectAllStrategy never sets it,
            // so only its offered servers are returned.
            if (bestServer != null) {
                servers.add(bestServer);
            }
            notifyListener();
            logger.trace("-, ServerBean:{}", bestServer);
            return servers;
        }

        protected final void notifyListener() {
            if (listener != null) {
                listener.onResult(servers);
            }
        }

        @Override
        public final synchronized void stop() {
            logger.trace("+");
            // stopped is set before notifyAll so the woken waiter sees it, and later offers are
            // rejected.
            stopped = true;
            this.notifyAll();
            onStop();
            logger.trace("-");
        }

        @Override
        public void setTimeout(long timeoutMs) {
            this.timeoutMs = timeoutMs;
        }

        @Override
        public void setListener(ResultListener listener) {
            this.listener = listener;
        }
    }

    class LocalFirstStrategy extends BaseStrategy {
        /**
         * A negative tolerance puts no cap on the relay wait beyond the remaining overall timeout.
         */
        private final int toleranceMs;
        private long startTime;
        public static final int DEFAULT_TIMEOUT_MS = 2000;

        public LocalFirstStrategy(int toleranceMs) {
            this.toleranceMs = toleranceMs;
            logger.info("[HANDSHAKE] StrategyLocalFirst, tolerance:{} ms", toleranceMs);
        }

        @Override
        protected void onStart() {
            logger.trace("");
            startTime = System.currentTimeMillis();
        }

        @Override
        protected void onStop() {

        }

        @Override
        public synchronized boolean offer(@NonNull() ServerBean server) {
            boolean ret = false;
            if (!stopped) {
                // Offering the same object again changes nothing; a lower work type replaces the
                // pick and wakes the waiter, for example a held 2 gives way to an offered 1, but a
                // held 1 rejects an offered 2.
                if (bestServer != server) {
                    if (bestServer == null) {
                        ret = true;
                    } else if (server.getMacWorkType() < bestServer.getMacWorkType()) {
                        ret = true;
                    }

                    if (ret) {
                        bestServer = server;
                        this.notifyAll();
                    }
                }
            }
            return ret;
        }

        @Override
        public synchronized List<ServerBean> awaitResult() throws InterruptedException {
            logger.trace("+");
            // With no pick yet it waits with no time limit for an offer or stop; a pick of work
            // type 1 ends the loop at once.
            while (!stopped && !Thread.currentThread().isInterrupted()) {
                // work type 1 is a local address, 2 a relay address
                if (bestServer == null) {
                    this.wait();
                } else if (1 == bestServer.getMacWorkType()) {
                    break;
                } else if (2 == bestServer.getMacWorkType()) {
                    long timeConsumingMs = System.currentTimeMillis() - startTime;
                    // For example, timeoutMs 10000 with 3000 elapsed and tolerance 2000 waits
                    // min(7000, 2000) = 2000; tolerance -1 waits 7000. A result of 0 returns
                    // the relay pick at once.
                    long timeLeftMs = (timeoutMs > timeConsumingMs) ? timeoutMs - timeConsumingMs : 0;
                    // This local timeoutMs hides the field of the same name for the rest of this
                    // branch.
                    long timeoutMs = toleranceMs >= 0 ? Math.min(timeLeftMs, toleranceMs) : timeLeftMs;
                    logger.info("[HANDSHAKE] Relay wait Local --> timeleft:{}, timeout:{}", timeLeftMs, timeoutMs);
                    if (timeoutMs > 0) {
                        this.wait(timeoutMs);
                    }
                    // Only one timed wait happens; a local server offered during it replaces
                    // bestServer through offer, otherwise the relay pick is returned.
                    break;
                }
            }
            if (bestServer != null) {
                servers.add(bestServer);
            }
            notifyListener();
            logger.trace("-, time consuming:{}ms", System.currentTimeMillis() - startTime);
            return servers;
        }
    }

    class FirstStrategy extends BaseStrategy {

        @Override
        protected void onStart() {

        }

        @Override
        protected void onStop() {

        }

        @Override
        public synchronized boolean offer(@NonNull ServerBean server) {
            boolean ret = false;
            if (!stopped) {
                // The first offer after start wins and wakes the waiter at once; later offers are
                // refused until the next start.
                if (bestServer == null) {
                    bestServer = server;
                    ret = true;
                    this.notifyAll();
                }
            }
            return ret;
        }
    }

    public class RelayFirstStrategy extends BaseStrategy {

        public RelayFirstStrategy() {
            logger.info("[HANDSHAKE] StrategyRelayFirst");
        }

        @Override
        protected void onStart() {
        }

        @Override
        protected void onStop() {

        }

        @Override
        public synchronized boolean offer(ServerBean server) {
            boolean ret = false;
            if (!stopped) {
                if (bestServer != server) {
                    if (bestServer == null) {
                        ret = true;
                    } else if (server.getMacWorkType() > bestServer.getMacWorkType()) {
                        ret = true;
                    }

                    // Picks other than work type 2 are kept without waking, so the waiter keeps
                    // waiting until a relay pick, stop or timeout and then returns the best
                    // recorded pick.
                    if (ret) {
                        bestServer = server;
                        // work type 2 is a relay address
                        if (2 == server.getMacWorkType()) {
                            this.notifyAll();
                        }
                    }
                }
            }
            return ret;
        }
    }

    public class CollectAllStrategy extends BaseStrategy {
        @Override
        protected void onStart() {}

        @Override
        protected void onStop() {}

        @Override
        public synchronized boolean offer(ServerBean server) {
            // Every offer is appended, duplicates included, and nothing notifies, so awaitResult
            // returns only on stop or timeout.
            if (stopped) return false;
            servers.add(server);
            return true;
        }
    }
}
