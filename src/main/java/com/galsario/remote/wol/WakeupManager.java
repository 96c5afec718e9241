package com.galsario.remote.wol;

import androidx.annotation.Nullable;

import com.galsario.remote.bean.ServerInfo;

import java.util.concurrent.CountDownLatch;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wakes up a server by WOL, WOR or both, and reports a single result.
 */
public class WakeupManager {
    private final Logger logger = LoggerFactory.getLogger("ST-Wake");
    private final WakeupAgentProvider agentProvider;
    private Wakeup wolAgent;
    private Wakeup worAgent;
    private boolean wolEnabled;
    private boolean worEnabled;
    private boolean running;
    /**
     * Counts one per enabled agent. The result is reported only when it reaches zero.
     */
    private CountDownLatch doneLatch;

    public WakeupManager(WakeupAgentProvider agentProvider) {
        this.agentProvider = agentProvider;
    }

    private interface Completion {
        void finish();
    }

    /**
     * The completion passes the WOR code and message as the first and third arguments, and the WOL
     * ones as the fourth and fifth.
     */
    private void onAgentDone(int[] worCodeOut, Wakeup.WakeupCallback callback, String[] worMessageOut, int[] wolCodeOut, String[] wolMessageOut) {
        doneLatch.countDown();
        // Only the last agent to finish gets here, so the callback fires once per wakeup.
        if (0 == doneLatch.getCount()) {
            // the final state we set will depend on which does last done if both WOR and WOL enabled.
            // since WOR has higher priority, so we set the WOR result in the same time
            if (worEnabled && callback != null) {
                if (worCodeOut[0] == 0) {
                    callback.success(worMessageOut[0]);
                } else {
                    callback.error(worCodeOut[0], worMessageOut[0]);
                }
            } else if (wolEnabled && callback != null) {
                // only WOL enabled then set WOL result
                if (wolCodeOut[0] == 0) {
                    callback.success(wolMessageOut[0]);
                } else {
                    callback.error(wolCodeOut[0], wolMessageOut[0]);
                }
            }

            // mark in stop state
            running = false;
        }
    }


    /**
     * Set the mode, must be called during not running
     *
     * @param wol true if want to enable WOL
     * @param wor true if want to enable WOR
     */
    public void setMode(boolean wol, boolean wor) {
        this.wolEnabled = wol;
        this.worEnabled = wor;
    }

    /**
     * Ignored while a wakeup is running, and the callback is not called. A blocking call keeps the
     * monitor while waiting, so stop() waits until every agent has reported.
     */
    public synchronized void wakeup(@Nullable ServerInfo server, @Nullable Wakeup.WakeupCallback callback, boolean blocking) {
        logger.info("wakeupAgent start, bWol:{}, bWor:{}", wolEnabled, worEnabled);
        if (running) {
            logger.warn("WakeupAgent already in running");
            return;
        }

        // Either 1 or 2; with 0 the caller gets error 1 at once.
        int agentCount = (wolEnabled ? 1 : 0) + (worEnabled ? 1 : 0);
        if (0 == agentCount) {
            logger.warn("WakeupAgent illegal config");
            if (callback != null) {
                callback.error(1, null);
            }
            return;
        }

        // Mark in running, to prevent calling this wakeup multiple times
        running = true;

        // The logic to check both WOL and WOR which had done, then take the correct result to call back
        doneLatch = new CountDownLatch(agentCount);
        //Use array to save output code
        final int[] wolCodeOut = {0};
        // The WOL result goes to the first pair of arrays and the WOR result to the second. They
        // are one-element arrays so the callbacks can write to them.
        final int[] worCodeOut = {0};

        //Use array to save output message
        final String[] wolMessageOut = {null};
        final String[] worMessageOut = {null};

        // define local call back
        final Completion completion = () -> {
            // The WOR pair goes first, so WOR's result wins whenever WOR is enabled.
            WakeupManager.this.onAgentDone(worCodeOut, callback, worMessageOut, wolCodeOut, wolMessageOut);
        };

        if (wolEnabled) {
            try {
                wolAgent = agentProvider.createWolAgent(server);
                wolAgent.wakeup(new Wakeup.WakeupCallback() {
                    @Override
                    public void error(int code, @Nullable String message) {
                        logger.trace("error:{}, msg:{}", code, message);
                        wolCodeOut[0] = code;
                        wolMessageOut[0] = message;
                        completion.finish();
                    }

                    @Override
                    public void success(@Nullable String msg) {
                        wolCodeOut[0] = 0;
                        wolMessageOut[0] = msg;
                        completion.finish();
                    }
                });
            } catch (Exception e) {
                logger.error("WakeupAgent exception:\n", e);
                // Counts this agent as done with code 5, so the latch can still reach zero.
                wolCodeOut[0] = 5;
                completion.finish();
            }
        }

        if (worEnabled) {
            try {
                worAgent = agentProvider.createWorAgent(server);
                worAgent.wakeup(new Wakeup.WakeupCallback() {
                    @Override
                    public void error(int code, @Nullable String message) {
                        worCodeOut[0] = code;
                        worMessageOut[0] = message;
                        completion.finish();
                    }

                    @Override
                    public void success(@Nullable String msg) {
                        worCodeOut[0] = 0;
                        worMessageOut[0] = msg;
                        completion.finish();
                    }
                });
            } catch (Exception e) {
                logger.error("WakeupAgent exception:\n", e);
                // Counts this agent as done with code 4, so the latch can still reach zero.
                worCodeOut[0] = 4;
                completion.finish();
            }
        }

        if (blocking) {
            try {
                doneLatch.await();
            } catch (InterruptedException e) {
                logger.error("WakeupAgent await exception:\n", e);
                // Restores the interrupt flag, which catching the exception cleared.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Stops the agents from the latest wakeup. It does not clear running; only the last agent's
     * report does.
     */
    public synchronized void stop() {
        if (wolAgent != null) wolAgent.stop();
        if (worAgent != null) worAgent.stop();
    }
}
