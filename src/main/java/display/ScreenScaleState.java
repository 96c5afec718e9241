/*
 * Describes the remote display's scale as an immutable value that pairs a load state with the
 * requested and current levels, either of which may be null. States are made only through
 * createIdle and createLoading. They compare by all three fields, so observers can tell real
 * changes from repeats.
 */
package display;

import androidx.annotation.Nullable;

import com.galsario.remote.utils.ObjectUtils;

/**
 * The remote display's scale: the level last asked for (request), the level in use (value) and
 * whether a request is under way.
 */
public interface ScreenScaleState {
    enum LoadState {
        LOADING,
        IDLE
    }

    class State {
        public final LoadState state;
        @Nullable
        public final Integer request;
        @Nullable
        public final Integer value;

        private State(LoadState state, @Nullable Integer request, @Nullable Integer value) {
            this.state = state;
            this.request = request;
            this.value = value;
        }

        public static State createIdle(@Nullable Integer request, @Nullable Integer value) {
            return new State(LoadState.IDLE, request, value);
        }

        public static State createLoading(@Nullable Integer request, @Nullable Integer value) {
            return new State(LoadState.LOADING, request, value);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof State)) return false;
            State other = (State) o;
            // The load state is an enum, so == is enough for it. request and value are boxed and
            // nullable, so they go through ObjectUtils.equals rather than ==.
            return state == other.state && ObjectUtils.equals(request, other.request)
                    && ObjectUtils.equals(value, other.value);
        }

        @Override
        public int hashCode() {
            return ObjectUtils.hash(state, request, value);
        }
    }
}
