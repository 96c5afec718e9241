/*
 * Immutable holder that pairs data with a count and a loading or idle state.
 */
package com.galsario.remote.session;

public class Resource<T> {

    public final ResourceState state;
    public final T data;
    public final int count;

    public Resource(ResourceState state, T data, int count) {
        this.state = state;
        this.data = data;
        this.count = count;
    }

    enum ResourceState {
        LOADING,
        IDLE
    }
}
