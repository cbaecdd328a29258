package com.talvetro.ad.video.housead;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talvetro.ad.video.housead.bean.AdConfig;
import com.talvetro.ad.video.housead.bean.BlockConfig;
import com.talvetro.ad.video.housead.database.AdInfoDB;
import com.talvetro.ad.video.housead.listener.HouseAdVideoRequestStateListener;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the ads of the last config reply: its "data" object is stored in AdInfoDB per appkey and
 * its "list" parsed into {@link AdConfig}s.
 */
public class BlockConfigManager {
    private static BlockConfigManager sInstance;
    private List<AdConfig> mAdConfigList;

    public static synchronized BlockConfigManager getInstance() {
        if (sInstance == null) {
            sInstance = new BlockConfigManager();
        }
        return sInstance;
    }

    public void saveConfig(Context context, JSONObject data, String appkey, HouseAdVideoRequestStateListener listener) {
        if (data == null) {
            return;
        }
        JSONArray list = data.optJSONArray("list");
        List<AdConfig> ads = list == null ? null
                : new Gson().<List<AdConfig>>fromJson(list.toString(), new TypeToken<List<AdConfig>>() {
        }.getType());
        if (ads == null || ads.isEmpty()) {
            listener.onRequestFailed(101);
            return;
        }
        mAdConfigList = ads;
        BlockConfig blockConfig = new BlockConfig();
        blockConfig.appkey = appkey;
        blockConfig.configList = data.toString();
        AdInfoDB.insertOrUpdateBlockConfig(blockConfig);
        listener.onConfigRequestFinished(appkey);
    }

    /** The ad to show: the first of the last reply, or null before one came. */
    public AdConfig getAdConfig() {
        return mAdConfigList == null ? null : mAdConfigList.get(0);
    }
}
