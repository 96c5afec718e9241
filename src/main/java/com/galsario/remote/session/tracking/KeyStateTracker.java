/*
 * Keeps a per-key table of tracking items, each holding a count and a value, and copies them into
 * a basic tracking entry when report is called. Callers seed keys with initState, add to them with
 * increment, or overwrite them with markOn, setState and setValue, and each of these creates the
 * item the first time a key is used. ModifierState shares the same map and, on flush, writes its
 * bit mask as the count of key 11. The static helpers turn decoded settings and modes into seeded
 * keys or small integer codes.
 */
package com.galsario.remote.session.tracking;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.galsario.remote.session.IntegerChecks;
import com.galsario.remote.session.ModeChecks;
import com.galsario.remote.session.TrackingContext;
import com.galsario.remote.session.TrackingEntryFactory;
import com.galsario.remote.session.TrackingReporter;
import com.galsario.remote.session.toolbar.HexCodec;
import com.galsario.remote.tracking.BasicEntry;
import com.galsario.remote.utils.BitSetUtils;

import java.util.BitSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeyStateTracker {
    private final static Logger logger = LoggerFactory.getLogger("ST-Tracking");

    /**
     * Passed to modifierState below, so its flush writes land in the same table that report copies
     * out.
     */
    private final Map<Integer, BasicEntry.Item> states = new ConcurrentHashMap<>();

    public final ModifierState modifierState = new ModifierState(states);

    /**
     * Seeds keys 3 and 4, 5, and 8 with zero counts when the codec reads 17 at the given
     * positions; items that already exist keep their counts, because initState only creates
     * missing keys.
     */
    public static void applyKeyStates(@NonNull HexCodec hexCodec, @NonNull KeyStateTracker tracker) {
        if (hexCodec.stateAt(8) == 17) {
            tracker.initState(3);
            tracker.initState(4);
        }

        if ( hexCodec.optionAt(6) == 17) {
            tracker.initState(5);
        }

        if (hexCodec.flagAt(12) == 17) {
            tracker.initState(8);
        }
    }

    /**
     * Maps 0..3 onto 3..0 in reverse order, so mode 1 gives 2; any other mode throws
     * IllegalArgumentException.
     */
    public static int toClipboardSyncCode(int mode) {
        logger.trace("mode:{}", mode);

        switch (mode) {
            case 0:
                return 3;

            case 1:
                return 2;

            case 2:
                return 1;

            case 3:
                return 0;

            default:
                throw new IllegalArgumentException("Unknown clipboard-sync-mode value:" + mode);

        }
    }

    /**
     * Items are added in the map's iteration order, which need not follow key order.
     */
    private void reportTo(BasicEntry entry) {
        for (Map.Entry<Integer, BasicEntry.Item> es : states.entrySet()) {
            entry.addItem(es.getValue());
        }
    }

    /**
     * When both the isOneOrTwo check on the clipboard value and the isNonZero check on the share
     * value fail, the result is the inverse of the file-transfer flag: false gives 1. Otherwise
     * the result is 1 only when file transfer is true.
     */
    public static int resolveState(Integer remoteClipboardEnable, Integer remoteShareEnable, boolean fileTransferEnable) {
        if (!ModeChecks.isOneOrTwo(remoteClipboardEnable) && !IntegerChecks.isNonZero(remoteShareEnable)) {
            return !fileTransferEnable ? 1 : 0;
        }
        return fileTransferEnable ? 1 : 0;
    }

    /**
     * The map is not cleared after reporting, so later reports include these items again.
     */
    public void report(TrackingContext tc) {
        logger.trace("");

        // report basic messsage
        BasicEntry basicEntry = TrackingEntryFactory.createBasicEntry(tc);
        reportTo(basicEntry);
        TrackingReporter.report(basicEntry);
    }

    /**
     * Returns the live map, so changes made by a caller show up in later reports.
     */
    @VisibleForTesting
    public Map<Integer, BasicEntry.Item> getStates() {
        return this.states;
    }

    /**
     * Sets a zero count only for a new key; calling it again never resets an existing count.
     */
    public void initState(int key) {
        BasicEntry.Item item = states.get(key);
        if (item == null) {
            item = new BasicEntry.Item();
            item.setKey(key);
            item.setCount(0);
            states.put(key, item);
        }
    }

    /**
     * Unlike initState, this sets no count on a new item before adding one, so the first result
     * depends on the item's default count.
     */
    public void increment(int key) {
        BasicEntry.Item item = states.get(key);

        if (item == null) {
            item = new BasicEntry.Item();
            item.setKey(key);
            states.put(key, item);
        }
        item.setCount(item.getCount() + 1);
    }

    public void setValue(int key, int value) {
        logger.trace("key:{}, value:{}", key, value);

        BasicEntry.Item item = states.get(key);
        if (item == null) {
            item = new BasicEntry.Item();
            item.setKey(key);
            states.put(key, item);
        }
        item.setValue(value);
    }

    /**
     * Always leaves the count at 1, so repeated calls do not add up the way increment does.
     */
    public void markOn(int key) {
        BasicEntry.Item item = states.get(key);
        if (item == null) {
            item = new BasicEntry.Item();
            item.setKey(key);
            item.setCount(1);
            states.put(key, item);
        } else {
            item.setCount(1);
        }
    }

    /**
     * Overwrites the count, not the value field that setValue writes.
     */
    public void setState(int key, int value) {
        logger.trace("key:{}, value:{}", key, value);

        BasicEntry.Item item = states.get(key);
        if (item == null) {
            item = new BasicEntry.Item();
            item.setKey(key);
            states.put(key, item);
        }
        item.setCount(value);
    }

    public static class ModifierState {
        private final BitSet bits = new BitSet();

        /**
         * May be null; flush then only updates the bits and writes nothing.
         */
        private @Nullable final Map<Integer, BasicEntry.Item> states;

        /**
         * Holds the mode from whichever setter ran last; while it is null, flush leaves bits 4 and
         * 7 alone.
         */
        private Integer mode;

        public ModifierState(@Nullable Map<Integer, BasicEntry.Item> states) {
            this.states = states;
        }

        public int getMask() {
            return BitSetUtils.toInt(bits);
        }

        /**
         * Only mode 2 touches the bits, and it sets bit 1 without clearing anything.
         */
        public void setShiftMode(int mode) {
            if (2 == mode) {
                bits.set(0x01);
            }
            this.mode = mode;
        }

        /**
         * Mode 1 sets bit 0, mode 2 clears bit 0 and sets bit 1, and any other mode clears bit 0;
         * none of these clear bit 1.
         */
        public void setClipboardMode(int mode) {
            if (1 == mode) {
                bits.set(0x00);
            } else if (2 == mode) {
                bits.clear(0x00);
                bits.set(0x01);
            } else {
                bits.clear(0x00);
            }
            this.mode = mode;
        }

        /**
         * Mode 2 sets bit 4 and clears bit 7, mode 1 does the reverse, and any other mode clears
         * both. Each call then replaces key 11 with a new item whose count is the current mask.
         */
        public void flush() {
            if (mode != null) {
                if (2 == mode) {
                    bits.set(0x04);
                    bits.clear(0x07);
                } else if (1 == mode) {
                    bits.clear(0x04);
                    bits.set(0x07);
                } else {
                    bits.clear(0x04);
                    bits.clear(0x07);
                }
            }

            if (states != null) {
                BasicEntry.Item item = new BasicEntry.Item();
                item.setKey(11);
                item.setCount(getMask());
                states.put(11, item);
            }
        }
    }

}
