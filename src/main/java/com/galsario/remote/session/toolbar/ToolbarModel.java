package com.galsario.remote.session.toolbar;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.TreeMap;

/**
 * The state the session toolbar shows. Each item group has its own IntStates: per index a view
 * state for ToolbarStateUtils.applyState (0 gone, 16 shown but disabled, 17 shown and enabled).
 * An index never set leaves its view as the layout has it.
 */
public class ToolbarModel {
    private final StateChangeSource states = new StateChangeSource();
    /** Toolbar buttons: 0 credential, 1 monitor, 3 special keys, 5 annotation, 6 touch mode, 7 reset, 8 exit, 9 toggle. */
    private final IntStates intStates = new IntStates();
    /** Credential popup: 0 user name, 1 audio, 2 mic, 3 credential list, 5 view-only. */
    private final IntStates credentialItems = new IntStates();
    /** Control popup: 0 ctrl keyboard, 1 remote cursor, 3 cursor group, 4 keyboard group, 5 view-only, 6 request audio. */
    private final IntStates enableItems = new IntStates();
    /** Monitor popup: 0 capture, 1 lock orientation, 2 monitor switch and list, 3 next monitor, 4 status. */
    private final IntStates monitorItems = new IntStates();
    /** Touch popup: 0 mouse panel, 1 gesture option, 2 flag, 3 always hide, 4 mode, 5 file transfer, 6 touch modes, 7 annotation, 8 stylus. */
    private final IntStates touchItems = new IntStates();
    /** Special keys popup: one index per key row. */
    private final IntStates specialKeys = new IntStates();

    /**
     * Session values by index: 0 touch mode (Boolean), 3 screen blank, 4 input lock, 5 sound
     * mute, 9 display status (Integer, 8 active, 9 normal), 14 recording, 16 annotation allowed,
     * 17 recording allowed.
     */
    public StateChangeSource getStates() {
        return states;
    }

    public IntStates getIntStates() {
        return intStates;
    }

    public IntStates getCredentialItems() {
        return credentialItems;
    }

    public IntStates getEnableItems() {
        return enableItems;
    }

    public IntStates getMonitorItems() {
        return monitorItems;
    }

    public IntStates getTouchItems() {
        return touchItems;
    }

    public IntStates getSpecialKeys() {
        return specialKeys;
    }

    /**
     * Values by index. Observers get the index that changed.
     */
    public static class StateChangeSource extends Observable {
        private final Map<Integer, Object> values = new HashMap<>();

        public synchronized Object get(int index) {
            return values.get(index);
        }

        public void set(int index, Object value) {
            synchronized (this) {
                if (values.containsKey(index) && java.util.Objects.equals(values.get(index), value)) {
                    return;
                }
                values.put(index, value);
                setChanged();
            }
            notifyObservers(index);
        }

        public Observable getObservable() {
            return this;
        }
    }

    /**
     * View states by index. Observers get the index that changed, and a new observer is sent
     * every index already set.
     */
    public static class IntStates extends Observable {
        private final TreeMap<Integer, Integer> values = new TreeMap<>();

        /** An index never set reads 0. */
        public synchronized int get(int index) {
            Integer value = values.get(index);
            return value == null ? 0 : value;
        }

        public void set(int index, int value) {
            synchronized (this) {
                Integer old = values.put(index, value);
                if (old != null && old == value) {
                    return;
                }
                setChanged();
            }
            notifyObservers(index);
        }

        /** True while no index has been set. */
        public synchronized boolean isEmpty() {
            return values.isEmpty();
        }

        public Observable getObservable() {
            return this;
        }

        @Override
        public void addObserver(Observer o) {
            super.addObserver(o);
            Integer[] keys;
            synchronized (this) {
                keys = values.keySet().toArray(new Integer[0]);
            }
            for (Integer key : keys) {
                o.update(this, key);
            }
        }
    }
}
