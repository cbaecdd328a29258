package com.valretix.aggregationad;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/**
 * Test helper for the aggregation adapters: a local HTTP server on 127.0.0.1 that records the
 * reports AnalysisBuilder posts (AggregationAdConfiguration.POST_HOST points at it) and serves
 * bodies[path] or else a small PNG for every GET (404 where the path holds "missing"), plus
 * waiting and view lookups.
 */
public class ReportServer implements AutoCloseable {
    public static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAEElEQVR4nGNQSDgARwzEcQD+QxQB7BidQwAAAABJRU5ErkJggg==");
    public final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<>());
    public final Map<String, byte[]> bodies = new ConcurrentHashMap<>();
    private final HttpServer server;

    public ReportServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] out = PNG;
            int code = 200;
            if ("POST".equals(exchange.getRequestMethod())) {
                Map<String, String> report = new HashMap<>();
                for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                    String[] kv = pair.split("=", 2);
                    report.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
                }
                reports.add(report);
                out = "ok".getBytes(StandardCharsets.UTF_8);
            } else if (exchange.getRequestURI().getPath().contains("missing")) {
                code = 404;
                out = new byte[0];
            } else {
                out = bodies.getOrDefault(exchange.getRequestURI().getPath(), PNG);
            }
            exchange.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
        AggregationAdConfiguration.POST_HOST = url("");
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + path;
    }

    /** The event types reported for a platform, in order, once at least count have arrived. */
    public List<String> events(String platform, int count) {
        List<String> types = new ArrayList<>();
        until(() -> {
            types.clear();
            synchronized (reports) {
                for (Map<String, String> r : reports) {
                    if (platform.equals(r.get("platformName"))) types.add(r.get("eventType"));
                }
            }
            return types.size() >= count;
        });
        return types;
    }

    /** Runs the main looper until cond holds; fails after 5 s. */
    public static void until(BooleanSupplier cond) {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not met in 5 s");
    }

    /** Root views of the overlay windows added through the activity's WindowManager. */
    public static List<View> overlays(Activity activity) {
        ShadowWindowManagerImpl wm = Shadow.extract(activity.getSystemService(WindowManager.class));
        List<View> views = new ArrayList<>(wm.getViews());
        views.remove(activity.getWindow().getDecorView());
        return views;
    }

    /** The view with this tag in the activity or one of its overlay windows, or null. */
    public static View find(Activity activity, String tag) {
        List<View> roots = overlays(activity);
        roots.add(activity.getWindow().getDecorView());
        for (View root : roots) {
            View v = root.findViewWithTag(tag);
            if (v != null) return v;
        }
        return null;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
