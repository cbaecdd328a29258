/*
 * Pairs a video name with a timestamp kept as a string.
 */
package com.talvetro.ad.video.housead.bean;

public class LifeCycleBean {
    public String videoName;
    public String timeStamp;
}
