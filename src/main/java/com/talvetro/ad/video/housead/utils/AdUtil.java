package com.talvetro.ad.video.housead.utils;

public class AdUtil {

    /** The file name of a URL, e.g. "end.zip" for "http://host/a/end.zip". */
    public static String getFileAllNameByUrl(String url) {
        return url.substring(url.lastIndexOf("/") + 1);
    }

    /** The file name without its extension, e.g. "end". */
    public static String getFileNameByUrl(String url) {
        String name = getFileAllNameByUrl(url);
        int dot = name.lastIndexOf(".");
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** The extension, e.g. "zip"; "" when there is none. */
    public static String getFileFormat(String url) {
        String name = getFileAllNameByUrl(url);
        int dot = name.lastIndexOf(".");
        return dot > 0 ? name.substring(dot + 1) : "";
    }
}
