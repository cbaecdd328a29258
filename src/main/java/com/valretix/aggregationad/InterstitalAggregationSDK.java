/*
 * Lazily created singleton that packs five report fields into a new ReportInfoBean; it keeps no
 * state, so each call returns an independent bean.
 */
package com.valretix.aggregationad;

import com.valretix.aggregationad.bean.ReportInfoBean;

/**
 * Entry the adapters share; it builds the report beans that AnalysisBuilder posts.
 */
public class InterstitalAggregationSDK {
    private static InterstitalAggregationSDK instance;

    private InterstitalAggregationSDK() {
    }

    public static synchronized InterstitalAggregationSDK getInstance() {
        if (instance == null) {
            instance = new InterstitalAggregationSDK();
        }
        return instance;
    }

    /**
     * adType: "0" video, "1" interstitial, "3" splash, "4" native.
     */
    public ReportInfoBean generateReportInfoBean(String ourBlockId, String eventType, String sdkVersion, String platformName, String adType) {
        // Fields are stored as given, nulls included; AnalysisBuilder later encodes nulls as empty
        // values.
        ReportInfoBean bean = new ReportInfoBean();
        bean.blockId = ourBlockId;
        bean.eventType = eventType;
        bean.sdkVersion = sdkVersion;
        bean.platformName = platformName;
        bean.adType = adType;
        return bean;
    }
}
