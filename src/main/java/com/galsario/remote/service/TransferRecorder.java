/*
 * Records transfer progress per id as a selected TransferStats plus a total. TransferStats is a
 * mutable counter set. add and subtract change it in place and return it for chaining. The derived
 * getters compute pending count, completion and byte progress from its fields.
 */
package com.galsario.remote.service;

public interface TransferRecorder {
    void reset();

    void record(long id, TransferStats selectedOne, TransferStats all);

    /**
     * The service is going away.
     */
    void release();

    public class TransferStats {
        public int count;
        public int failCount;
        public int transferCount;
        public long totalSize;
        public long transferredSize;

        /**
         * A null argument leaves this unchanged; otherwise every field is summed into this object.
         */
        public TransferStats add(TransferStats stats) {
            if (stats == null) {
                return this;
            }
            this.count += stats.count;
            this.failCount += stats.failCount;
            this.transferCount += stats.transferCount;
            this.totalSize += stats.totalSize;
            this.transferredSize += stats.transferredSize;
            return this;
        }

        public boolean isEmpty() {
            return this.count == 0;
        }

        public int getPendingCount() {
            // For example, count 10, failCount 2 and transferCount 5 give 3 pending; the result is
            // not clamped and goes negative if failures plus transfers exceed count.
            return this.count -  this.failCount - this.transferCount;
        }

        public boolean isComplete() {
            // All-zero stats count as complete, since 0 == 0 + 0.
            return  this.count == this.failCount + this.transferCount;
        }

        public float getProgress() {
            // Zero total size returns 0 instead of dividing by zero; otherwise the result is the
            // byte fraction, for example 250 of 1000 gives 0.25.
            if (0L == this.totalSize) {
                return 0f;
            } else {
                return (float) this.transferredSize / this.totalSize;
            }
        }

        public void reset() {
            this.count = 0;
            this.failCount = 0;
            this.transferCount = 0;
            this.totalSize = 0L;
            this.transferredSize = 0L;
        }

        public TransferStats setCount(int count) {
            this.count = count;
            return this;
        }

        public TransferStats setFailCount(int failCount) {
            this.failCount = failCount;
            return this;
        }

        public TransferStats setSizes(long totalSize, long transferredSize) {
            this.totalSize = totalSize;
            this.transferredSize = transferredSize;
            return this;
        }

        public TransferStats setTransferCount(int transferCount) {
            this.transferCount = transferCount;
            return this;
        }

        /**
         * Fields are subtracted without clamping, so results can fall below zero.
         */
        public TransferStats subtract(TransferStats stats) {
            if (stats == null) {
                return this;
            }
            this.count -= stats.count;
            this.failCount -= stats.failCount;
            this.transferCount -= stats.transferCount;
            this.totalSize -= stats.totalSize;
            this.transferredSize -= stats.transferredSize;
            return this;
        }

        @Override
        public String toString() {
            // The text covers only the three counts, not the byte sizes.
            return "NotifierTransferRecorder{" +
                    "count=" + count +
                    ", fails=" + failCount +
                    ", transfers=" + transferCount +
                    '}';
        }
    }
}
