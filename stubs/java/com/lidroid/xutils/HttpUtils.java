/*
 * Stand-in for xUtils 2 (not served by any registry): a small working replacement of the members
 * this app calls. Requests run on a worker thread over HttpURLConnection; their callbacks run on
 * the main thread. A status of 300 or more is a failure. A GET answer is kept for the expiry set
 * with configCurrentHttpCacheExpiry (none by default), per URL, for the whole process.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    private static final Map<String, Object[]> GET_CACHE = new HashMap<String, Object[]>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private long cacheExpiry;

    public HttpUtils configCurrentHttpCacheExpiry(long expiryMillis) {
        this.cacheExpiry = expiryMillis;
        return this;
    }

    /**
     * Both overloads return nothing here, while xUtils's send returns an HttpHandler through which
     * the request can be cancelled.
     */
    public void send(HttpRequest.HttpMethod method, String url, RequestCallBack<String> callBack) {
        send(method, url, null, callBack);
    }

    public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                     final RequestCallBack<String> callBack) {
        final long expiry = cacheExpiry;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final String body = request(method, url, params, expiry);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(new ResponseInfo<String>(body));
                        }
                    });
                } catch (final HttpException e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(e, e.getMessage());
                        }
                    });
                }
            }
        });
    }

    private static String request(HttpRequest.HttpMethod method, String url, RequestParams params, long expiry)
            throws HttpException {
        boolean cacheable = method == HttpRequest.HttpMethod.GET && expiry > 0;
        if (cacheable) {
            synchronized (GET_CACHE) {
                Object[] cached = GET_CACHE.get(url);
                if (cached != null && System.currentTimeMillis() < (Long) cached[1]) {
                    return (String) cached[0];
                }
            }
        }
        HttpURLConnection conn = null;
        try {
            // Query values may come unencoded (a keyword in Chinese, say): encode what a URL can't
            // hold, and keep what is already encoded as it is.
            StringBuilder ascii = new StringBuilder();
            for (byte b : url.getBytes("UTF-8")) {
                int c = b & 0xff;
                if (c <= ' ' || c >= 0x7f || "\"<>\\^`{|}".indexOf(c) >= 0) {
                    ascii.append(String.format("%%%02X", c));
                } else {
                    ascii.append((char) c);
                }
            }
            conn = (HttpURLConnection) new URL(ascii.toString()).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod(method.name());
            if (method == HttpRequest.HttpMethod.POST) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                if (params != null) {
                    params.getEntity().writeTo(out);
                }
                out.close();
            }
            int status = conn.getResponseCode();
            if (status >= 300) {
                throw new HttpException(status + " " + conn.getResponseMessage());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            String body = bytes.toString("UTF-8");
            if (cacheable) {
                synchronized (GET_CACHE) {
                    GET_CACHE.put(url, new Object[]{body, System.currentTimeMillis() + expiry});
                }
            }
            return body;
        } catch (HttpException e) {
            throw e;
        } catch (Exception e) {
            throw new HttpException(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
