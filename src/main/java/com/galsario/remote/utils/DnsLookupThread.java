/*
 * Resolves a host name on its own thread and lets other threads block until the first IPv4 result
 * is known. run stores the resolved addresses unless the thread was interrupted, then marks it
 * finished and wakes waiters under lock, even after an exception. awaitIpv4Address waits on the
 * same lock until the thread is finished or interrupted. cancel interrupts the lookup and notifies
 * the lock so that waiters can return early.
 */
package com.galsario.remote.utils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DnsLookupThread extends Thread {
    private final static Logger logger = LoggerFactory.getLogger("ST-Main");

    private InetAddress[] addresses;
    private final String hostName;
    private final byte[] lock = new byte[0];
    /**
     * Set only in run's finally block, so waiters learn the lookup ended even when it threw.
     */
    private boolean finished = false;

    public DnsLookupThread(String hostname) {
        hostName = hostname;
    }

    private boolean isFinished() {
        return finished;
    }

    private void setAddresses(InetAddress[] addresses) {
        this.addresses = addresses;
    }

    private void setFinished(boolean finished) {
        this.finished = finished;
    }

    /**
     * join(1) waits at most a millisecond, so cancel does not block on a slow lookup. The final
     * notifyAll wakes waiters so they recheck isInterrupted.
     */
    public void cancel() {
        try {
            interrupt();
        } catch (SecurityException e) {
            logger.warn("DNSLookupHelper interrupt:\n", e);
        }

        try {
            join(1);
        } catch (InterruptedException e) {
            logger.warn("DNSLookupHelper cancel:\n", e);
            Thread.currentThread().interrupt();
        }

        synchronized (lock) {
            lock.notifyAll();
        }
    }

    public String awaitIpv4Address() throws InterruptedException {
        logger.trace("+");

        InetAddress[] lookupAddresses = null;
        synchronized (lock) {
            // isInterrupted reads this lookup thread's flag, which cancel sets, not the calling
            // thread's flag. The loop also absorbs spurious wakeups.
            while (!isFinished() && !isInterrupted()) {
                lock.wait();
            }
        }
        lookupAddresses = addresses;

        InetAddress found = null;
        // Null addresses, after a failed or skipped lookup, or a list holding only IPv6 entries
        // gives null; otherwise the first Inet4Address in resolver order wins.
        if (lookupAddresses != null) {
            for (InetAddress a : lookupAddresses) {
                if (a instanceof Inet4Address) {
                    found = a;
                    break;
                }
            }
        }

        final String result = found == null ? null : found.getHostAddress();
        logger.trace("-, return:{}", result);
        return result;
    }

    @Override
    public void run()
    {
        InetAddress[] tmpAddresses = null;
        logger.trace("+");
        try {
            Thread.currentThread().setName("DNSLookupHelper");
            tmpAddresses = InetAddress.getAllByName(hostName);

            if (tmpAddresses != null) {
                logger.trace("DNS Lookup InetAddress::getAllByName:{}, resolved address size:{}", hostName, tmpAddresses.length);
                for (int i = 0 ; i < tmpAddresses.length ; i++ ) {
                    logger.trace("Address[{}] : {}", i, tmpAddresses[i].getHostAddress()  );
                }
            }

            // if already interrupted skip setAddresses()
            if (isInterrupted()) {
                logger.warn("DNSLookupHelper already interrupted, skip");
            } else {
                setAddresses(tmpAddresses);
            }
        } catch (UnknownHostException | SecurityException e) {
            logger.warn("DNSLookupHelper exception:\n", e);
        } finally {
            synchronized (lock) {
                setFinished(true);
                lock.notifyAll();
            }
        }
        logger.trace("-");
    }
}
