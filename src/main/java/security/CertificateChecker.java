/*
 * Checks a non-null X.509 certificate and returns a certificate or null.
 */
package security;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.security.cert.X509Certificate;

public interface CertificateChecker {

    @Nullable X509Certificate checkCertificate(@NonNull X509Certificate x509Certificate);
}
