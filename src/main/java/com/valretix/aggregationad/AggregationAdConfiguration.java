package com.valretix.aggregationad;

import android.os.Environment;

/**
 * Settings shared by the aggregation adapters.
 */
public class AggregationAdConfiguration {
    public static boolean DEBUG_MODE = false;

    // Folder (ending in "/") where YSDownloadManager stores the GDT_YS images that GDTYSInterstitial decodes.
    public static String AD_YS_PICTURE_ROOT_PATH = Environment.getExternalStorageDirectory().getPath() + "/.skynet/v2/aggregation/ys/";

    // Set once the Mobvista SDK has been initialised in this process.
    public static boolean mobvistaStatus = false;

    // Report host: AnalysisBuilder posts every event to POST_HOST + POST_API.
    public static String POST_HOST = "http://stat.aggregation.adservice.example/";

    public static final String POST_API = "Stat/Data/collect";
}
