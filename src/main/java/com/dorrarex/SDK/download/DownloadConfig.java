package com.dorrarex.SDK.download;

/**
 * Settings of a download task, handed to its listener.
 */
public class DownloadConfig {
}
