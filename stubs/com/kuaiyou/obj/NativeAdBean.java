// Stand-in for the Adview (kuaiyou) ad SDK's com.kuaiyou.obj.NativeAdBean: one native ad's data.
package com.kuaiyou.obj;

public class NativeAdBean {
    private final String title;
    private final String desc;
    private final String iconUrl;
    private final String imageUrl;
    private final String adId;

    public NativeAdBean(String title, String desc, String iconUrl, String imageUrl, String adId) {
        this.title = title;
        this.desc = desc;
        this.iconUrl = iconUrl;
        this.imageUrl = imageUrl;
        this.adId = adId;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getAdId() {
        return adId;
    }
}
