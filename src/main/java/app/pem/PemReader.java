package app.pem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * A generic PEM reader.
 */
public class PemReader extends BufferedReader {

    /**
     * Base constructor.
     *
     * @param reader the Reader object to wrap.
     */
    public PemReader(Reader reader) {
        super(reader);
    }

    private PemObject readObjectContent(String type) throws IOException {
        String line;
        String endMarker = END_PREFIX + type;
        StringBuffer buf = new StringBuffer();
        List headers = new ArrayList();

        while ((line = readLine()) != null) {
            // Any line with a colon is taken as a header, even after body lines have started. The
            // value is trimmed, but the name is not.
            if (line.indexOf(":") >= 0) {
                int index = line.indexOf(':');
                String hdr = line.substring(0, index);
                String value = line.substring(index + 1).trim();

                headers.add(new PemHeader(hdr, value));

                continue;
            }

            // The end marker may appear anywhere in the line. Only the prefix and type are
            // matched, not the closing dashes.
            if (line.indexOf(endMarker) != -1) {
                break;
            }

            // Body lines are trimmed and joined with no separator before decoding.
            buf.append(line.trim());
        }

        // Reaching end of stream without the end marker throws instead of returning a partial
        // object.
        if (line == null) {
            throw new IOException(endMarker + " not found");
        }

        return new PemObject(type, headers, org.bouncycastle.util.encoders.Base64.decode(buf.toString()));
    }

    /**
     * Returns the next PEM object in the stream, null if there is no more.
     *
     * @return the next PemObject to be found, null if no more objects to read.
     * @throws IOException in case of an I/O error.
     */
    public PemObject readPemObject() throws IOException {
        String line;
        do {
            line = readLine();
        } while (line != null && !line.startsWith(BEGIN_PREFIX));

        if (line != null) {
            String type = line.substring(BEGIN_PREFIX.length());
            int index = type.indexOf('-');
            // The first dash must start the closing five. "CERTIFICATE-----" gives the type
            // "CERTIFICATE", while a type that itself contains a dash, or is empty, makes the
            // method return null.
            if (index > 0 && type.endsWith("-----") && type.length() - index == 5) {
                type = type.substring(0, index);
                return readObjectContent(type);
            }
        }

        return null;
    }

    private static final String BEGIN_PREFIX = "-----BEGIN ";
    private static final String END_PREFIX = "-----END ";
}
