/*
 * Fixed-capacity FIFO of integers: an add past capacity drops the oldest entries. The average
 * skips NO_VALUE (-1) entries and truncates, so [10, -1, 21] gives 31 / 2 = 15. It returns null
 * when the window is empty or holds only -1. With capacity 0 every add is removed at once, and
 * isFull is always true.
 */
package com.galsario.remote.detector;

import java.util.LinkedList;

public class IntegerSlidingWindow extends LinkedList<Integer> {
    public static final int NO_VALUE = -1;
    private final int capacity;

    public IntegerSlidingWindow(int capacity) {
        if (capacity < 0)
            throw new IllegalArgumentException("size("+capacity+") need more than 0");

        this.capacity = capacity;
    }

    @Override
    public synchronized boolean add(Integer value) {
        super.add(value);
        while(size() > capacity) {
            this.remove();
        }
        return true;
    }

    public synchronized Integer getAverage() {
        if (capacity == 0 || isEmpty()) return null;

        long sum = 0;
        int num = 0;
        for (Integer value : this) {
            if (NO_VALUE == value) continue;
            sum += value;
            ++num;
        }

        if (num == 0) return null;
        return (int)(sum / (long)num);
    }

    @Override
    public synchronized void clear() {
        super.clear();
    }

    public synchronized boolean isFull() {
        return size() == capacity;
    }

}
