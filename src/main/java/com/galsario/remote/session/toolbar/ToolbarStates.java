/*
 * Declares the toolbar's state sources: a flags object with typed getters and setters, and two
 * small integer tables keyed by lint-checked int constants. TripleIntStateImpl and
 * QuadIntStateImpl store three and four ints and push each change two ways, to one direct change
 * listener and to java.util.Observable observers, passing the changed key. Both replay every
 * stored key to a newly attached listener or observer, so a subscriber needs no separate initial
 * read. Writing the same value again notifies no one.
 */
package com.galsario.remote.session.toolbar;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Observable;
import java.util.Observer;

public interface ToolbarStates {

    QuadIntState getQuadState();

    TripleIntState getTripleState();

    ToolbarFlags getFlags();

    /**
     * Flag keys for get(key) run 0 to 4; VIDEO_KEY shares 0 with KEY_NONE, and LEVEL_KEY is
     * MODE_KEY shifted left once, that is 2.
     */
    interface ToolbarFlags {
        int KEY_NONE = 0;
        int VIDEO_KEY = KEY_NONE;
        int MODE_KEY = 1;
        int LEVEL_KEY = MODE_KEY << 1;
        int MUTE_KEY = 3;
        int LOCK_KEY = 4;

        /**
         * Source-retained, so the set of allowed keys is checked only by lint and get still
         * receives any int at run time.
         */
        @IntDef(value = {
                VIDEO_KEY,
                MODE_KEY,
                LEVEL_KEY,
                MUTE_KEY,
                LOCK_KEY
        })
        @Retention(RetentionPolicy.SOURCE)
        @interface FlagMarker {
        }

        void setMode(int modeValue);

        int getLevel();

        int getLevelValue();

        boolean isHidden();

        boolean isLocked();

        boolean isPinned();

        boolean isFrozen();

        boolean isTrial();

        boolean isReady();

        Object get(@FlagMarker int key);

        boolean isMuted();

        void setMuted(boolean value);


        boolean isAudioOn();

        void setAudioOn(boolean audioOn);

        boolean isVideoOn();

        void setVideoOn(boolean videoOn);

        Observable getObservable();

        /** The touch mode the server reports. */
        void setTouchMode(Boolean touchMode);

        void setSoundOption(int option);

        /** 0 off, 1 on, 2 off but may be turned on by request. */
        void setClipboardOption(int option);

        /** 0 unsupported, any other value supported. */
        void setFileOption(int option);

        /** Signed in as the host's administrator. */
        boolean isAdmin();

        /** Whether remote commands (file transfer, clipboard) may be asked for at all. */
        boolean hasPermission();

        /** The access mode, taken from the server type. */
        int getAccessMode();

        boolean isFileTransferSupported();

        boolean isKeyboardAllowed();

        boolean isClipboardEnabled();

        boolean canEnableClipboard();
    }

    /**
     * Keys run 0 to 3: KEY_FIRST2 equals KEY_DEFAULT2 (0) and KEY_THIRD2 is 1 << 1 = 2. The
     * implementation stores only the first three.
     */
    interface TripleIntState {
        int KEY_DEFAULT2 = 0;
        int KEY_FIRST2 = KEY_DEFAULT2;
        int KEY_SECOND2 = 1;
        int KEY_THIRD2 = KEY_SECOND2 << 1;
        int KEY_FOURTH2 = 3;

        @IntDef({KEY_FIRST2, KEY_SECOND2, KEY_THIRD2, KEY_FOURTH2})
        @Retention(RetentionPolicy.SOURCE)
        @interface TripleSourceTag {
        }

        int get(@TripleSourceTag int key);

        interface TripleChangeListener {
            void onChanged(@TripleSourceTag int key, int value);
        }

        void setListener(TripleChangeListener changeListener);

        Observable getObservable();

        /**
         * Publicly writable fields hold the three values; writing them directly skips the listener
         * and observers, since only setValue notifies.
         */
        class TripleIntStateImpl extends Observable implements TripleIntState {
            public int first;
            public int second;
            public int third;

            /**
             * Single direct listener, replaced by each setListener call; null means no direct
             * listener.
             */
            public TripleChangeListener listener;

            @Override
            public Observable getObservable() {
                return this;
            }

            /**
             * After registering, calls update once for each stored key 0, 1 and 2 with the boxed
             * key as argument, so the observer starts from the current values. This runs inside
             * the synchronized method, on the caller's thread.
             */
            @Override
            public synchronized void addObserver(Observer o) {
                super.addObserver(o);
                if (o != null) {
                    for (int i = 0; i < 3; i++) {
                        o.update(TripleIntStateImpl.this, i);
                    }
                }
            }

            @Override
            public void setListener(TripleChangeListener changeListener) {
                this.listener = changeListener;
                if (changeListener != null) {
                    for (int i = 0; i < 3; i++) {
                        // The identity call only retypes the loop counter as a TripleSourceTag int
                        // for lint; the value is unchanged.
                        final int key = IntIdentityHelper.identity(i);
                        changeListener.onChanged(key, get(key));
                    }
                }
            }

            public void setValue(int index, int value) {
                // Unchanged values return early, so repeated writes don't notify. Example: with
                // first at 5, setValue(0, 5) does nothing, while setValue(0, 7) stores 7 and
                // notifies with key 0.
                if (get(index) != value) {
                    switch (index) {
                        case KEY_FIRST2:
                            first = value;
                            break;
                        case KEY_SECOND2:
                            second = value;
                            break;
                        case KEY_THIRD2:
                            third = value;
                            break;
                        default:
                            break;
                    }
                    // The direct listener hears the change before the observers do.
                    if (listener != null) listener.onChanged(index, value);

                    // Observable.notifyObservers only notifies when the changed flag is set, so
                    // setChanged must come first; notifyObservers clears it again.
                    setChanged();
                    notifyObservers(index);
                }
            }

            @Override
            public int get(int index) {
                switch (index) {
                    case KEY_FIRST2:
                        return first;
                    case KEY_SECOND2:
                        return second;
                    case KEY_THIRD2:
                        return third;
                    default:
                        // KEY_FOURTH2 and any other key read as 0.
                        return 0;
                }
            }
        }

    }

    /**
     * Keys run 0 to 4, with KEY_THIRD = 1 << 1 = 2. The implementation stores values for keys 0 to
     * 3 only.
     */
    interface QuadIntState {
        int KEY_DEFAULT = 0;
        int KEY_FIRST = KEY_DEFAULT;
        int KEY_SECOND = 1;
        int KEY_THIRD = KEY_SECOND << 1;
        int KEY_FOURTH = 3;
        int KEY_FIFTH = 4;

        @IntDef({KEY_FIRST, KEY_SECOND, KEY_THIRD, KEY_FOURTH, KEY_FIFTH})
        @Retention(RetentionPolicy.SOURCE)
        @interface QuadSourceTag {
        }

        int get(@QuadSourceTag int key);

        interface QuadChangeListener {
            void onChanged(@QuadSourceTag int key, int value);
        }

        void setListener(QuadChangeListener changeListener);


        Observable getObservable();

        /**
         * Same pattern as TripleIntStateImpl with a fourth slot; replays and notifications cover
         * keys 0 to 3.
         */
        class QuadIntStateImpl extends Observable implements QuadIntState {
            public int first;
            public int second;
            public int third;
            public int fourth;
            public QuadChangeListener listener;

            @Override
            public Observable getObservable() {
                return this;
            }

            @Override
            public synchronized void addObserver(final Observer o) {
                super.addObserver(o);
                if (o != null) {
                    // Replays keys 0 to 3, the ones this class stores; KEY_FIFTH is never
                    // replayed.
                    for (int i = 0; i < 4; i++) {
                        o.update(QuadIntStateImpl.this, i);
                    }
                }
            }

            @Override
            public void setListener(QuadChangeListener changeListener) {
                this.listener = changeListener;
                if (changeListener != null) {
                    for (int i = 0; i < 4; i++) {
                        final int key = IntIdentity.identity(i);
                        changeListener.onChanged(key, get(key));
                    }
                }
            }

            public void setValue(int index, int value) {
                if (get(index) != value) {
                    switch (index) {
                        case KEY_FIRST:
                            first = value;
                            break;
                        case KEY_SECOND:
                            second = value;
                            break;
                        case KEY_THIRD:
                            third = value;
                            break;
                        case KEY_FOURTH:
                            fourth = value;
                            break;
                        default:
                            break;
                    }
                    if (listener != null) listener.onChanged(index, value);

                    setChanged();
                    notifyObservers(index);
                }
            }

            @Override
            public int get(@QuadSourceTag int index) {
                switch (index) {
                    case KEY_FIRST:
                        return first;
                    case KEY_SECOND:
                        return second;
                    case KEY_THIRD:
                        return third;
                    case KEY_FOURTH:
                        return fourth;
                    default:
                        // KEY_FIFTH and any other key read as 0.
                        return 0;
                }
            }
        }

    }
}
