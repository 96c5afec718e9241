/*
 * Writes PEM objects as text: a BEGIN line with the type, any headers followed by a blank line,
 * the content as base64 split into 64-character lines, then an END line. getOutputSize predicts
 * the character count of that same layout, so the two must change together.
 */
package app.pem;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;

import org.bouncycastle.util.Strings;

public class PemWriter extends BufferedWriter {

    private static final int LINE_LENGTH = 64;
    private final int lineSeparatorLength;
    private char buffer[] = new char[LINE_LENGTH];

    public PemWriter(Writer out) {
        super(out);

        String nl = Strings.lineSeparator();
        // Only the size estimate uses this length; the writing itself relies on newLine().
        this.lineSeparatorLength = (nl != null) ? nl.length() : 2;
    }

    /**
     * The fixed part counts both marker lines: "-----BEGIN " plus "-----" is 16 characters and
     * "-----END " plus "-----" is 14, written as 2 * 10 + 6 + 4. For type CERTIFICATE with a
     * one-character separator that gives 54.
     */
    public int getOutputSize(PemObject obj) {
        // BEGIN and END boundaries.
        int size = (2 * (obj.getType().length() + 10 + lineSeparatorLength)) + 6 + 4;

        if (!obj.getHeaders().isEmpty()) {
            for (Iterator it = obj.getHeaders().iterator(); it.hasNext(); ) {
                PemHeader hdr = (PemHeader) it.next();

                size += hdr.getName().length() + ": ".length() + hdr.getValue().length() + lineSeparatorLength;
            }

            size += lineSeparatorLength;
        }

        // Base64 length rounds up to whole 4-character groups: 100 content bytes become 34 groups,
        // or 136 characters, which fill 3 lines (64, 64, 8), each followed by a separator.
        int dataLen = ((obj.getContent().length + 2) / 3) * 4;

        size += dataLen + (((dataLen + LINE_LENGTH - 1) / LINE_LENGTH) * lineSeparatorLength);

        return size;
    }

    public void writeObject(PemObjectGenerator objGen) throws IOException {
        PemObject obj = objGen.generate();

        writeHeader(obj.getType());

        if (!obj.getHeaders().isEmpty()) {
            for (Iterator it = obj.getHeaders().iterator(); it.hasNext(); ) {
                PemHeader hdr = (PemHeader) it.next();

                this.write(hdr.getName());
                this.write(": ");
                this.write(hdr.getValue());
                this.newLine();
            }

            this.newLine();
        }

        writeEncoded(obj.getContent());
        writeFooter(obj.getType());
    }

    private void writeEncoded(byte[] bytes)
            throws IOException {
        bytes = org.bouncycastle.util.encoders.Base64.encode(bytes);

        // Steps through the encoded bytes 64 at a time; the inner loop stops early on the final,
        // shorter chunk, and empty content writes no lines at all.
        for (int i = 0; i < bytes.length; i += buffer.length) {
            int index = 0;

            while (index != buffer.length) {
                if ((i + index) >= bytes.length) {
                    break;
                }
                buffer[index] = (char) bytes[i + index];
                index++;
            }

            this.write(buffer, 0, index);
            this.newLine();
        }
    }

    private void writeHeader(String type)
            throws IOException {
        this.write("-----BEGIN " + type + "-----");
        this.newLine();
    }

    private void writeFooter(String type)
            throws IOException {
        this.write("-----END " + type + "-----");
        this.newLine();
    }
}
