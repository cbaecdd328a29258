/*
 * Wraps an HttpURLConnection whose status is read at construction. Callers get the code, the
 * declared length, the body as a stream or a UTF-8 string, and close to disconnect.
 */
package com.talvetro.ad.common.http.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class Response {
    private final HttpURLConnection connection;
    private final int code;

    public Response(HttpURLConnection connection) throws IOException {
        this.connection = connection;
        // getResponseCode sends the request if that has not happened yet and waits for the status,
        // so the constructor blocks and throws IOException when the exchange fails.
        this.code = connection.getResponseCode();
    }

    public int getCode() {
        return code;
    }

    public int getContentLength() {
        // -1 when the server sends no length or the length exceeds an int.
        return connection.getContentLength();
    }

    /** The body stream; an error status (4xx, 5xx) throws an IOException. */
    public InputStream toStream() throws IOException {
        return connection.getInputStream();
    }

    public String getBody() {
        // Each call opens the stream again, so the body can be read once; after that it has been
        // consumed.
        try (InputStream in = toStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            // Any read failure, including the IOException that an error status such as 404 raises,
            // gives null; an empty body gives "".
            return null;
        }
    }

    public void close() {
        // Disconnects the connection; call this only after the body has been read.
        connection.disconnect();
    }
}
