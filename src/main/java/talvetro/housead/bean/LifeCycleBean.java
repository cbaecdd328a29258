/*
 * Plain row holder; ImageDownloadManager fills timeStamp with epoch milliseconds as text.
 */
package talvetro.housead.bean;

/**
 * life_cycle_table 的一行：图片文件名与最近使用时间
 */
public class LifeCycleBean {
    public String imageName;
    public String timeStamp;
}
