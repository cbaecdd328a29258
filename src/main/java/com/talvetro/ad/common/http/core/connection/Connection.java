/*
 * Sends one HTTP request through HttpURLConnection and wraps the open connection in a Response.
 * open sets fixed timeouts, copies every header of the request, and for POST writes the
 * form-encoded params as the body before handing the connection over.
 */
package com.talvetro.ad.common.http.core.connection;

import com.talvetro.ad.common.http.builder.Request;
import com.talvetro.ad.common.http.core.Response;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/** Opens the HttpURLConnection of one request. */
public class Connection {

    public enum Method {
        GET, POST
    }

    public static Response open(Request request) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(request.url).openConnection();
        // Both timeouts are in milliseconds: 15 s to connect and 30 s for each read.
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        conn.setRequestMethod(request.method.name());
        for (Map.Entry<String, String> header : request.headers.values.entrySet()) {
            conn.setRequestProperty(header.getKey(), header.getValue());
        }
        if (request.method == Method.POST) {
            // A POST whose params are null sends an empty body of length 0.
            byte[] body = (request.params == null ? "" : request.params.encode()).getBytes("UTF-8");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Fixed-length streaming needs the exact byte count, which is why the body is turned
            // into UTF-8 bytes before anything is written.
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
        }
        return new Response(conn);
    }
}
