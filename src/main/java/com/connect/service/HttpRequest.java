/*
 * Sends an encoded HttpParameter form to a URL with the given method and returns the reply body as
 * UTF-8 text, or null when connecting, writing or reading throws an IOException.
 */
package com.connect.service;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpRequest {

    public static final String POST = "POST";

    /** Posts params as a form; returns the reply's body, or null on failure. */
    public static String Request(String url, HttpParameter params, String method) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setDoOutput(true);
            connection.getOutputStream().write(params.encode().getBytes(StandardCharsets.UTF_8));
            // Reading the input stream sends the request; an HTTP error status makes it throw an
            // IOException, so such replies also give null.
            return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }
}
