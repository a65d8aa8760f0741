/*
 * Sends blocking HTTP GETs and POSTs, sending url-encoded forms or multipart entities. Every
 * public variant ends in request, which attaches stored cookies, writes any body, and reads the
 * reply as text. Cookie state is one static store shared by all callers: a call with saveCookies
 * true adds that reply's cookies, and any later call to a matching URI sends them. A second part
 * reports whether Wi-Fi or mobile data is connected.
 */
package com.gartetor.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;

/**
 * Blocking HTTP calls that return the reply body as text. Cookies kept from replies (saveCookies)
 * are sent with every later request.
 */
public class HttpUtils {
    /**
     * Static, so cookies saved by one call stay for the life of the process and apply to requests
     * from any caller.
     */
    private static final CookieManager cookies = new CookieManager();

    public static String get(String url) throws IOException {
        return get(url, false);
    }

    public static String get(String url, boolean saveCookies) throws IOException {
        return request(url, null, null, saveCookies);
    }

    public static String post(String url, List<NameValuePair> pairs) throws IOException {
        return post(url, pairs, false, false);
    }

    /** Posts the pairs as a url-encoded form, in UTF-8 unless paraUnEncodeUTF_8 asks for ISO-8859-1. */
    public static String post(String url, List<NameValuePair> pairs, boolean saveCookies, boolean paraUnEncodeUTF_8)
            throws IOException {
        // The charset is used both to percent-encode the pairs and in the declared Content-Type.
        Charset charset = paraUnEncodeUTF_8 ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8;
        StringBuilder form = new StringBuilder();
        // For the pairs (a, "x y") and (b, null), the form is a=x+y&b=. A null value becomes
        // empty, and '&' goes only between pairs.
        for (NameValuePair pair : pairs) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(pair.getName(), charset.name())).append('=')
                    .append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), charset.name()));
        }
        // The encoded form is pure ASCII, so encoding it as US-ASCII keeps every byte.
        return request(url, "application/x-www-form-urlencoded; charset=" + charset.name(),
                form.toString().getBytes(StandardCharsets.US_ASCII), saveCookies);
    }

    public static String post(String url, MultipartEntity entity) throws IOException {
        return post(url, entity, false);
    }

    public static String post(String url, MultipartEntity entity, boolean saveCookies) throws IOException {
        // The whole multipart entity is first written into memory, so large files are held in full
        // before sending. Its Content-Type carries the multipart boundary.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        entity.writeTo(body);
        return request(url, entity.getContentType().getValue(), body.toByteArray(), saveCookies);
    }

    /** GET when body is null, else POST; an error status still gives its body. */
    private static String request(String url, String contentType, byte[] body, boolean saveCookies) throws IOException {
        // The URI is the key for both looking up and storing cookies.
        URI uri = URI.create(url);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // The connect timeout is 15 seconds and the read timeout is 30 seconds. Hitting either
        // throws SocketTimeoutException to the caller.
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        // The store returns ready request headers, such as Cookie, for this URI. They must be
        // added before the connection is opened by writing or reading.
        for (Map.Entry<String, List<String>> header : cookies.get(uri, Collections.<String, List<String>>emptyMap()).entrySet()) {
            for (String value : header.getValue()) {
                conn.addRequestProperty(header.getKey(), value);
            }
        }
        try {
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
            }
            // Reading the status sends the request if no body was written.
            int status = conn.getResponseCode();
            // Cookies come only from this reply's headers, and only when the caller asked for
            // them.
            if (saveCookies) {
                cookies.put(uri, conn.getHeaderFields());
            }
            // For a status of 400 or more, the body comes from the error stream. If the server
            // sent none, that stream is null and the method returns null rather than throwing.
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in == null) {
                return null;
            }
            try (InputStream stream = in) {
                ByteArrayOutputStream text = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = stream.read(buffer)) > 0; ) {
                    text.write(buffer, 0, n);
                }
                // The text is decoded as UTF-8 whatever charset the reply declares.
                return text.toString("UTF-8");
            }
        } finally {
            // Runs on success, on the null return and on any exception.
            conn.disconnect();
        }
    }

    public static boolean isWifiConnected(Context context) {
        return isConnected(context, ConnectivityManager.TYPE_WIFI);
    }

    public static boolean isMobileConnected(Context context) {
        return isConnected(context, ConnectivityManager.TYPE_MOBILE);
    }

    private static boolean isConnected(Context context, int type) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getNetworkInfo(type);
        // False when the device has no network of that type, not just when that network is down.
        return info != null && info.isConnected();
    }
}
