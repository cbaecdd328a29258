/*
 * Holds one ad's configuration as strings plus report URL lists. border defaults to an empty
 * string, and every other field stays null unless the JSON supplies it.
 */
package talvetro.housead.bean;

import java.util.List;

/**
 * 一条广告配置，由 Gson 按配置 JSON 的 list 数组填充（字段名即 JSON 键）
 */
public class AdConfigBean {
    public String productId;
    public String requestId;
    public String adUnitId;
    public String adId;
    public String originalityId;
    public String targetUrl;
    public String adType;
    public String jumpType;
    public String imgUrl;
    public String closeButtonDelayShow;
    public String closeButtonDelayShowTimes;
    public String packageName;
    public String adName;
    public String border = "";
    public String iconUrl;
    public String deepLink;
    public List<String> reportDataShowUrl;
    public List<String> reportDataClickUrl;
}
