/*
 * Translates a MouseInputEvent into a one-element PointerEvent array whose first argument is a
 * code picked by the event's type (1 to 12), whose second is usually the event's data word, and
 * whose third is usually a position packed by encodePosition. The four shared mappers run the same
 * steps and differ only in the codes they choose for some types, so a caller switches code sets by
 * picking a mapper. Each mapper's encodePosition hands itself to PositionEncoder.encode along with
 * the coordinates. A null event, an event of another class, or a type outside 1 to 12 gives null
 * rather than an empty array.
 */
package com.galsario.remote.session.input.mouse;

import androidx.annotation.Nullable;

import com.galsario.remote.bean.PointerEvent;
import com.galsario.remote.session.input.InputPacketizer;

public interface MouseEventMapper extends InputPacketizer.InputEncoder {
    /**
     * Code set for defaultMapper: types 1, 2 and 10 map to 5, 6 and 10, and types 6, 7 and 11 map
     * to 8, 9 and 138; the other types use codes that all four mappers share.
     */
    MouseEventMapper defaultMapper = new MouseEventMapper() {
        @Override
        public int encodePosition(int exactX, int exactY) {
            // Passes this mapper instance to PositionEncoder.encode together with the integer
            // coordinates; all four mappers do the same.
            return PositionEncoder.encode(this, exactX, exactY);
        }

        @Override
        @Nullable
        public InputPacketizer[] encode(@Nullable InputPacketizer.InputEvent event) {
            // Returns null, not an empty array, so callers must check for null before sending; the
            // same holds for non-mouse events and unknown types.
            if (event == null) {
                return null;
            }
            if (!(event instanceof MouseInputEvent)) {
                return null;
            }
            MouseInputEvent mouseEvent = (MouseInputEvent) event;
            int data = mouseEvent.data;
            // The position is packed once before the switch, so it is computed even for type 12,
            // which ignores it, and for types that end in null.
            int pos = encodePosition((int) mouseEvent.x, (int) mouseEvent.y);
            // Types 3, 4, 5, 8, 9 and 12 give codes 12, 14, 15, 13, 11 and 96 in all four mappers;
            // only the remaining types change from mapper to mapper.
            switch (mouseEvent.type) {
                case 1:
                    return new InputPacketizer[]{new PointerEvent(5, data, pos)};
                case 2:
                    return new InputPacketizer[]{new PointerEvent(6, data, pos)};
                case 3:
                    return new InputPacketizer[]{new PointerEvent(12, data, pos)};
                case 4:
                    return new InputPacketizer[]{new PointerEvent(14, data, pos)};
                case 5:
                    return new InputPacketizer[]{new PointerEvent(15, data, pos)};
                case 6:
                    return new InputPacketizer[]{new PointerEvent(8, data, pos)};
                case 7:
                    return new InputPacketizer[]{new PointerEvent(9, data, pos)};
                case 8:
                    return new InputPacketizer[]{new PointerEvent(13, data, pos)};
                case 9:
                    // The encoded position goes in the data slot
                    return new InputPacketizer[]{new PointerEvent(11, pos, 0)};
                case 10:
                    return new InputPacketizer[]{new PointerEvent(10, data, pos)};
                case 11:
                    return new InputPacketizer[]{new PointerEvent(138, data, pos)};
                case 12:
                    // Raw coordinates instead of an encoded position
                    return new InputPacketizer[]{new PointerEvent(96, (int) mouseEvent.x, (int) mouseEvent.y)};
                default:
                    // Type 0, negative values and anything above 12 end here.
                    return null;
            }
        }
    };

    /**
     * Same as defaultMapper except types 1, 2 and 10, which become 128, 130 and 129.
     */
    MouseEventMapper mapperSetB = new MouseEventMapper() {
        @Override
        public int encodePosition(int exactX, int exactY) {
            return PositionEncoder.encode(this, exactX, exactY);
        }

        @Override
        @Nullable
        public InputPacketizer[] encode(@Nullable InputPacketizer.InputEvent event) {
            if (event == null) {
                return null;
            }
            if (!(event instanceof MouseInputEvent)) {
                return null;
            }
            MouseInputEvent mouseEvent = (MouseInputEvent) event;
            int data = mouseEvent.data;
            int pos = encodePosition((int) mouseEvent.x, (int) mouseEvent.y);
            switch (mouseEvent.type) {
                case 1:
                    return new InputPacketizer[]{new PointerEvent(128, data, pos)};
                case 2:
                    return new InputPacketizer[]{new PointerEvent(130, data, pos)};
                case 3:
                    return new InputPacketizer[]{new PointerEvent(12, data, pos)};
                case 4:
                    return new InputPacketizer[]{new PointerEvent(14, data, pos)};
                case 5:
                    return new InputPacketizer[]{new PointerEvent(15, data, pos)};
                case 6:
                    return new InputPacketizer[]{new PointerEvent(8, data, pos)};
                case 7:
                    return new InputPacketizer[]{new PointerEvent(9, data, pos)};
                case 8:
                    return new InputPacketizer[]{new PointerEvent(13, data, pos)};
                case 9:
                    // The encoded position goes in the data slot
                    return new InputPacketizer[]{new PointerEvent(11, pos, 0)};
                case 10:
                    return new InputPacketizer[]{new PointerEvent(129, data, pos)};
                case 11:
                    return new InputPacketizer[]{new PointerEvent(138, data, pos)};
                case 12:
                    // Raw coordinates instead of an encoded position
                    return new InputPacketizer[]{new PointerEvent(96, (int) mouseEvent.x, (int) mouseEvent.y)};
                default:
                    return null;
            }
        }
    };

    /**
     * Same as defaultMapper except types 1, 2 and 10, which become 131, 133 and 132; types 6, 7
     * and 11 keep 8, 9 and 138.
     */
    MouseEventMapper mapperSetC = new MouseEventMapper() {
        @Override
        public int encodePosition(int exactX, int exactY) {
            return PositionEncoder.encode(this, exactX, exactY);
        }

        @Override
        @Nullable
        public InputPacketizer[] encode(@Nullable InputPacketizer.InputEvent event) {
            if (event == null) {
                return null;
            }
            if (!(event instanceof MouseInputEvent)) {
                return null;
            }
            MouseInputEvent mouseEvent = (MouseInputEvent) event;
            int data = mouseEvent.data;
            int pos = encodePosition((int) mouseEvent.x, (int) mouseEvent.y);
            switch (mouseEvent.type) {
                case 1:
                    return new InputPacketizer[]{new PointerEvent(131, data, pos)};
                case 2:
                    return new InputPacketizer[]{new PointerEvent(133, data, pos)};
                case 3:
                    return new InputPacketizer[]{new PointerEvent(12, data, pos)};
                case 4:
                    return new InputPacketizer[]{new PointerEvent(14, data, pos)};
                case 5:
                    return new InputPacketizer[]{new PointerEvent(15, data, pos)};
                case 6:
                    return new InputPacketizer[]{new PointerEvent(8, data, pos)};
                case 7:
                    return new InputPacketizer[]{new PointerEvent(9, data, pos)};
                case 8:
                    return new InputPacketizer[]{new PointerEvent(13, data, pos)};
                case 9:
                    // The encoded position goes in the data slot
                    return new InputPacketizer[]{new PointerEvent(11, pos, 0)};
                case 10:
                    return new InputPacketizer[]{new PointerEvent(132, data, pos)};
                case 11:
                    return new InputPacketizer[]{new PointerEvent(138, data, pos)};
                case 12:
                    // Raw coordinates instead of an encoded position
                    return new InputPacketizer[]{new PointerEvent(96, (int) mouseEvent.x, (int) mouseEvent.y)};
                default:
                    return null;
            }
        }
    };

    /**
     * Differs most from defaultMapper: types 1, 2, 10 and 11 become 112, 113, 114 and 115, and
     * types 6 and 7 reuse 112 and 113, so a type 1 packet and a type 6 packet carry the same code
     * and differ only in data and position.
     */
    MouseEventMapper mapperSetD = new MouseEventMapper() {
        @Override
        public int encodePosition(int exactX, int exactY) {
            return PositionEncoder.encode(this, exactX, exactY);
        }

        @Override
        @Nullable
        public InputPacketizer[] encode(@Nullable InputPacketizer.InputEvent event) {
            if (event == null) {
                return null;
            }
            if (!(event instanceof MouseInputEvent)) {
                return null;
            }
            MouseInputEvent mouseEvent = (MouseInputEvent) event;
            int data = mouseEvent.data;
            int pos = encodePosition((int) mouseEvent.x, (int) mouseEvent.y);
            switch (mouseEvent.type) {
                case 1:
                    return new InputPacketizer[]{new PointerEvent(112, data, pos)};
                case 2:
                    return new InputPacketizer[]{new PointerEvent(113, data, pos)};
                case 3:
                    return new InputPacketizer[]{new PointerEvent(12, data, pos)};
                case 4:
                    return new InputPacketizer[]{new PointerEvent(14, data, pos)};
                case 5:
                    return new InputPacketizer[]{new PointerEvent(15, data, pos)};
                case 6:
                    // Same code as case 1, unlike the other three mappers, where type 6 gets 8.
                    return new InputPacketizer[]{new PointerEvent(112, data, pos)};
                case 7:
                    // Same code as case 2; the other three mappers send 9 for type 7.
                    return new InputPacketizer[]{new PointerEvent(113, data, pos)};
                case 8:
                    return new InputPacketizer[]{new PointerEvent(13, data, pos)};
                case 9:
                    // The encoded position goes in the data slot
                    return new InputPacketizer[]{new PointerEvent(11, pos, 0)};
                case 10:
                    return new InputPacketizer[]{new PointerEvent(114, data, pos)};
                case 11:
                    // Type 11 uses 115 here, while the other three mappers share 138.
                    return new InputPacketizer[]{new PointerEvent(115, data, pos)};
                case 12:
                    // Raw coordinates instead of an encoded position
                    return new InputPacketizer[]{new PointerEvent(96, (int) mouseEvent.x, (int) mouseEvent.y)};
                default:
                    return null;
            }
        }
    };

    /**
     * Encode the pos-X/pos-Y to mouse event position expresses.
     *
     * @param exactX exact x position of the mouse event.
     * @param exactY exact y position of the mouse event.
     * @return encode position in {@code int}.
     */
    int encodePosition(int exactX, int exactY);
}
