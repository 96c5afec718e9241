/*
 * Describes a view's state as a State object built by static factories: a loading or idle phase,
 * two nullable flags and an int value. The constructor is private, so the factories are the only
 * way to create one. The flags and the phase are fixed once set, while value can be changed later
 * through setValue.
 */
package com.galsario.remote.session;

import androidx.annotation.Nullable;

import com.galsario.remote.utils.ObjectUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface ViewState {
    int VALUE_ZERO = 0;
    int VALUE_ONE = 1;

    enum LoadState {
        LOADING,
        IDLE
    }

    class State {

        /**
         * Null is kept distinct from false and is compared as such in equals.
         */
        @Nullable
        public final Boolean firstFlag;

        @Nullable
        public final Boolean secondFlag;

        public final LoadState state;

        private int value;

        private State(LoadState state, @Nullable Boolean firstFlag, @Nullable Boolean secondFlag, int value) {
            this.state = state;
            this.secondFlag = secondFlag;
            this.firstFlag = firstFlag;
            this.value = value;
        }

        public static State createIdle(@Nullable Boolean firstFlag, @Nullable Boolean secondFlag, int value) {
            return new State(LoadState.IDLE, firstFlag, secondFlag, value);
        }

        public static State createIdleDefault(@Nullable Boolean firstFlag, @Nullable Boolean secondFlag) {
            return new State(LoadState.IDLE, firstFlag, secondFlag, 0);
        }

        /**
         * firstFlag is a primitive here, so a loading state always has a non-null first flag;
         * value starts at 0, as in createIdleDefault.
         */
        public static State createLoading(boolean firstFlag, @Nullable Boolean secondFlag) {
            return new State(LoadState.LOADING, firstFlag, secondFlag, 0);
        }

        public int getValue() {
            return value;
        }

        /**
         * Changes this instance in place and returns it, rather than making a new State.
         */
        public State setValue(int value) {
            this.value = value;
            return this;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            State other = (State) o;
            return (value == other.value)
                    && (state == other.state)
                    && ObjectUtils.equals(firstFlag, other.firstFlag)
                    && ObjectUtils.equals(secondFlag, other.secondFlag);
        }

        @Override
        public int hashCode() {
            return ObjectUtils.hash(state, secondFlag, firstFlag, value);
        }
    }


    interface ValueResolver {
        int resolve(boolean firstFlag);
    }


    @Retention(RetentionPolicy.SOURCE)
    @interface StateFlag {
    }

}
