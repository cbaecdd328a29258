package com.talvetro.ad.video.housead.bean;

/** One row of block_config_table: the config reply's data for an appkey. */
public class BlockConfig {
    public String appkey;
    public String configList;
}
