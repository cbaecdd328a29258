package com.valretix.aggregationad.bean;

/**
 * One report event, as InterstitalAggregationSDK.generateReportInfoBean builds it.
 */
public class ReportInfoBean {
    public String blockId;
    public String eventType;
    public String sdkVersion;
    public String platformName;
    public String adType;
}
