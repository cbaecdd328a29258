package talvetro.housead.bean;

/**
 * block_config_table 的一行：appkey 与原始配置 JSON
 */
public class BlockConfigBean {
    public String appkey;
    public String configList;
}
