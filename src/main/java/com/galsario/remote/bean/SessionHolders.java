package com.galsario.remote.bean;

import java.util.List;
import java.util.Observable;

/**
 * Observable holders of session data; observers are told after each set.
 */
public final class SessionHolders {

    private SessionHolders() {
    }

    public static class MonitorHolder extends Observable {
        private List<MonitorBean.MonitorInfo> monitors;

        public List<MonitorBean.MonitorInfo> getMonitors() {
            return monitors;
        }

        public void setMonitors(List<MonitorBean.MonitorInfo> monitors) {
            this.monitors = monitors;
            setChanged();
            notifyObservers();
        }
    }

    public static class SettingsHolder extends Observable {
        private SrsSettings settings;

        public SrsSettings getSettings() {
            return settings;
        }

        public void setSettings(SrsSettings settings) {
            this.settings = settings;
            setChanged();
            notifyObservers();
        }
    }

    public static class SessionInfoHolder extends Observable {
        private SessionInfo sessionInfo;

        public SessionInfo getSessionInfo() {
            return sessionInfo;
        }

        public void setSessionInfo(SessionInfo sessionInfo) {
            this.sessionInfo = sessionInfo;
            setChanged();
            notifyObservers();
        }
    }

    public static class SessionInfo {
        public final String name;

        public SessionInfo(String name) {
            this.name = name;
        }
    }
}
