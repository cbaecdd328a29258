package com.dorrarex.SDK;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorrarex.SDK.log.LogReporter;
import com.dorrarex.SDK.log.store.crash.CrashReporter;
import com.dorrarex.SDK.log.store.crash.ReportLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The Dorrarex SDK core. Its store (sign key, report id, uuid), the log list, the event reports
 * and the action url/type are real; startWithAppID also sets up the log system.
 *
 * STAND-IN: the ad part (startWithAppID's ad, isAdPlayable, playAD, playSplashAD and the
 * listeners) stands in for the Dorrarex ad service, whose server protocol appears nowhere in this
 * code. A non-empty app id makes an ad playable and dorraRexHasPreloadAD(true) reaches the
 * listeners (posted, so listeners added just after the start get it); playAD and playSplashAD show
 * a plain full-screen placeholder over the activity that fires did-show, the action on a tap, and
 * the close (video: with "playFinished") from its close box. An empty app id fails.
 */
public class Dorrarex {

    private static final Dorrarex instance = new Dorrarex();

    private final CopyOnWriteArrayList<Map> logList = new CopyOnWriteArrayList<>();
    private final List<DorrarexVideoADListener> listeners = new CopyOnWriteArrayList<>();
    private Store store;
    private boolean adPlayable;
    // The stand-in's ads have no landing page, so no action url is ever set.
    private String actionUrl;
    private int actionType;

    public static Dorrarex sharedInstance() {
        return instance;
    }

    public void startWithAppID(Activity activity, String appId, String secret) {
        Context context = activity.getApplicationContext();
        if (store == null) {
            store = new Store(context);
            LogReporter.getInstance().setLogDir(context, null).setWriter(new CrashReporter(context)).init(context);
            LogReporter.getInstance().restoreLogList();
            LogReporter.getInstance().uploadLogs(context);
        }
        store.save(appId, secret);
        SdkContext.getInstance().init(context, appId);
        adPlayable = !TextUtils.isEmpty(appId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (DorrarexVideoADListener listener : listeners) {
                    listener.dorraRexHasPreloadAD(adPlayable);
                }
            }
        });
    }

    public boolean isAdPlayable() {
        return adPlayable;
    }

    public void addEventListeners(DorrarexVideoADListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeEventListeners(DorrarexVideoADListener listener) {
        listeners.remove(listener);
    }

    /** The stand-in has no debug output to hand on. */
    public void setDebugCallBack(Object debugCallBack) {
    }

    /** The stand-in's placeholder needs no lifecycle calls. */
    public void onResume() {
    }

    public void onPause() {
    }

    public void playAD(Activity activity) {
        final Map<String, Object> map = new HashMap<>();
        for (DorrarexVideoADListener listener : listeners) {
            listener.dorraRexVideoADWillShow(map);
        }
        showPlaceholder(activity, Color.rgb(0x30, 0x60, 0xc0), new Runnable() {
            @Override
            public void run() {
                for (DorrarexVideoADListener listener : listeners) {
                    listener.dorraRexVideoADAction(map);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                map.put("playFinished", Boolean.TRUE);
                for (DorrarexVideoADListener listener : listeners) {
                    listener.dorraRexVideoADClose(map);
                }
            }
        });
        for (DorrarexVideoADListener listener : listeners) {
            listener.dorraRexVideoADDidShow(map);
        }
    }

    public void playSplashAD(Activity activity, final SplashADEventListener listener) {
        if (!adPlayable) {
            listener.dorrarexSplashADShowFail(new AD_PlayError(1, "no ad: empty app id"));
            return;
        }
        final Map<String, Object> map = new HashMap<>();
        showPlaceholder(activity, Color.rgb(0x30, 0xa0, 0x50), new Runnable() {
            @Override
            public void run() {
                listener.dorrarexSplashADAction(map);
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener.dorrarexSplashADClosed(map);
            }
        });
        listener.dorrarexSplashADDidShow(map);
    }

    /** A solid full-screen view over the activity: a tap is the action, the grey box closes it. */
    private void showPlaceholder(Activity activity, int color, final Runnable onAction, final Runnable onClose) {
        final ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        final FrameLayout overlay = new FrameLayout(activity);
        overlay.setBackgroundColor(color);
        final long shownAt = System.currentTimeMillis();
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adEventReport(ActionTypes.CLICK, 0);
                onAction.run();
            }
        });
        TextView close = new TextView(activity);
        close.setText("X");
        close.setGravity(Gravity.CENTER);
        close.setBackgroundColor(Color.GRAY);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                root.removeView(overlay);
                adEventReport(ActionTypes.CLOSE, (System.currentTimeMillis() - shownAt) / 1000f);
                onClose.run();
            }
        });
        overlay.addView(close, new FrameLayout.LayoutParams(120, 120, Gravity.TOP | Gravity.END));
        root.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        adEventReport(ActionTypes.SHOW, 0);
    }

    public CopyOnWriteArrayList<Map> getLogList() {
        return logList;
    }

    public void setLogList(List list) {
        logList.clear();
        if (list != null) {
            logList.addAll(list);
        }
    }

    public void removePartLogList(List list) {
        logList.removeAll(list);
    }

    public Store getStore() {
        return store;
    }

    /** Logs an ad action (its value is the entry's type) and keeps it as the current action type. */
    public void adEventReport(ActionTypes type, float duration) {
        actionType = type.getValue();
        Map<String, Object> map = new HashMap<>();
        map.put("action", type.name());
        map.put("duration", duration);
        ReportLogger.log("Dorrarex", map, type.getValue());
    }

    public void cLLogEventReport(int eventType, Map logMap) {
        ReportLogger.log("Dorrarex", logMap, eventType);
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public int getActionType() {
        return actionType;
    }

    public void notifyShareSuccess(Map map) {
        actionType = ActionTypes.SHARE.getValue();
        ReportLogger.log("Dorrarex", map, ActionTypes.SHARE.getValue());
    }

    /** Keys kept in the app's preferences: the app secret signs uploads, the app id names the report. */
    public static class Store {
        private final SharedPreferences prefs;

        Store(Context context) {
            prefs = context.getSharedPreferences("dorrarex", Context.MODE_PRIVATE);
            if (getUuid() == null) {
                prefs.edit().putString("uuid", UUID.randomUUID().toString()).apply();
            }
        }

        void save(String appId, String secret) {
            prefs.edit().putString("reportId", appId).putString("signKey", secret).apply();
        }

        public String getSignKey() {
            return prefs.getString("signKey", null);
        }

        public String getReportId() {
            return prefs.getString("reportId", null);
        }

        public String getUuid() {
            return prefs.getString("uuid", null);
        }
    }
}
