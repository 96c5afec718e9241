/*
 * Callback that turns a parsed PEM object into some result.
 */
package app.pem;

import java.io.IOException;

public interface PemObjectHandler {
    Object handle(PemObject obj) throws IOException;
}
