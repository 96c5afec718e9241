/*
 * Converts between bytes, hex text, numbers and strings for binary message handling. Multi-byte
 * reads and writes (readInt, readLong, readShort, intToBytes, longToBytes, shortToBytes) follow
 * the static bigEndian flag, which every caller shares, so a value written and read back matches
 * only when the flag is unchanged between the two calls. readIntBigEndian reads network order
 * whatever the flag says. Text conversions use UTF-8 except stringToHex and hexToString, which use
 * the platform default charset.
 */
package com.galsario.remote.utils;

import androidx.annotation.Nullable;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Locale;

public class HexUtils2 {
    private static final String HEX_CHARS = "0123456789ABCDEF";

    private static final Charset UTF8_CHARSET = Charset.forName("UTF-8");

    /**
     * Little-endian by default; setting it changes the byte order for every thread and caller of
     * this class at once.
     */
    public static boolean bigEndian = false;

    private static void appendHexByte(StringBuffer sb, byte b) {
        // High nibble first, masked after the shift so sign extension of a negative byte does not
        // matter: (byte)0xF3 gives "F3".
        sb.append(HEX_CHARS.charAt((b >> 4) & 0x0F));
        sb.append(HEX_CHARS.charAt(b & 0x0F));
    }

    /* Return the hex-encoded string, for "pretty-printing" the byte[] data into readable hex.
     * (Each byte is represented with two hex digits.)  */
    public static String toHex(byte data[]) {
        if (data == null) {
            return("");
        }
        // Two characters per byte, so the buffer never has to grow.
        StringBuffer sb = new StringBuffer(data.length * 2);

        for (int i = 0; i < data.length; i++) {
            appendHexByte(sb, data[i]);
        }
        return sb.toString();
    }

    /* Return the hex-encoded string, for "pretty-printing" the data into readable hex.
     * Leading zeros are removed.
     * (Each byte is represented with two hex digits.)
     * Empty data returns an empty string rather than "00" (which may occur after removal of all zeros) */
    public static String toHexCompact(byte data[]) {
        if (data == null || data.length == 0) {
            return("");
        }
        int dataLen = data.length;
        StringBuffer sb = new StringBuffer(dataLen * 2);

        /* Keep at least one byte.  "1B"*/
        boolean firstNonZeroBytesDone = false;
        for (int i = 0; i < dataLen; i++) {
            byte b = data[i];
            boolean bZero = (b == 0);
            // A byte is written once any earlier byte was, if it is non-zero, or if it is the last
            // byte: {0x00,0x00,0x1B} gives "1B", {0x00,0x00} gives "00" and {0x01,0x00} gives
            // "0100". Only whole zero bytes are dropped, so {0x0A} stays "0A".
            if (firstNonZeroBytesDone || !bZero || i >= dataLen-1) {
                appendHexByte(sb, b);
                firstNonZeroBytesDone = true;
            }
        }
        return sb.toString();
    }

    /**
     * The value in hex digits, upper case, without leading zeros: 0x30000 gives "30000".
     */
    public static String encode(long value) {
        // Long.toHexString treats the value as unsigned, so -1 gives "FFFFFFFFFFFFFFFF".
        return Long.toHexString(value).toUpperCase(Locale.US);
    }

    public static String stringToHex(String str) {
        return toHex(str.getBytes());
    }

    /**
     * Needs start + 4 <= data.length, else an ArrayIndexOutOfBoundsException. Bytes {01,02,03,04}
     * read as 0x04030201 in little-endian and as 0x01020304 when bigEndian is set.
     */
    public static int readInt(byte[] data, int start) {

        int out = 0;

        for (int i = start; i < start + 4; i++) {

            if (bigEndian) {
                out = out << 8 | data[i] & 0xFF;
            } else {
                // Masking with 0xFF stops a negative byte from sign-extending into the higher bits
                // before it is shifted into place.
                out += (data[i] & 0xFF) << ((i - start) * 8);
            }

        }

        return out;
    }


    public static long readLong(byte[] data, int start) {

        long out = 0;

        for (int i = start; i < start + 8; i++) {

            if (bigEndian) {
                out = out << 8 | data[i] & 0xFF;
            } else {
                // The cast to long comes before the shift; an int shift by 32 or more would wrap
                // modulo 32 and lose the upper four bytes.
                out += (long) (data[i] & 0xFF) << ((i - start) * 8);
            }

        }

        return out;
    }

    public static short readShort(byte[] data, int start) {

        short out = 0;

        for (int i = start; i < start + 2; i++) {

            if (bigEndian) {
                out = (short) (out << 8);
                out = (short) (out | (short) (data[i] & 0xFF));
            } else {
                // The int result is cast back to short, so bytes {0xFF,0xFF} give -1 in either
                // byte order.
                out = (short) (out | (data[i] & 0xFF) << ((i - start) * 8));
            }
        }

        return out;
    }

    public static String bytesToCString(byte[] cstrBuffer) {
        if (cstrBuffer == null) {
            return null;
        }

        int len = 0;
        // Stops at the first NUL or at the array end, so a buffer with no terminator decodes
        // whole.
        while (len < cstrBuffer.length && cstrBuffer[len] != 0x00)
            len++;

        return new String(cstrBuffer, 0, len, HexUtils2.UTF8_CHARSET);
    }

    public static String readCString(byte[] cstrBuffer, int offset, int maxlen) {
        if (cstrBuffer == null) {
            return null;
        }

        // Returns null, not an empty string, when the offset or the window end offset + maxlen
        // falls outside the array. With length 10 and offset 4, maxlen 6 decodes up to the end,
        // but maxlen 7 returns null.
        if (offset < 0 || offset >= cstrBuffer.length) {
            return null;
        }

        int end = maxlen + offset;
        if (end > cstrBuffer.length) {
            return null;
        }

        int len = offset;
        // Scans only inside the window, so a string with no NUL stops after maxlen bytes.
        while (len < end && cstrBuffer[len] != 0x00)
            len++;

        return new String(cstrBuffer, offset, len - offset, HexUtils2.UTF8_CHARSET);
    }

    public static byte[] stringToBytes(@Nullable String in) {
        return in == null ? null : in.getBytes(HexUtils2.UTF8_CHARSET);
    }

    @Deprecated
    public static String bytesToString(@Nullable byte[] nameBuffer) {
        return nameBuffer == null ? null : new String(nameBuffer, HexUtils2.UTF8_CHARSET);
    }

    @Deprecated
    public static String bytesToStringRange(byte[] nameBuffer, int offset, int len) {
        if (nameBuffer == null) {
            return null;
        }

        // Same bounds rules as readCString, but all len bytes are decoded, NULs included.
        if (offset < 0 || offset >= nameBuffer.length) {
            return null;
        }

        if ((offset + len) > nameBuffer.length) {
            return null;
        }

        return new String(nameBuffer, offset, len, HexUtils2.UTF8_CHARSET);
    }

    /* Pretty printing hex-dump: decimal offset, hex bytes and text */
    public static String hexDump(byte[] b, int offset, int length)
    {
        StringBuilder sb = new StringBuilder();

        // Each row covers 16 slots from i, so when length is not a multiple of 16 the last row
        // still prints bytes past offset + length if the array has them. Slots past the array end
        // are padded with spaces to keep the text column aligned.
        for (int i = offset; i < offset + length; i += 16) {
            sb.append(String.format("%06d:  ", i));

            for (int j = 0; j < 16; j++) {
                if (i+j < b.length) {
                    // For a Byte argument %x prints the unsigned value, so (byte)-1 shows as "ff",
                    // in lower case unlike toHex.
                    sb.append(String.format("%02x ", b[i + j]));
                }
                else
                {
                    sb.append("   ");
                }
            }

            if (i < b.length)
            {
                // Remove cr/lf before printing
                int len = Math.min(16, b.length - i); // Truncate to max 16 bytes
                sb.append("  |  ");
                try {
                    // Line breaks would split the dump row, so "\r\n" and "\n" each become one
                    // space.
                    sb.append(new String(b, i, len, "UTF-8").replaceAll("\r\n", " ").replaceAll("\n", " "));
                }
                catch (UnsupportedEncodingException ex)
                {
                }
            }

            sb.append(String.format("%n"));
        }

        return sb.toString();
    }


    /* Convert unsigned 16 bit int to 32 bit signed int */
    public static int unsignedShort(int data)
    {
        // Keeps the low 16 bits: -1 gives 65535.
        return (data & 0xFFFF);
    }

    /* Convert unsigned 32 bit int to 64 bit signed int */
    public static long unsignedInt(long data)
    {
        // Keeps the low 32 bits: -1L gives 4294967295.
        return (data & 0xFFFFFFFFL);
    }

    /* Convert unsigned 8 bit int to 32 bit signed int */
    public static short unsignedByte(short data)
    {
        // Keeps the low 8 bits: (short)-1 gives 255.
        return (short)(data & 0xFF);
    }

    /* Read network order (big-endian) data.  Use bigEndian flag is not useful
       when we read strict network messages */
    public static int readIntBigEndian(byte [] data, int position) {
        int out = 0;

        for (int i = position; i < position + 4; i++) {
            // The first byte is most significant, as network messages require.
            out = out << 8 | data[i] & 0xFF;
        }

        return out;
    }

    public static byte[] hexToBytes(String hexString) throws Exception {
        if (hexString == null) {
            return null;
        }

        // Left-padding keeps the value: "ABC" becomes "0ABC" and decodes to {0x0A, 0xBC}. An empty
        // string gives an empty array.
        if (hexString.length() % 2 != 0) { // add padding "0" if the hexString is not in an even length format
            hexString = "0" + hexString;
        }

        byte[] bytes = new byte[hexString.length() / 2];
        int index;

        for (int i = 0; i < bytes.length; i++) {
            index = i * 2;
            // Characters that are not hex digits make Integer.valueOf throw NumberFormatException,
            // which leaves through the throws clause.
            int v = Integer.valueOf(hexString.substring(index, index + 2), 16);
            // Values 128 to 255 wrap to negative bytes, so "FF" gives -1.
            bytes[i] = (byte) v;
        }

        return bytes;
    }

    public static String hexToString(String hexString) throws Exception {
        return new String(hexToBytes(hexString));
    }

    public static byte[] intToBytes(int num) {
        byte[] bits = new byte[4];
        for (int i = 0; i < 4; i++) {

            if (bigEndian) {
                // In big-endian order the first byte takes bits 31 to 24: 0x01020304 gives
                // {01,02,03,04}, while little-endian gives {04,03,02,01}.
                bits[i] = (byte) (num >>> (32 - (i + 1) * 8));
            } else {
                bits[i] = (byte) (num >>> (i * 8));
            }
        }
        return bits;
    }
    public static byte[] longToBytes(long num) {
        byte[] bits = new byte[8];
        for (int i = 0; i < 8; i++) {

            if (bigEndian) {
                // Same layout as intToBytes over eight bytes, so readLong under the same flag
                // restores the value.
                bits[i] = (byte) (num >>> (64 - (i + 1) * 8));
            } else {
                bits[i] = (byte) (num >>> (i * 8));
            }
        }
        return bits;
    }
    public static byte[] shortToBytes(short num) {
        byte[] bits = new byte[2];
        for (int i = 0; i < 2; i++) {

            if (bigEndian) {
                // The short is widened with sign extension before >>>, but the byte cast keeps
                // only the low eight bits, so the extension never reaches the output.
                bits[i] = (byte) (num >>> (16 - (i + 1) * 8));
            } else {
                bits[i] = (byte) (num >>> (i * 8));
            }
        }
        return bits;
    }
}
