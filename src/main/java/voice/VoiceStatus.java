package voice;

import java.util.Observable;

/**
 * State of a voice call with the remote side. Observers get the changed domain as an Integer:
 * 1 center icon, 2 left icon, 3 right icon, 4 call status, 0 everything.
 */
public class VoiceStatus extends Observable {
    private int leftState;
    private int centerState;
    private int rightState;
    private int status;
    private long startTime;

    /** 0 off, 1 on. */
    public int getLeftState() {
        return leftState;
    }

    /** 0 idle, 1 waiting, 2 active. */
    public int getCenterState() {
        return centerState;
    }

    /** 0 off, 1 on. */
    public int getRightState() {
        return rightState;
    }

    /** 2 ready, 3 talking, 4 ended. */
    public int getStatus() {
        return status;
    }

    /** When talking started, in SystemClock.uptimeMillis time. */
    public long getStartTime() {
        return startTime;
    }

    public void setLeftState(int state) {
        leftState = state;
        changed(2);
    }

    public void setCenterState(int state) {
        centerState = state;
        changed(1);
    }

    public void setRightState(int state) {
        rightState = state;
        changed(3);
    }

    public void setStatus(int status, long startTime) {
        this.status = status;
        this.startTime = startTime;
        changed(4);
    }

    private void changed(int domain) {
        setChanged();
        notifyObservers(domain);
    }
}
