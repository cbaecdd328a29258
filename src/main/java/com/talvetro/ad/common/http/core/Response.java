package com.talvetro.ad.common.http.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class Response {
    private final HttpURLConnection connection;
    private final int code;

    public Response(HttpURLConnection connection) throws IOException {
        this.connection = connection;
        this.code = connection.getResponseCode();
    }

    public int getCode() {
        return code;
    }

    public int getContentLength() {
        return connection.getContentLength();
    }

    /** The body stream; for an error status the error body (empty when there is none). */
    public InputStream toStream() throws IOException {
        if (code < 400) {
            return connection.getInputStream();
        }
        InputStream err = connection.getErrorStream();
        return err != null ? err : new ByteArrayInputStream(new byte[0]);
    }

    public String getBody() {
        try (InputStream in = toStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    public void close() {
        connection.disconnect();
    }
}
