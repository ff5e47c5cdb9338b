/*
 * Streams a URL into a file over HttpURLConnection, blocking the calling thread until the transfer
 * ends. The listener gets whole-percent progress while bytes arrive, 100 once the file is closed,
 * and -1 just before any IOException is rethrown.
 */
package com.pridanor.together.api.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file (the app update) to dest, reporting percent done; -1 when it fails.
 */
public class ApkDownloader {

    /**
     * Supplied by the caller; download calls it without a null check, so a listener is required.
     */
    public static abstract class DownloadListener {
        public abstract void onProgress(int progress);
    }

    private String url;
    private File dest;
    private DownloadListener listener;

    public ApkDownloader(String url, File dest, DownloadListener listener) {
        this.url = url;
        this.dest = dest;
        this.listener = listener;
    }

    public File download() throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Only the connect phase is limited, to 6000 ms.
            connection.setConnectTimeout(6000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            // This is -1 when the server sends no length; the loop then reports nothing, and the
            // caller sees only 100 or -1.
            long total = connection.getContentLength();
            if (dest.getParentFile() != null) {
                dest.getParentFile().mkdirs();
            }
            in = connection.getInputStream();
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[8192];
            long done = 0;
            int last = 0;
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                done += count;
                // Scaled to 99 so that 100 stays reserved for a finished, closed file; e.g. 500 of
                // 1000 bytes gives 500*99/1000 = 49. Only increases are reported.
                int progress = total > 0 ? (int) (done * 99 / total) : 0;
                if (progress > last) {
                    last = progress;
                    listener.onProgress(progress);
                }
            }
            // Closed here so that a flush or close error still reaches the catch and reports -1;
            // setting it to null keeps finally from closing it a second time.
            out.close();
            out = null;
            listener.onProgress(100);
            return dest;
        } catch (IOException e) {
            // Only IOException is reported as -1; other exceptions pass through with no callback.
            listener.onProgress(-1);
            throw e;
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        }
    }
}
