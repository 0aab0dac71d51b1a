package app.model;

import app.guide.GuideDownloader;

/**
 * Settings of the permission guide: where its downloaded guides are cached and fetched from,
 * whether the auto-start row is left out, and who hears about the download.
 */
public class PermissionConfig {
    /** Cache folder; empty means the app's cache directory. */
    public String cacheDir = "";
    /** Where guides are downloaded from; empty keeps the downloader's own address. */
    public String guideUrl = "";
    /** When set, the auto-start row is not offered. */
    public boolean autoStartEnabled;
    public GuideDownloader.DownloadCallback callback;
    /** The app's name and icon, shown in the guides. */
    public String label;
    public int icon;
}
