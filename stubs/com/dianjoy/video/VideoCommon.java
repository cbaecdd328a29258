// Stand-in for com.dianjoy.video.VideoCommon of the Dianjoy (Dianview) SDK 1.3.0: the server's answer
// to init.
package com.dianjoy.video;

public class VideoCommon {

    private final String mOrgResponse;

    public VideoCommon(String orgResponse) {
        mOrgResponse = orgResponse;
    }

    public String getOrgResponse() {
        return mOrgResponse;
    }
}
