/*
 * Plain holder that NotificationControl reads for the title, the large icon, the notification tag
 * and the install intent extras.
 */
package talvetro.housead.bean;

/**
 * 下载通知栏所需信息
 */
public class NotificationBean {
    public String productId;
    public String adId;
    public String originalityId;
    public String adUnitId;
    public String iconUrl;
    public String productName;
    public String packagePath;
    public String packageName;
    public String requestId;
}
