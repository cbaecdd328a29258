/*
 * Robolectric test of DownloadTask against a local HTTP server with three paths. /f.bin honours
 * Range and can be made to fail, /whole.bin ignores Range and sends a chunked body, and /moved.bin
 * answers with a 302. A ReportLogger handler records each logged event as its type plus any error
 * text. Tests check those events, the resulting files, the retry count and the Range headers sent
 * by each download() call.
 */
package com.dorrarex.SDK.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dorrarex.SDK.Encoder;
import com.dorrarex.SDK.log.store.LogDispatcher;
import com.dorrarex.SDK.log.store.crash.ReportLogger;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Resume from the .temp file, a retry after a failed attempt, the MD5 check, a whole or chunked reply and a redirect. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The first 500 bytes stay zero and the last 500 become 7 (see setUp), so a file put together
     * from the wrong offset fails the byte comparison.
     */
    private final byte[] body = new byte[1000];
    private final List<String> events = new ArrayList<>();
    private final List<String> ranges = new ArrayList<>();
    /**
     * Each request takes one off, and a request that finds it above zero gets a 500 "busy" reply.
     */
    private volatile int failures;
    private HttpServer server;
    private String url;
    private File out;

    static class Task extends DownloadTask {
        /**
         * In these tests each download() call lowers this count by one, whether the attempt fails
         * or succeeds: 2 goes to 1 after a failure, then to 0 after success.
         */
        Task(Context context, DownloadRequest request, int retries) {
            super(context, request, new DownloadConfig(), false);
            setRetryCount(retries);
        }
    }

    @Before
    public void setUp() throws Exception {
        Arrays.fill(body, 500, 1000, (byte) 7);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/f.bin", ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            ranges.add(range);
            if (failures-- > 0) {
                ex.sendResponseHeaders(500, 4);
                ex.getResponseBody().write("busy".getBytes());
            } else {
                // Strips every non-digit from the Range header: "bytes=400-" gives 400, so the
                // reply is a 206 carrying the last 600 bytes.
                int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
                ex.sendResponseHeaders(from > 0 ? 206 : 200, body.length - from);
                ex.getResponseBody().write(body, from, body.length - from);
            }
            ex.close();
        });
        server.createContext("/whole.bin", ex -> { // ignores Range; a chunked reply (no Content-Length)
            ex.sendResponseHeaders(200, 0);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.createContext("/moved.bin", ex -> { // a redirect to another protocol, not followed
            // The move from http to https is what keeps HttpURLConnection from following the
            // redirect, so the task sees the 302 itself.
            ex.getResponseHeaders().add("Location", "https://127.0.0.1/f.bin");
            ex.sendResponseHeaders(302, 5);
            ex.getResponseBody().write("moved".getBytes());
            ex.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/f.bin";
        out = new File(tmp.getRoot(), "f.bin");
        ReportLogger.getInstance().setHandler(new LogDispatcher() {
            @Override
            public void write(String tag, Map map, int type) {
                // An event becomes its type, plus ":" and the error value when the map has an
                // "error" key, for example "13" or "14:...".
                events.add(type + (map.containsKey("error") ? ":" + map.get("error") : ""));
            }

            @Override
            public void report(Throwable e, String crashType, String callbackStack) {
            }
        });
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String md5(byte[] bytes) throws Exception {
        // The expected checksum is computed by Encoder.md5 over a file holding the same bytes the
        // server sends.
        File f = tmp.newFile();
        Files.write(f.toPath(), bytes);
        return Encoder.md5(f);
    }

    @Test
    public void retriesThenResumesFromTheTempFile() throws Exception {
        // A 400-byte partial file makes the task ask for "bytes=400-".
        Files.write(new File(out.getPath() + ".temp").toPath(), Arrays.copyOf(body, 400));
        failures = 1;
        Task task = new Task(RuntimeEnvironment.getApplication(), new DownloadRequest(url, out, md5(body)), 2);

        task.download();
        assertEquals(1, task.getRetryCount());
        assertFalse(out.exists());
        task.download();

        assertEquals(0, task.getRetryCount());
        assertArrayEquals(body, Files.readAllBytes(out.toPath()));
        // The failed attempt also asked from 400, so the 500 reply added nothing to the partial
        // file.
        assertEquals(Arrays.asList("bytes=400-", "bytes=400-"), ranges);
        assertEquals(2, events.size());
        assertTrue(events.get(0).startsWith("14:"));
        assertEquals("13", events.get(1));
    }

    @Test
    public void md5MismatchFailsTheDownload() throws Exception {
        // The MD5 of a single zero byte does not match the 1000-byte body.
        Task task = new Task(RuntimeEnvironment.getApplication(), new DownloadRequest(url, out, md5(new byte[1])), 1);

        task.download();

        assertEquals(0, task.getRetryCount());
        assertFalse(out.exists());
        // A mismatch removes both the final file and the partial .temp, so the bad bytes are not
        // resumed later.
        assertFalse(new File(out.getPath() + ".temp").exists());
        assertEquals(1, events.size());
        assertTrue(events.get(0), events.get(0).startsWith("14:md5"));
    }

    @Test
    public void wholeChunkedReplyToARangeRequestReplacesTheTempFile() throws Exception {
        Files.write(new File(out.getPath() + ".temp").toPath(), Arrays.copyOf(body, 400));
        Task task = new Task(RuntimeEnvironment.getApplication(), new DownloadRequest(url.replace("f.bin", "whole.bin"), out, null), 1);

        task.download();

        assertEquals(0, task.getRetryCount());
        // The file equals the 1000-byte body, not 400 old bytes plus 1000 new, so a 200 reply to a
        // Range request replaced the partial file instead of extending it.
        assertArrayEquals(body, Files.readAllBytes(out.toPath()));
        assertEquals(Arrays.asList("13"), events);
    }

    @Test
    public void unfollowedRedirectFailsTheDownload() throws Exception {
        Task task = new Task(RuntimeEnvironment.getApplication(), new DownloadRequest(url.replace("f.bin", "moved.bin"), out, null), 1);

        task.download();

        assertFalse(out.exists());
        assertEquals(1, events.size());
        // The 302 status shows up in the logged error, and no output file is left.
        assertTrue(events.get(0), events.get(0).contains("statusCode:302"));
    }
}
