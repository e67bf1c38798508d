/*
 * Runs the cloud API's HTTP requests (form POST, GET with a query, multipart upload and file
 * downloads) on a shared pool of three daemon threads, and posts each result back to the main
 * thread through this instance's Handler. Every request opens its connection with open(), checks
 * for a 2xx status through checkStatus, either directly or inside readBody, streams data with
 * copy(), and disconnects in finally. An IOException at any step becomes one onError call carrying
 * the exception text, and download failures also delete the target file. Posts from one worker
 * thread run in order, so progress reports reach the main thread before the final 100.
 */
package com.rallador.rec.netlib.util;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * HTTP calls of the cloud API. Each request runs on a small pool of background threads, and every
 * callback is delivered on the main thread.
 */
public class HttpUtils {

    /**
     * Used for both the connect and the read timeout, in milliseconds: a connect, or a single
     * read, that waits longer than 15 seconds fails with an IOException.
     */
    private static final int TIMEOUT = 15000;
    private static final String CHARSET = "UTF-8";

    /**
     * Static, so every HttpUtils instance shares these three threads and a fourth concurrent
     * request waits in the queue; daemon threads do not keep the process alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "HttpUtils");
            t.setDaemon(true);
            return t;
        }
    });

    /**
     * Bound to the main looper, so callbacks run on the UI thread whatever thread posts them;
     * building it from an explicit looper works on any thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Receiver for text results; onError is optional and does nothing unless it is overridden.
     */
    public abstract static class HttpCallback {
        public abstract void onSuccess(String data);

        public void onError(String msg) {
        }
    }

    /**
     * Receiver for downloadFile; onSuccess is called repeatedly with progress, not once.
     */
    public abstract static class DownLoadFileCallback {
        /**
         * @param progress downloaded share in percent, 100 when the file is complete
         */
        public abstract void onSuccess(int progress);

        public void onError(String msg) {
        }
    }

    /**
     * POST with the parameters form-encoded in the body; onSuccess gets the response body.
     */
    public void post(final String url, final Map<String, Object> params, final HttpCallback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    // The body is encoded before connecting so its exact byte length can be
                    // declared with fixed-length streaming, and the connection then streams it
                    // without buffering it.
                    byte[] body = encodeParams(params).getBytes(CHARSET);
                    conn = open(url);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    conn.setFixedLengthStreamingMode(body.length);
                    // Getting the stream sends the request; the status is checked afterwards
                    // inside readBody, so a non-2xx reply ends in onError.
                    OutputStream out = conn.getOutputStream();
                    out.write(body);
                    out.close();
                    deliverSuccess(callback, readBody(conn));
                } catch (IOException e) {
                    deliverError(callback, e.toString());
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    /**
     * GET with the parameters (may be null) as query string; onSuccess gets the response body.
     */
    public void get(final String url, final Map<String, Object> params, final HttpCallback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    // No request method is set, so the connection uses its default, GET; a null or
                    // empty params map leaves the URL as it is.
                    conn = open(withQuery(url, params));
                    deliverSuccess(callback, readBody(conn));
                } catch (IOException e) {
                    deliverError(callback, e.toString());
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    /**
     * Saves the image at url into file; onSuccess gets the file's path. A failed download leaves
     * no file behind.
     */
    public void downLoadImage(final String url, final File file, final HttpCallback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = open(url);
                    // The status is checked before save, so an error page is never written into
                    // the image file.
                    checkStatus(conn);
                    save(conn, file, null);
                    deliverSuccess(callback, file.getAbsolutePath());
                } catch (IOException e) {
                    // Removes a partly written file left by save; if the file was never created,
                    // delete just returns false.
                    file.delete();
                    deliverError(callback, e.toString());
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    /**
     * multipart/form-data POST of the parameters plus the file as part "file" named imageName;
     * onSuccess gets the response body.
     */
    public void uploadImage(final String url, final Map<String, Object> params, final String imageName,
                            final File file, final HttpCallback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                // The timestamp makes the boundary differ between uploads; the boundary must not
                // occur in the parameter values or the file bytes, or the parts are split wrongly.
                String boundary = "----RecBoundary" + System.currentTimeMillis();
                try {
                    conn = open(url);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    // Chunked mode with the default chunk size, because the total multipart length
                    // is not computed in advance; the body is streamed rather than buffered.
                    conn.setChunkedStreamingMode(0);
                    conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    OutputStream out = conn.getOutputStream();
                    if (params != null) {
                        for (Map.Entry<String, Object> entry : params.entrySet()) {
                            // One text part per parameter: a boundary line, the part header, a
                            // blank line, then the value.
                            out.write(("--" + boundary + "\r\n"
                                    + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n"
                                    + valueOf(entry.getValue()) + "\r\n").getBytes(CHARSET));
                        }
                    }
                    // The MIME type is guessed from the file name's extension, e.g. "photo.png"
                    // gives image/png; an unknown extension falls back to
                    // application/octet-stream.
                    String type = URLConnection.guessContentTypeFromName(imageName);
                    out.write(("--" + boundary + "\r\n"
                            + "Content-Disposition: form-data; name=\"file\"; filename=\"" + imageName + "\"\r\n"
                            + "Content-Type: " + (type == null ? "application/octet-stream" : type) + "\r\n\r\n")
                            .getBytes(CHARSET));
                    InputStream in = new FileInputStream(file);
                    try {
                        // A total of -1 and no callback copy the whole file with no progress
                        // reporting.
                        copy(in, out, -1, null);
                    } finally {
                        in.close();
                    }
                    // The closing delimiter ends in "--" and must follow the file bytes after a
                    // CRLF, or the server cannot find the end of the last part.
                    out.write(("\r\n--" + boundary + "--\r\n").getBytes(CHARSET));
                    out.close();
                    deliverSuccess(callback, readBody(conn));
                } catch (IOException e) {
                    deliverError(callback, e.toString());
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    /**
     * Saves the file at url, reporting each new whole percent through onSuccess, 100 last. When
     * the server gives no length, only 100 is reported. A failed download leaves no file behind.
     */
    public void downloadFile(final String url, final File file, final DownLoadFileCallback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = open(url);
                    checkStatus(conn);
                    save(conn, file, callback);
                    // Posted after save has written and closed the file; since one thread's posts
                    // keep their order, 100 arrives after every smaller percent.
                    deliverProgress(callback, 100);
                } catch (IOException e) {
                    file.delete();
                    final String msg = e.toString();
                    // Posted directly instead of through deliverError, which only accepts an
                    // HttpCallback.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(msg);
                        }
                    });
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    private HttpURLConnection open(String url) throws IOException {
        // openConnection does not connect yet; the request goes out on getOutputStream,
        // getResponseCode or getInputStream. Caching is off so each call reaches the server.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        conn.setUseCaches(false);
        return conn;
    }

    private static void checkStatus(HttpURLConnection conn) throws IOException {
        // getResponseCode sends the request if it has not gone out and waits for the status line;
        // anything outside 200–299, such as 404, 304 or -1 for an invalid reply, becomes an
        // IOException naming the code and URL.
        int code = conn.getResponseCode();
        if (code < 200 || code >= 300) {
            throw new IOException("HTTP " + code + " " + conn.getURL());
        }
    }

    /**
     * Reads the whole response into memory and decodes it as UTF-8, whatever charset the response
     * headers name.
     */
    private String readBody(HttpURLConnection conn) throws IOException {
        checkStatus(conn);
        InputStream in = conn.getInputStream();
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            copy(in, bytes, -1, null);
            return bytes.toString(CHARSET);
        } finally {
            in.close();
        }
    }

    /**
     * Creates missing parent directories first; if that fails, opening the FileOutputStream throws
     * and the caller treats it as a failed download. An existing file is overwritten, not appended
     * to.
     */
    private void save(HttpURLConnection conn, File file, DownLoadFileCallback callback) throws IOException {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        InputStream in = conn.getInputStream();
        OutputStream out = new FileOutputStream(file);
        try {
            // getContentLength is -1 when the server sends no length, which turns off progress in
            // copy, so only the caller's final 100 is seen.
            copy(in, out, conn.getContentLength(), callback);
        } finally {
            out.close();
            in.close();
        }
    }

    /**
     * Copies in to out. With a callback and a known total, reports each new whole percent below
     * 100 (the caller reports 100 once the file is closed).
     */
    private void copy(InputStream in, OutputStream out, long total, DownLoadFileCallback callback)
            throws IOException {
        byte[] buffer = new byte[8192];
        long done = 0;
        int lastPercent = 0;
        int n;
        while ((n = in.read(buffer)) != -1) {
            // A read may return fewer bytes than the buffer holds; only the n bytes read are
            // written.
            out.write(buffer, 0, n);
            done += n;
            if (callback != null && total > 0) {
                // done is a long, so done * 100 cannot overflow on large files. Example: with
                // total 20000 and full 8192-byte reads, this gives 40 and then 81; the last read
                // gives 100, which is not reported here.
                int percent = (int) (done * 100 / total);
                // Only a rise is reported, so reads within the same percent post one callback, and
                // percent can skip values when a read spans several of them.
                if (percent > lastPercent && percent < 100) {
                    lastPercent = percent;
                    deliverProgress(callback, percent);
                }
            }
        }
    }

    private static String withQuery(String url, Map<String, Object> params) throws UnsupportedEncodingException {
        String query = encodeParams(params);
        // An empty query leaves the URL alone, so no stray "?" is added.
        if (query.length() == 0) {
            return url;
        }
        return url + (url.indexOf('?') >= 0 ? "&" : "?") + query;
    }

    private static String encodeParams(Map<String, Object> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            // Pairs follow the map's iteration order; keys and values are URL-encoded as UTF-8,
            // with spaces turned into "+".
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), CHARSET)).append('=')
                        .append(URLEncoder.encode(valueOf(entry.getValue()), CHARSET));
            }
        }
        return sb.toString();
    }

    /**
     * A null value goes out as empty text.
     */
    private static String valueOf(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * The callback must be non-null: it is only dereferenced later on the main thread, where a
     * null would throw.
     */
    private void deliverSuccess(final HttpCallback callback, final String data) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(data);
            }
        });
    }

    private void deliverError(final HttpCallback callback, final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(msg);
            }
        });
    }

    /**
     * Used for each percent from copy and for the final 100 from downloadFile.
     */
    private void deliverProgress(final DownLoadFileCallback callback, final int progress) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(progress);
            }
        });
    }
}
