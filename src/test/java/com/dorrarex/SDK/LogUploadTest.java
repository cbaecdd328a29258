/*
 * Robolectric test of LogReporter.uploadLogs against a local HTTPS server. setUp writes one type-7
 * entry, points REPORT_HOST at the server and makes HttpsURLConnection accept the server's test
 * certificate. On a 200 reply, the request path carries a 32-hex-digit sign, the x-clad-appid
 * header holds the app id and the body's events array holds the entry. After that reply both the
 * list and the saved log file end up empty; after a 500 reply both still hold the entry.
 */
package com.dorrarex.SDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dorrarex.SDK.log.LogReporter;
import com.dorrarex.SDK.log.report.http.HttpReportSender;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/** Entries go up over HTTPS to a local server whose test key only this test trusts. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class LogUploadTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Each request is queued as {URI, x-clad-appid header, body}; the tests take it with a 10 s
     * poll.
     */
    private final BlockingQueue<String[]> requests = new ArrayBlockingQueue<>(4);
    /**
     * Volatile because the test thread sets it while the server thread reads it when replying.
     */
    private volatile int status = 200;
    private HttpsServer server;
    private SSLSocketFactory savedFactory;
    private String savedHost;
    private File logFile;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        char[] pass = "testpass".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        // The same PKCS12 store feeds the key manager, which gives the server its certificate, and
        // the trust manager, which makes the client side accept that certificate.
        keys.load(getClass().getResourceAsStream("/dorrarex-test.p12"), pass);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, pass);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keys);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

        // Port 0 lets the OS pick a free port, which is read back below to build the report host
        // URL.
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", ex -> {
            requests.add(new String[] {ex.getRequestURI().toString(), ex.getRequestHeaders().getFirst("x-clad-appid"),
                    new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)});
            // A length of -1 sends the headers with no response body.
            ex.sendResponseHeaders(status, -1);
            ex.close();
        });
        server.start();
        savedFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        // The default socket factory is global to the JVM, so the old one is saved here and put
        // back in tearDown.
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
        savedHost = HttpReportSender.REPORT_HOST;
        HttpReportSender.REPORT_HOST = "https://127.0.0.1:" + server.getAddress().getPort() + "/";

        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Dorrarex.sharedInstance().startWithAppID(activity, "app-1", "secret-1");
        TestLogs.setUp(activity, tmp.getRoot()).writeEntry(Collections.singletonMap("k", "v"), 7);
        // prepareLogFile runs after the entry exists; both tests later read the entries from
        // Log/CentrinxlinkLog.txt with Encoder.readObject.
        LogReporter.getInstance().prepareLogFile();
        logFile = new File(tmp.getRoot(), "Log/CentrinxlinkLog.txt");
    }

    @After
    public void tearDown() {
        server.stop(0);
        HttpsURLConnection.setDefaultSSLSocketFactory(savedFactory);
        HttpReportSender.REPORT_HOST = savedHost;
    }

    @Test
    public void uploadPostsSignedEntriesThenDropsThemAndSavesTheList() throws Exception {
        LogReporter.getInstance().uploadLogs(activity);
        String[] request = requests.poll(10, TimeUnit.SECONDS);
        assertTrue(request[0], request[0].matches("/report/sdk\\?sign=[0-9a-f]{32}"));
        assertEquals("app-1", request[1]);
        JSONObject event = new JSONObject(request[2]).getJSONArray("events").getJSONObject(0);
        assertEquals(7, event.getInt("type"));
        assertEquals("v", event.getJSONObject("info").getString("k"));

        // After a successful upload the file reads back as null; the test polls for up to 5 s for
        // that.
        TestLogs.await(() -> Encoder.readObject(logFile.getPath()) == null);
        assertEquals(0, Dorrarex.sharedInstance().getLogList().size());
    }

    @Test
    public void failedUploadKeepsTheEntries() throws Exception {
        status = 500;
        LogReporter.getInstance().uploadLogs(activity);
        requests.poll(10, TimeUnit.SECONDS);
        // No signal marks the end of a failed upload, so a fixed pause lets it finish before the
        // list and file are checked.
        Thread.sleep(500);
        assertEquals(1, Dorrarex.sharedInstance().getLogList().size());
        assertEquals(1, ((List) Encoder.readObject(logFile.getPath())).size());
    }
}
