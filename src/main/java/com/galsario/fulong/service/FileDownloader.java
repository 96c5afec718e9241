package com.galsario.fulong.service;

import com.galsario.fulong.security.CertificateCallbacks;
import com.galsario.fulong.security.CertificateStore;
import com.galsario.fulong.security.TrustAllHostnameVerifier;
import com.galsario.remote.ssl.TrustedSocketFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.X509TrustManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.galsario.remote.utils.StringUtils;

public class FileDownloader {

    private final Logger log = LoggerFactory.getLogger("ST-Fulong");

    public static class TaskInfo {
        private URL url;
        private File file;

        private Integer readTimeout;
        private Integer connectTimeout;

        @Override
        public String toString() {
            return "TaskInfo{" +
                    "srcUrl=" + url +
                    ", dstFile=" + file +
                    ", readTimeout=" + readTimeout +
                    ", connectionTimeout=" + connectTimeout +
                    '}';
        }

        public File getFile() {
            return file;
        }

        public URL getUrl() {
            return url;
        }

        public static class DownloadTaskInfoBuilder {

            private TaskInfo info;

            public DownloadTaskInfoBuilder(URL url, File file) {
                info = new TaskInfo();
                info.url = url;
                info.file = file;
            }

            public TaskInfo build() {
                return info;
            }

            public DownloadTaskInfoBuilder connectTimeout(int connectTimeout) {
                info.connectTimeout = connectTimeout;
                return this;
            }

            public DownloadTaskInfoBuilder readTimeout(int readTimeout) {
                info.readTimeout = readTimeout;
                return this;
            }

        }
    }

    private CertificateStore certStore;
    private HostnameVerifier hostnameVerifier;
    private X509Certificate[] certificates;

    private X509TrustManager trustManager;
    private boolean skipHostnameVerify;

    public FileDownloader() {
        certStore = CertificateStore.getInstance();
        certStore.addListener(new CertificateCallbacks.CertificateListener() {
                    @Override
                    public void onCertificates(X509Certificate[] certificates, String host) {
                        FileDownloader.this.certificates = certificates;
                    }
                });
        hostnameVerifier = new TrustAllHostnameVerifier();
    }

    public void trustCertificate(String host, X509Certificate certificate) {
        certStore.addCertificate(host, certificate);
    }

    public void setSkipHostnameVerify(boolean skipHostnameVerify) {
        this.skipHostnameVerify = skipHostnameVerify;
    }

    public interface DownloadListener {
        void onSuccess(TaskInfo info);

        boolean shouldRetry(TaskInfo info, String errorMsg);
    }

    private ExecutorService executor;

    public void download(TaskInfo info) {
        download(info, null);
    }

    private class DownloadTask implements Runnable {
        private final TaskInfo info;
        private final DownloadListener listener;

        public DownloadTask(TaskInfo info) {
            this(info, null);
        }

        public DownloadTask(TaskInfo info, DownloadListener listener) {
            this.info = info;
            this.listener = listener;
        }

        private boolean connect() throws IOException, GeneralSecurityException {
            log.trace("+ connect info:{}", info);
            HttpURLConnection conn = (HttpURLConnection) info.url.openConnection();
            if (conn instanceof HttpsURLConnection) {
                if (trustManager != null) {
                    try {
                        SSLContext sslContext = SSLContext.getInstance("TLS");
                        sslContext.init(null, new X509TrustManager[]{trustManager}, null);
                        ((HttpsURLConnection) conn).setSSLSocketFactory(sslContext.getSocketFactory());
                        ((HttpsURLConnection) conn).setHostnameVerifier(hostnameVerifier);
                    } catch (Exception e) {
                        log.warn("Failed to setup https connection - {}", e.getMessage());
                    }
                } else {
                    // setup ssl context
                    TrustedSocketFactory socketFactory =
                            new TrustedSocketFactory(certStore.getTrustManager());
                    ((HttpsURLConnection) conn).setSSLSocketFactory(socketFactory);
                    if (skipHostnameVerify) {
                        ((HttpsURLConnection) conn).setHostnameVerifier(hostnameVerifier);
                    }
                }
            }


            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.setDoOutput(false);
            conn.setUseCaches(false);

            if (info.readTimeout != null) {
                conn.setReadTimeout(info.readTimeout);
            }
            if (info.connectTimeout != null) {
                conn.setConnectTimeout(info.connectTimeout);
            }

            // request only the bytes after the part already in the local file
            String rangeVal = "bytes=" + info.file.length() + "-";
            conn.setRequestProperty("RANGE", rangeVal);

            conn.connect();
            log.trace("url:{} {} {}", info.getUrl(), conn.getResponseCode(), conn.getResponseMessage());

            String range = conn.getHeaderField("Accept-Ranges");
            long length = conn.getContentLength();

            log.trace("range response:{}", range);

            boolean partial = true;
            if (StringUtils.isEmpty(range) || range.equals("none")) {
                partial = false;
            }

            if (partial) {
                String contentRange = conn.getHeaderField("Content-Range");
                log.trace("range response:{}", range);

                String[] tokens = contentRange.split("/");
                length = Long.parseLong(tokens[1]);
            }

            FileOutputStream fout = null;
            InputStream is = null;

            try {
                is = conn.getInputStream();
                BufferedInputStream bis = new BufferedInputStream(is);
                fout = new FileOutputStream(info.file, partial);

                int total = 0;
                byte data[] = new byte[10000];
                int count;
                while ((count = bis.read(data)) > 0) {
                    total += count;
                    fout.write(data, 0, count);
                }

                log.trace("url:{} total:{}", info.getUrl(), total);

                fout.flush();
                log.trace("-");

                if (length == -1) {
                    return true;
                }
                if (info.file.length() != length) {
                    return false;
                }
            } catch (IOException e) {
                log.error("Download file error!", e);
                return false;
            } finally {
                if (fout != null) {
                    fout.close();
                }
                if (is != null) {
                    is.close();
                }
                conn.disconnect();
            }
            return true;
        }

        @Override
        public void run() {
            log.trace("+");

            try {
                boolean retry;
                do {
                    try {
                        boolean success = connect();
                        if (listener == null) {
                            break;
                        }

                        if (success) {
                            listener.onSuccess(info);
                            break;
                        }
                        retry = listener.shouldRetry(info, "");
                        log.trace("download retry:{}", retry);
                    } catch (Throwable e) {
                        retry = false;
                        log.error("download failed! - {}", e.getMessage());
                        if (listener != null) {
                            retry = listener.shouldRetry(info, e.getMessage());
                            log.trace("download retry:{}", retry);
                        }
                    }
                } while (retry);
            } catch (Exception e) {
                log.error("Execute download task failed - {}", e.getMessage());
            }
            log.trace("-");
        }
    }

    public void download(TaskInfo info, DownloadListener listener) {
        log.trace("info:{}", info);

        if (executor == null || executor.isShutdown()) {
            executor = Executors.newCachedThreadPool();
        }
        executor.submit(new DownloadTask(info, listener));
    }

    // Note: not support retry
    public boolean downloadSync(TaskInfo info) {
        log.trace("info:{}", info);
        try {
            DownloadTask task = new DownloadTask(info);
            return task.connect();
        } catch (IOException | GeneralSecurityException e) {
            log.error("download error:{}", e.getMessage());
            return false;
        }
    }

    public X509Certificate[] getCertificates() {
        return certificates;
    }

    public void setTrustManager(X509TrustManager trustManager) {
        this.trustManager = trustManager;
    }

    public void shutdown() {
        log.trace("");
        if (executor != null) {
            executor.shutdownNow();
        }
    }
}
