/*
 * Fixed-capacity FIFO of numbers whose average is summed in double and returned in the type of the
 * oldest element. For Float, [1, 2] gives 1.5. Long and Integer cast the sum first and then divide
 * with truncation, so [1, 2] gives 1. Short divides in double before casting, and any other type
 * returns a Double. Unlike IntegerSlidingWindow, no sentinel values are skipped.
 */
package com.galsario.remote.detector;

import androidx.annotation.VisibleForTesting;

import java.util.LinkedList;

public class NumberSlidingWindow<T extends Number> extends LinkedList<T> {
    private final int capacity;

    public NumberSlidingWindow(int capacity) {
        if (capacity < 0)
            throw new IllegalArgumentException("size("+capacity+") need more than 0");

        this.capacity = capacity;
    }

    @Override
    public synchronized boolean add(T value) {
        super.add(value);
        while(size() > capacity) {
            this.remove();
        }
        return true;
    }

    public synchronized T getAverage() {
        if (capacity == 0 || isEmpty()) return null;

        double sum = 0;
        for (T value : this) {
            sum += value.doubleValue();
        }

        int size = size();

        if (get(0) instanceof Float) {
            return (T)(Float)((float)sum / size);
        } else if (get(0) instanceof Long) {
            return (T)(Long)((long)sum / size);
        } else if (get(0) instanceof Integer) {
            return (T)(Integer)((int)sum / size);
        } else if (get(0) instanceof Short) {
            return (T)(Short)((short)(sum / size));
        } else {
            return (T)(Double)(sum / size);
        }
    }

    @Override
    public synchronized void clear() {
        clearList();
    }

    @VisibleForTesting
    public void clearList() {
        super.clear();
    }

    public synchronized boolean isFull() {
        return size() == capacity;
    }

}
