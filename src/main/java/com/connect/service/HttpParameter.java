package com.connect.service;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.net.URLEncoder;

/** The fields of a form request; a null value is sent as "null". */
public class HttpParameter {

    private final StringBuilder form = new StringBuilder();

    public void setParam(String name, String value) {
        // No & goes before the first pair; names and values are form-encoded as UTF-8, so a space
        // becomes +.
        form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(name, UTF_8)).append('=')
                .append(URLEncoder.encode(String.valueOf(value), UTF_8));
    }

    String encode() {
        return form.toString();
    }
}
