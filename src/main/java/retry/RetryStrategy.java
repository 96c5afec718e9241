package retry;

/**
 * Delays between retries: nextDelay gives the wait before the next attempt, or -1 when no attempt
 * is left; incrementCount counts an attempt made.
 */
public interface RetryStrategy {
    long incrementCount();

    long nextDelay();

    void reset();
}
