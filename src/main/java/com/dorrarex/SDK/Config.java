package com.dorrarex.SDK;

/**
 * Switches of the log system: writing entries and keeping crashes for upload.
 */
public class Config {

    private static final Config instance = new Config();

    private boolean logEnabled = true;
    private boolean uploadEnabled = true;

    public static Config getInstance() {
        return instance;
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }

    public boolean isUploadEnabled() {
        return uploadEnabled;
    }
}
