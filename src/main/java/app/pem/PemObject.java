/*
 * Bundles a PEM block's type label, its header list and its decoded content bytes, and serves as
 * its own generator so it can be handed straight to a writer.
 */
package app.pem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bouncycastle.util.io.pem.PemGenerationException;

public class PemObject implements PemObjectGenerator {
    private static final List EMPTY_HEADERS = Collections.unmodifiableList(new ArrayList());
    private String type;
    private List headers;
    private byte[] content;

    public PemObject(String type, byte[] content) {
        this(type, EMPTY_HEADERS, content);
    }

    public PemObject(String type, List headers, byte[] content) {
        this.type = type;
        // Callers get a read-only view of the list, and the two-argument constructor shares one
        // empty list among all instances.
        this.headers = Collections.unmodifiableList(headers);
        this.content = content;
    }

    @Override
    public PemObject generate() throws PemGenerationException {
        return this;
    }

    public byte[] getContent() {
        return this.content;
    }

    public List getHeaders() {
        return this.headers;
    }

    public String getType() {
        return this.type;
    }
}
