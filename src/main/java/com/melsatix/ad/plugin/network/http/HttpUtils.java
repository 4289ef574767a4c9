/*
 * Prepares an HttpURLConnection for a NetWorkParams request in two steps called in this order:
 * openConnection applies the timeouts and turns caching off, then
 * setConnectionParametersForRequest sets the method and sends any POST body, which opens the
 * output stream. parseCharset picks the charset for decoding the response from its headers.
 */
package com.melsatix.ad.plugin.network.http;

import com.melsatix.ad.plugin.network.bean.NetWorkParams;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Connection set-up for HttpRequestRunnable.
 */
public class HttpUtils {

    /**
     * Opens the connection with the request's timeout for both connect and read.
     */
    public static HttpURLConnection openConnection(URL url, NetWorkParams params) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        int timeoutMs = params.getTimeOutMs();
        // One value serves both phases: connecting may wait up to timeoutMs, and each read may
        // wait up to timeoutMs again.
        connection.setConnectTimeout(timeoutMs);
        connection.setReadTimeout(timeoutMs);
        connection.setUseCaches(false);
        connection.setDoInput(true);
        return connection;
    }

    /**
     * Sets the method and, for a POST with a body, writes the body with its content type.
     */
    public static void setConnectionParametersForRequest(HttpURLConnection connection, NetWorkParams params) throws IOException {
        // Any method other than POST is sent as GET.
        if (params.getMethod() == NetWorkParams.METHOD_POST) {
            connection.setRequestMethod("POST");
            byte[] body = params.getBody();
            // A POST with no body sends no Content-Type, and no output stream is opened.
            if (body != null) {
                connection.setDoOutput(true);
                connection.addRequestProperty("Content-Type", params.getBodyContentType());
                // Getting the output stream starts the connection, so all headers have to be set
                // before this line.
                DataOutputStream out = new DataOutputStream(connection.getOutputStream());
                out.write(body);
                out.close();
            }
        } else {
            connection.setRequestMethod("GET");
        }
    }

    /**
     * The charset named in the Content-Type header (any case), or defaultCharset when there is
     * none.
     */
    public static String parseCharset(Map<String, String> headers, String defaultCharset) {
        if (headers == null) {
            return defaultCharset;
        }
        for (Map.Entry<String, String> header : headers.entrySet()) {
            if (!"Content-Type".equalsIgnoreCase(header.getKey()) || header.getValue() == null) {
                continue;
            }
            String[] params = header.getValue().split(";");
            // Index 0 is the media type itself, so parameters start at 1. For "application/json;
            // charset=UTF-8" the pair is "charset" and "UTF-8", and "UTF-8" is returned as is; a
            // header without a charset falls through to the default.
            for (int i = 1; i < params.length; i++) {
                String[] pair = params[i].trim().split("=");
                if (pair.length == 2 && pair[0].equalsIgnoreCase("charset")) {
                    return pair[1];
                }
            }
        }
        return defaultCharset;
    }
}
