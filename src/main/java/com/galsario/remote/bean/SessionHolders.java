package com.galsario.remote.bean;

import com.galsario.fulong.GsonHolder;
import com.google.gson.reflect.TypeToken;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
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

        /**
         * Reads the remote side's display list (JSON array of {id, title, main, current, active}),
         * keeps it as the monitors and returns it; null when the bytes are not such a list.
         */
        public List<SessionMessages.DisplayInfo> parseDisplays(byte[] bytes) {
            final List<SessionMessages.DisplayInfo> displays;
            try {
                displays = GsonHolder.getGson().fromJson(new String(bytes, StandardCharsets.UTF_8),
                        new TypeToken<List<SessionMessages.DisplayInfo>>() {
                        }.getType());
            } catch (RuntimeException e) {
                return null;
            }
            if (displays != null) {
                final List<MonitorBean.MonitorInfo> infos = new ArrayList<>();
                for (SessionMessages.DisplayInfo display : displays) {
                    infos.add(new MonitorBean.MonitorInfo(display.id != null ? display.id.intValue() : null,
                            display.title, display.isMain(), display.isCurrent(), display.isActive()));
                }
                setMonitors(infos);
            }
            return displays;
        }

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
        public interface Callback {
            void onSettings(SrsSettings settings);
        }

        private SrsSettings settings;
        private volatile Callback callback;

        public void setCallback(Callback callback) {
            this.callback = callback;
        }

        /**
         * Reads the server's settings (JSON); bytes that are not such settings are ignored.
         */
        public void update(byte[] bytes) {
            final SrsSettings parsed;
            try {
                parsed = GsonHolder.getGson().fromJson(new String(bytes, StandardCharsets.UTF_8), SrsSettings.class);
            } catch (RuntimeException e) {
                return;
            }
            if (parsed != null) {
                setSettings(parsed);
            }
        }

        public SrsSettings getSettings() {
            return settings;
        }

        public void setSettings(SrsSettings settings) {
            this.settings = settings;
            setChanged();
            notifyObservers();
            final Callback current = callback;
            if (current != null) {
                current.onSettings(settings);
            }
        }
    }

    public static class SessionInfoHolder extends Observable {
        private SessionInfo sessionInfo;

        /**
         * Reads a session event the remote side sent (JSON {"name", "uacStatus"}) and hands it to
         * the observers as the argument; an event with a name becomes the session info. Other
         * bytes are ignored.
         */
        public void dispatch(byte[] bytes) {
            final SessionInfo parsed;
            try {
                parsed = GsonHolder.getGson().fromJson(new String(bytes, StandardCharsets.UTF_8), SessionInfo.class);
            } catch (RuntimeException e) {
                return;
            }
            if (parsed != null) {
                if (parsed.name != null) {
                    sessionInfo = parsed;
                }
                setChanged();
                notifyObservers(parsed);
            }
        }

        public SessionInfo getSessionInfo() {
            return sessionInfo;
        }
    }

    public static class SessionInfo {
        public String name;
        /** The remote user's access status (presenter message 119), when the event carries one. */
        public Integer uacStatus;
    }
}
