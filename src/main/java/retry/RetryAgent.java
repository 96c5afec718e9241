package retry;

/**
 * Schedules retries on a handler after the delays of a RetryStrategy. scheduleRetry returns the
 * delay, -1 when refused (not reset, or stopped) and -2 when the retries are used up.
 */
public interface RetryAgent {

    interface RetryCallback {
        void onRetry(long count);

        void onMaxRetries();
    }

    interface RetryConstraint {
        boolean check();
    }

    void setConstraint(RetryConstraint constraint);

    void setListener(RetryCallback listener);

    long scheduleRetry();

    void reset();

    void stop();
}
