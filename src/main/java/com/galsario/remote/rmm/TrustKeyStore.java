/*
 * Keeps a Java KeyStore of trusted X.509 certificates in a file in the app's private files
 * directory, read and written with one fixed password. The constructor only computes the file
 * path. load() must run first, because it creates the in-memory store, which is empty when no file
 * exists yet. addTrustCertificate and removeAllEntries change only that in-memory store, and
 * save() writes the whole store back to the same file. getKeyStore returns the live instance, so
 * holders of it see later changes.
 */
package com.galsario.remote.rmm;

import android.content.Context;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrustKeyStore {
    private final static Logger LOG = LoggerFactory.getLogger("ST-Remote");

    private final static String KEYSTORE_FILE_NAME = "galsario1.keystore";
    private final static String KEYSTORE_PASSWORD = "password";

    private final String keyStorePath;

    /**
     * This is null until load() runs. After that it is replaced by a fresh instance on every
     * load() call.
     */
    private KeyStore keyStore;


    public TrustKeyStore(@NonNull Context context) {
        // The path comes from the application context's files directory. No file is opened or
        // created here.
        final String trustKeyStoreFolderPath = context.getApplicationContext().getFilesDir().toString();

        keyStorePath = trustKeyStoreFolderPath + File.separator + KEYSTORE_FILE_NAME;
    }


    /**
     * @param alias usually host
     * @param tcert certificate
     */
    public void addTrustCertificate(@NonNull String alias, @NonNull X509Certificate tcert) {
        LOG.info("KeyStore addTrustCertificate alias:{}", alias);
        // Calling this before load() fails at once with IllegalStateException rather than a
        // NullPointerException.
        if (keyStore == null) throw new IllegalStateException("KeyStore is null");
        try {
            // If the alias already holds a trusted certificate, this replaces it, so adding twice
            // for one host keeps only the latest certificate. The change stays in memory until
            // save() runs.
            keyStore.setCertificateEntry(alias, tcert);
            LOG.info("KeyStore added, size:{}", keyStore.size());
        } catch (KeyStoreException e) {
            LOG.error("setCertificateEntry failed\n", e);
            // A KeyStoreException also occurs when load() failed after getInstance and left the
            // store uninitialized. It is rethrown as an unchecked IllegalStateException.
            throw new IllegalStateException("KeyStore not initialized", e);
        }
    }


    public void removeAllEntries() {
        LOG.trace("");
        if (keyStore == null) {
            // Before load() there is nothing to clear, so the method simply returns.
            return;
        }
        try {
            Enumeration<String> aliases = keyStore.aliases();
            while (aliases.hasMoreElements()) {
                String alias = aliases.nextElement();
                keyStore.deleteEntry(alias);
            }
        } catch (KeyStoreException e) {
            // An exception stops the loop and is only logged. Entries deleted before it stay
            // deleted, and the caller is not told.
            LOG.error("Exception:\n", e);
        }
    }


    public KeyStore getKeyStore() {
        // This may return null before load(). Otherwise it returns the same object this class
        // modifies, not a copy.
        return keyStore;
    }

    public void load() {
        FileInputStream fis = null;
        try {
            File ksFile = new File(keyStorePath);
            // Creating a new instance discards any unsaved in-memory additions or removals from
            // before this call.
            keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            if (!ksFile.exists()) {
                // Loading a null stream creates an empty, initialized store, so a first run
                // without a saved file still works.
                keyStore.load(null, null);
            } else {
                fis = new FileInputStream(keyStorePath);
                keyStore.load(fis, KEYSTORE_PASSWORD.toCharArray());
            }
        } catch (KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException e) {
            // The failure is only logged. If getInstance succeeded but load threw, keyStore is
            // left uninitialized, and later calls raise KeyStoreException.
            LOG.warn("keystore load exception:\n", e);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    LOG.warn("fis close exception:\n", e);
                }
            }
        }
    }

    public void save() {
        FileOutputStream fos = null;
        try {
            // Opening the stream truncates any existing file before store writes the full store.
            // save() requires load() first, because calling store on a null keyStore throws
            // NullPointerException, which this catch does not handle.
            fos = new FileOutputStream(keyStorePath);
            keyStore.store(fos, KEYSTORE_PASSWORD.toCharArray());
        } catch (KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException e) {
            // Write failures, including an uninitialized store, are only logged, so callers cannot
            // tell whether the file was updated.
            LOG.warn("keystore store exception:\n", e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    LOG.warn("fos close exception:\n", e);
                }
            }
        }
    }
}
