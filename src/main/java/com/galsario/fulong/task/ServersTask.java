/*
 * Lists servers through a ServersListRequest whose filters are fixed when the task is built.
 * Builder collects an account, a Level2 share mode, a Mode turned at once into its int value, a
 * group and a category. The private constructor copies these and rejects a missing simple mode. In
 * handleResult, step 0 sends the request under STEP_REQUEST. That step's branch either keeps the
 * body for getServers or calls retryAfter for seven listed server codes. The base handleResult
 * value is returned for every step.
 */
package com.galsario.fulong.task;

import com.galsario.fulong.FulongAccount;
import com.galsario.fulong.api.FulongRequest;
import com.galsario.fulong.api.src.ServersListRequest;
import com.galsario.fulong.executor.FulongExecutor;
import com.galsario.fulong.json.FulongServersJson;
import com.galsario.fulong.response.FulongResponse;

public class ServersTask extends FulongTask {

    private static final int STEP_REQUEST   = 1;
    private static final int STEP_DONE = 2;

    /**
     * Kept as the enum and turned into its int only in step 0; nothing checks it for null before
     * then.
     */
    private Level2 shareMode;
    /**
     * Holds Mode.getValue(), not the enum: SIMPLE, for example, is stored as 1. The constructor
     * throws if it is null.
     */
    private Integer simpleMode;
    private String group;
    private Integer category;
    private FulongServersJson servers;

    /**
     * Only the int value leaves this enum. Builder.setSimpleMode stores it, so the request sees 0,
     * 1 or 2.
     */
    public enum Mode {
        VERBOSE(0),
        SIMPLE(1),
        COMPACT(2);

        private final int value;

        Mode(int id) {
            this.value = id;
        }

        static int extractValue(Mode mode) {
            return mode.getValue();
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Share-mode levels whose int value, 0 to 2, step 0 passes to the request builder.
     */
    public enum Level2 {
        ZERO(0),
        ONE(1),
        TWO(2);

        private final int value;

        Level2(int id) {
            this.value = id;
        }

        /**
         * Dereferences level without a null check, in the same way as Mode.extractValue.
         */
        static int extractValue(Level2 level) {
            return level.getValue();
        }

        public int getValue() {
            return value;
        }
    }

    public static class TaskFlags {
        public static final int FLAG_1 = 1;
        public static final int FLAG_2 = 1 << 1;
        public static final int FLAG_4 = 1 << 2;
        public static final int FLAG_8 = 1 << 3;
    }

    public FulongServersJson getServers() {
        return this.servers;
    }

    @Override
    protected boolean handleResult(int step, FulongRequest request, int requestCode, FulongResponse response) {
        switch (step) {
            case 0:
                // A null shareMode throws NullPointerException here, when step 0 runs, not at
                // build time.
                this.startRequest(STEP_REQUEST, new ServersListRequest.Builder(this.getAccount()).
                    setShareMode(Level2.extractValue(this.shareMode)).setSimpleMode(this.simpleMode)
                    .setGroup(this.group).setCategory(this.category).build());
                break;
            case STEP_REQUEST:
                // Only an HTTP success is inspected. On any other request code, servers keeps its
                // previous value.
                if (requestCode == FulongExecutor.ResultCode.HTTP_RESULT_SUCC) {
                    switch (response.getCode()) {
                        case FulongResponse.CODE_SUCCESS:
                            this.servers = (FulongServersJson) response.getBody();
                            break;
                        // These seven codes call retryAfter(2000L). The set differs from
                        // ServerDetailTask's: it adds 40402 and 42404 and leaves out 40416.
                        case 40402:
                        case 40417:
                        case 40422:
                        case 41401:
                        case 41403:
                        case 41404:
                        case 42404:
                            this.retryAfter(2000L);
                            break;
                    }
                }
            // The success branch reaches this point without a break. default does nothing, so the
            // effect is the same as breaking.
            default:
                break;
        }

        return super.handleResult(step, request, requestCode, response);
    }

    /**
     * simpleMode is required, so a Builder that never called setSimpleMode fails here. shareMode,
     * group and category may stay null until step 0 reads them.
     */
    private ServersTask(Builder builder) {
        // The Builder hands over its fields through static getters that take the builder as an
        // argument.
        super(builder.getContext(builder));
        this.shareMode = builder.getShareMode(builder);
        this.simpleMode = builder.getSimpleMode(builder);
        if (this.simpleMode == null) {
            throw new IllegalArgumentException("mSimpleMode should not be NULL");
        }

        this.group = builder.getGroup(builder);
        this.category = builder.getCategory(builder);
    }

    /**
     * All filters but the simple mode are optional. Each build() call creates a new task from the
     * current values and throws unless setSimpleMode was given a non-null mode.
     */
    public static class Builder {
        private FulongAccount context;
        private Level2 shareMode;
        private Integer simpleMode;
        private String group;
        private Integer category;

        public Builder(FulongAccount context) {
            this.context = context;
        }

        public ServersTask build() {
            return new ServersTask(this);
        }

        public ServersTask.Builder setCategory(Integer category) {
            this.category = category;
            return this;
        }

        public ServersTask.Builder setGroup(String group) {
            this.group = group;
            return this;
        }

        public ServersTask.Builder setShareMode(Level2 shareMode) {
            this.shareMode = shareMode;
            return this;
        }

        /**
         * Stores the enum's int, not the enum. A null mode throws NullPointerException from
         * Mode.extractValue at once, before build().
         */
        public ServersTask.Builder setSimpleMode(Mode mode) {
            this.simpleMode = Mode.extractValue(mode);
            return this;
        }

        /**
         * These static accessors read the builder passed in rather than this; the task constructor
         * calls them as builder.getX(builder).
         */
        static FulongAccount getContext(ServersTask.Builder builder) {
            return builder.context;
        }

        static Level2 getShareMode(ServersTask.Builder builder) {
            return builder.shareMode;
        }

        static Integer getSimpleMode(ServersTask.Builder builder) {
            return builder.simpleMode;
        }

        static String getGroup(ServersTask.Builder builder) {
            return builder.group;
        }

        static Integer getCategory(ServersTask.Builder builder) {
            return builder.category;
        }
    }
}
