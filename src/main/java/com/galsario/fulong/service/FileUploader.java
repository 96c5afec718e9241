/*
 * Uploads one local file over HTTP or HTTPS, either on a lazily created scheduled thread pool with
 * listener-driven retries or synchronously on the caller's thread with a single attempt.
 * UploadInfo, filled through its builder, carries the target URL, the file and optional method,
 * charset, content type, raw flag and timeouts. UploadTask.doUpload opens the connection, gives
 * HTTPS connections a socket factory built from the trust manager of
 * CertificateStore.getInstance(), and sends the file either as bare bytes or wrapped in one
 * multipart part. The constructor registers a listener with that store, so certificate chains it
 * reports are kept here and returned by getCertificates.
 */
package com.galsario.fulong.service;

import com.galsario.fulong.security.CertificateCallbacks;
import com.galsario.fulong.security.CertificateStore;
import com.galsario.fulong.security.TrustAllHostnameVerifier;
import com.galsario.remote.ssl.TrustedSocketFactory;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.cert.X509Certificate;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.galsario.remote.utils.StringUtils;

public class FileUploader {
    public final static String CHARSET_UTF8 = "utf-8";

    public static final String MULTIPART_FORM_DATA = "multipart/form-data";
    public static final String APPLICATION_JSON = "application/json";
    public static final String FORM_URLENCODED = "application/x-www-form-urlencoded";
    public static final String OCTET_STREAM = "application/octet-stream";

    public final static int RESULT_ERROR = -2;
    public final static int RESULT_FAILED = -1;
    public final static int RESULT_OK = 1;

    private final Logger log = LoggerFactory.getLogger("ST-Fulong");

    /**
     * Used only for the closing delimiter; the opening delimiter writes a literal "--".
     */
    private final String twoHyphens = "--";
    /**
     * Ends each multipart header line, the blank line before the content and the closing
     * delimiter.
     */
    private final String crlf = "\r\n";

    public static class UploadInfo {

        int key;
        String url;
        File file;
        String charset;
        String contentType;
        String method;
        boolean raw;

        Integer readTimeout;
        Integer connectTimeout;

        public static class UploadInfoBuilder {

            private UploadInfo info;

            /**
             * The file must be non-null because its name is read here.
             */
            public UploadInfoBuilder(String url, File file) {
                info = new UploadInfo();
                info.url = url;
                info.file = file;
                info.key = (url + file.getName()).hashCode();
            }

            /**
             * Returns the instance being built, so later calls on this builder still change it.
             */
            public UploadInfo build() {
                return info;
            }

            public UploadInfoBuilder charset(String charset) {
                info.charset = charset;
                return this;
            }

            public UploadInfoBuilder connectTimeout(int millis) {
                info.connectTimeout = millis;
                return this;
            }

            public UploadInfoBuilder contentType(String contentType) {
                info.contentType = contentType;
                return this;
            }

            /**
             * When true, no Content-Type header is set and no multipart framing is written; the
             * file bytes go out unchanged.
             */
            public UploadInfoBuilder raw(boolean raw) {
                info.raw = raw;
                return this;
            }

            public UploadInfoBuilder method(String method) {
                info.method = method;
                return this;
            }

            public UploadInfoBuilder readTimeout(int millis) {
                info.readTimeout = millis;
                return this;
            }
        }
    }

    /**
     * The last chain passed to certListener; null until the store calls it.
     */
    private X509Certificate[] certificates;

    private CertificateStore certStore;
    private CertificateCallbacks.CertificateListener certListener;
    private HostnameVerifier hostnameVerifier;
    private boolean skipHostnameVerify;

    public FileUploader() {
        certListener = new CertificateCallbacks.CertificateListener() {
            @Override
            public void onCertificates(X509Certificate[] certificates, String host) {
                FileUploader.this.certificates = certificates;
            }
        };
        certStore = CertificateStore.getInstance();
        certStore.addListener(certListener);

        // Installed on HTTPS connections only when skipHostnameVerify is true; otherwise each
        // connection keeps its default verifier.
        hostnameVerifier = new TrustAllHostnameVerifier();
    }

    public void trustCertificate(String host, X509Certificate certificate) {
        certStore.addCertificate(host, certificate);
    }

    public void setSkipHostnameVerify(boolean skipHostnameVerify) {
        this.skipHostnameVerify = skipHostnameVerify;
    }

    /**
     * Used only by the asynchronous upload; returning true from shouldRetry runs the whole upload
     * again.
     */
    public interface UploadListener {
        void onSuccess(UploadInfo info);

        boolean shouldRetry(UploadInfo info, String errorMsg);
    }

    private ScheduledExecutorService executor;

    private class UploadTask implements Runnable {
        private final UploadInfo info;
        private UploadListener listener;

        public UploadTask(UploadInfo info) {
            this(info, null);
        }

        public UploadTask(UploadInfo info, UploadListener listener) {
            this.info = info;
            this.listener = listener;
        }

        private boolean doUpload() throws Exception {
            // A fresh boundary per attempt, placed both in the Content-Type header and in the
            // body.
            String boundary = UUID.randomUUID().toString();
            URL url = new URL(info.url);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            if (conn instanceof HttpsURLConnection) {
                // Built on every attempt, so certificates added through trustCertificate apply to
                // later uploads.
                TrustedSocketFactory socketFactory =
                        new TrustedSocketFactory(certStore.getTrustManager());
                ((HttpsURLConnection) conn).setSSLSocketFactory(socketFactory);
                if (skipHostnameVerify) {
                    ((HttpsURLConnection) conn).setHostnameVerifier(hostnameVerifier);
                }
            }

            // Output must be enabled before getOutputStream can be used to send the body.
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            if (info.readTimeout != null) {
                conn.setReadTimeout(info.readTimeout);
            }
            if (info.connectTimeout != null) {
                conn.setConnectTimeout(info.connectTimeout);
            }

            // default to PUT method
            String method = info.method;
            if (StringUtils.isEmpty(method)) {
                method = "PUT";
            }
            conn.setRequestMethod(method);
            // default charset util utf-8
            String charset = info.charset;
            if (StringUtils.isEmpty(charset)) {
                charset = CHARSET_UTF8;
            }

            // Stays null in raw mode, which makes every multipart check below false.
            String contentType = null;
            if (!info.raw) {
                contentType = info.contentType;
                if (StringUtils.isEmpty(contentType)) {
                    // default form data multi-part
                    contentType = MULTIPART_FORM_DATA;
                }
                // The multipart type needs the boundary parameter so the receiver can split the
                // body; other types are sent as given.
                if (MULTIPART_FORM_DATA.equals(contentType)) {
                    conn.setRequestProperty("Content-Type", contentType + ";" + "boundary=" + boundary);
                } else {
                    conn.setRequestProperty("Content-Type", contentType);
                }
            }

            // reads back the request headers; the values are not used
            for (String key : conn.getRequestProperties().keySet()) {
                String value = conn.getRequestProperty(key);
            }

            try (
                    DataOutputStream request = new DataOutputStream(conn.getOutputStream());
                    FileInputStream upStream = new FileInputStream(info.file)
            ) {
                // Part headers name the form field "file" and carry the file name and the chosen
                // charset.
                if (MULTIPART_FORM_DATA.equals(contentType)) {
                    String fileHeader = new StringBuffer()
                            .append("--").append(boundary).append(crlf)
                            .append("Content-Disposition: form-data; name=\"file\"; filename=\"" + info.file.getName() + "\"" + crlf)
                            .append("Content-Type: application/octet-stream; " + "charset=" + charset + crlf)
                            .append(crlf).toString();

                    request.write(fileHeader.getBytes());
                }

                // Copies in 1024-byte chunks; a 2500-byte file is written as 1024, 1024 and 452
                // bytes before read returns -1.
                byte[] buffer = new byte[1024];
                int length = -1;
                while ((length = upStream.read(buffer)) != -1) {
                    request.write(buffer, 0, length);
                }
                upStream.close();

                // A CRLF ends the part content, then "--boundary--" closes the multipart body.
                if (MULTIPART_FORM_DATA.equals(contentType)) {
                    request.write(crlf.getBytes());
                    request.write((twoHyphens + boundary + twoHyphens + crlf).getBytes());
                }

                request.flush();
                request.close();
                // Reading the response code completes the request and waits for the server's
                // status.
                int resultCode = conn.getResponseCode();
                log.info("upload result:{}", resultCode);

                // 200, 201 and 204 count as success; any other code returns false without
                // throwing.
                return resultCode == HttpURLConnection.HTTP_OK
                        || resultCode == HttpURLConnection.HTTP_CREATED
                        || resultCode == HttpURLConnection.HTTP_NO_CONTENT;
            }
        }

        @Override
        public void run() {
            log.trace("+");

            try {
                boolean retry;
                // Each pass repeats the full upload with a new connection and boundary until the
                // listener declines a retry or it succeeds.
                do {
                    try {
                        boolean success = doUpload();
                        // Without a listener there is exactly one attempt, whatever its outcome.
                        if (listener == null) {
                            return;
                        }
                        if (success) {
                            listener.onSuccess(info);
                            return;
                        }
                        // Reached for a non-success status; the message text is fixed.
                        retry = listener.shouldRetry(info, "http response not 200");
                    } catch (Throwable e) {
                        log.error("upload failed! - {}", e.getMessage());
                        if (listener == null) {
                            return;
                        }
                        // The listener may also throw; that propagates to the outer catch and ends
                        // the task.
                        retry = listener.shouldRetry(info, e.getMessage());
                    }
                } while (retry);
            } catch (Exception e) {
                log.error("Execute upload task failed - {}", e.getMessage());
            }
        }
    }

    public void upload(UploadInfo info) {
        upload(info, null);
    }

    public void upload(UploadInfo info, UploadListener listener) {
        log.trace("");
        // The pool is created on first use and again after it has been shut down; every task goes
        // to the same pool.
        if (executor == null || executor.isShutdown()) {
            int threads = 0;
            executor = Executors.newScheduledThreadPool(threads);
        }
        // Returns at once; the outcome reaches the caller only through the listener.
        executor.submit(new UploadTask(info, listener));
    }

    // Note: not support retry
    public boolean uploadSync(UploadInfo info) {
        log.trace("");
        UploadTask task = new UploadTask(info);
        try {
            return task.doUpload();
        } catch (Exception e) {
            log.error("upload error:{}", e.getMessage(), e);
            return false;
        }
    }

    public X509Certificate[] getCertificates() {
        return certificates;
    }
}
