/*
 * Holds the fixed parts of one HTTP call: URL, method, optional form params and headers. Builder
 * collects them, and build turns the header builder into a Headers snapshot at that moment.
 */
package com.talvetro.ad.common.http.builder;

import com.talvetro.ad.common.http.core.connection.Connection;

public class Request {
    public final String url;
    public final Connection.Method method;
    public final RequestParams params;
    public final Headers headers;

    private Request(Builder builder) {
        url = builder.url;
        method = builder.method;
        params = builder.params;
        // Headers are built here, so headers added to the same Headers.Builder after this Request
        // is built are not part of it; a null header builder would throw here.
        headers = builder.headers.build();
    }

    public static class Builder {
        private String url;
        /**
         * GET by default, which is what HttpNetClient.newCall(String) relies on.
         */
        private Connection.Method method = Connection.Method.GET;
        /**
         * Stays null when params() is never called.
         */
        private RequestParams params;
        private Headers.Builder headers = new Headers.Builder();

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder method(Connection.Method method) {
            this.method = method;
            return this;
        }

        public Builder params(RequestParams params) {
            this.params = params;
            return this;
        }

        public Builder headers(Headers.Builder headers) {
            // Replaces the whole header builder; any headers in the previous one are dropped.
            this.headers = headers;
            return this;
        }

        public Request build() {
            return new Request(this);
        }
    }
}
