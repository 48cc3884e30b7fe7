package com.pribelix.android.interstitial;

/**
 * One interstitial as the server sends it and the local database keeps it. The expiry is in
 * milliseconds since the epoch.
 */
public class Interstitial {
    private final int notifId;
    private final String placement;
    private final String contentHtml;
    private final String phash;
    private final int max_Shows;
    private final int readStatus;
    private final long expiry;

    public Interstitial(int notifId, String placement, String contentHtml, String phash, int maxShows, int readStatus, long expiry) {
        this.notifId = notifId;
        this.placement = placement;
        this.contentHtml = contentHtml;
        this.phash = phash;
        this.max_Shows = maxShows;
        this.readStatus = readStatus;
        this.expiry = expiry;
    }

    public int getNotifId() { return notifId; }
    public String getPlacement() { return placement; }
    public String getContentHtml() { return contentHtml; }
    public String getPhash() { return phash; }
    public int getMax_Shows() { return max_Shows; }
    /** 1 when read, 0 when not. */
    public int isReadStatus() { return readStatus; }
    public long getExpiry() { return expiry; }
}
