/*
 * Collects form fields in insertion order and joins them as an application/x-www-form-urlencoded
 * string.
 */
package com.talvetro.ad.common.http.builder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/** Form parameters, sent as an application/x-www-form-urlencoded body. */
public class RequestParams {
    private final Map<String, String> values = new LinkedHashMap<>();

    public void put(String key, String value) {
        // Putting the same key again replaces the value and keeps the key's first position.
        values.put(key, value);
    }

    public String encode() {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : values.entrySet()) {
                // An & goes only between pairs, so no params gives "" and a single pair gets no
                // separator.
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // Key and value are each URL-encoded and a null value becomes empty: put("a b",
                // "x&y") then put("c", null) gives "a+b=x%26y&c=".
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this only rewraps the checked exception.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
