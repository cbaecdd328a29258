/*
 * An ordered map of header names to values, filled through Builder. build copies the map, so
 * addHeader calls made on the same builder afterwards do not change a Headers that was already
 * built.
 */
package com.talvetro.ad.common.http.builder;

import java.util.LinkedHashMap;
import java.util.Map;

public class Headers {
    public final Map<String, String> values;

    private Headers(Map<String, String> values) {
        this.values = values;
    }

    public static class Builder {
        private final Map<String, String> values = new LinkedHashMap<>();

        public Builder addHeader(String name, String value) {
            // A repeated name replaces the earlier value and keeps that name's first position,
            // since LinkedHashMap keeps insertion order when a key is put again.
            values.put(name, value);
            return this;
        }

        public Headers build() {
            return new Headers(new LinkedHashMap<>(values));
        }
    }
}
