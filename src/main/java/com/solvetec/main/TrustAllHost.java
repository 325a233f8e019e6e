package com.solvetec.main;

import com.solvetec.constants.SessionObjectSaver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP helper for the API. HTTPS keeps the platform's certificate and host name checks.
 * Every request carries the user's Authorization header once the user has signed in.
 */
public class TrustAllHost {
    /**
     * In milliseconds: 15 s to connect and 30 s for each read.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    /**
     * Downloads url with GET and returns the response body.
     *
     * @throws IOException when the request fails or the status is not 2xx
     */
    public static String downloadUrl(String url) throws IOException {
        HttpURLConnection conn = openConnection(url);
        try {
            conn.setRequestMethod("GET");
            return readBody(conn);
        } finally {
            // Runs on success and on every exception, so the connection is released either way.
            conn.disconnect();
        }
    }

    /**
     * Posts json to url (application/json, UTF-8) and returns the response body.
     *
     * @throws IOException when the request fails or the status is not 2xx
     */
    public static String postDownloadJSON(String url, String json) throws IOException {
        HttpURLConnection conn = openConnection(url);
        try {
            // The length must count bytes, not chars: "é" is one char but two UTF-8 bytes.
            byte[] body = json.getBytes("UTF-8");
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            // Must come before getOutputStream. Writing any number of bytes other than body.length
            // makes the request fail.
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(body);
            } finally {
                // Closed before readBody, so the whole body is sent before the response is read.
                out.close();
            }
            return readBody(conn);
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Opens a connection to url with timeouts set and the Authorization header added when
     * SessionObjectSaver has one.
     */
    public static HttpURLConnection openConnection(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        String header = SessionObjectSaver.getAccessHeader();
        // When there is no header the request is sent without Authorization. A present value
        // follows "Basic " unchanged.
        if (header != null) {
            conn.setRequestProperty("Authorization", "Basic " + header);
        }
        return conn;
    }

    /**
     * Reads the whole response body as UTF-8.
     *
     * @throws IOException when the status is not 2xx
     */
    private static String readBody(HttpURLConnection conn) throws IOException {
        int status = conn.getResponseCode();
        // Any status outside 200..299 throws, so callers never get an error body; the message
        // keeps the status and the URL.
        if (status < 200 || status > 299) {
            throw new IOException("HTTP " + status + " for " + conn.getURL());
        }
        InputStream in = conn.getInputStream();
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            // The whole body is held in memory before it is returned.
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            // Decoded once at the end, so a multi-byte character split across two chunks still
            // decodes right.
            return buffer.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
