/*
 * Supplies the PEM object that a writer should emit.
 */
package app.pem;

import org.bouncycastle.util.io.pem.PemGenerationException;

public interface PemObjectGenerator {
    PemObject generate() throws PemGenerationException;
}
