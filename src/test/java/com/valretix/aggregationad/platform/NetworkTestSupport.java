package com.valretix.aggregationad.platform;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.sun.net.httpserver.HttpServer;
import com.valretix.aggregationad.AggregationAdConfiguration;
import com.valretix.aggregationad.utility.ThreadPoolExecutorManger;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import standin.AdPlaceholder;

/** Drives the network adapters: an activity, listener recorders, and a local report server. */
public abstract class NetworkTestSupport {

    protected Activity activity;
    protected final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    private final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;

    @Before
    public void startReportServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            Map<String, String> report = new HashMap<>();
            for (String pair : body.toString("UTF-8").split("&")) {
                String[] kv = pair.split("=", 2);
                report.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            reports.add(report);
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        AggregationAdConfiguration.POST_HOST = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdPlaceholder.shown = null;
    }

    @After
    public void stopReportServer() {
        server.stop(0);
    }

    /** A listener of the type that records each call as "method arg2 arg3..." (the activity left out). */
    protected <T> T recorder(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0]
                        : method.getName().equals("hashCode") ? 0 : "recorder";
            }
            StringBuilder call = new StringBuilder(method.getName());
            for (int i = 1; i < args.length; i++) {
                call.append(' ').append(args[i]);
            }
            calls.add(call.toString());
            return null;
        }));
    }

    /** Runs what the SDK stand-ins and the video executor have queued. */
    protected void idle() throws Exception {
        ThreadPoolExecutorManger.getInstance().getVideoExecutor().submit(() -> { }).get(5, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the ad on screen, then closes it. */
    protected void clickAndClose() throws Exception {
        View ad = AdPlaceholder.shown;
        assertNotNull("no ad on screen", ad);
        ad.performClick();
        ((ViewGroup) ad).getChildAt(0).performClick();
        idle();
    }

    /** The first count reports of the platform, as "eventType/blockId" joined by commas, all of the ad type. */
    protected String reports(String platform, String adType, int count) throws Exception {
        List<String> events = new ArrayList<>();
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            events.clear();
            synchronized (reports) {
                for (Map<String, String> report : reports) {
                    if (platform.equals(report.get("platformName"))) {
                        events.add(report.get("eventType") + "/" + report.get("blockId")
                                + (adType.equals(report.get("adType")) ? "" : "(adType " + report.get("adType") + ")"));
                    }
                }
            }
            if (events.size() >= count) {
                break;
            }
            Thread.sleep(20);
        }
        return String.join(",", events);
    }
}
