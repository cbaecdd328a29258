package com.dorrarex.SDK.download;

import java.io.File;

/**
 * A file to fetch: its URL, where it goes and the MD5 it must have (none: unchecked).
 */
public class DownloadRequest {

    private final String url;
    private final File file;
    private final String md5;

    public DownloadRequest(String url, File file, String md5) {
        this.url = url;
        this.file = file;
        this.md5 = md5;
    }

    public String getUrl() {
        return url;
    }

    public File getFile() {
        return file;
    }

    public String getMd5() {
        return md5;
    }
}
