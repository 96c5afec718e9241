package com.galsario.remote.bean;

/**
 * The remote computer's monitors.
 */
public final class MonitorBean {

    private MonitorBean() {
    }

    public static class MonitorInfo {
        public final Integer index;
        public final String title;
        private final boolean main;
        private final boolean current;
        private final boolean active;

        public MonitorInfo(Integer index, String title, boolean main, boolean current, boolean active) {
            this.index = index;
            this.title = title;
            this.main = main;
            this.current = current;
            this.active = active;
        }

        /** The remote computer's main monitor. */
        public boolean isMain() {
            return main;
        }

        /** The monitor the remote user works on. */
        public boolean isCurrent() {
            return current;
        }

        /** The monitor this session shows. */
        public boolean isActive() {
            return active;
        }
    }
}
