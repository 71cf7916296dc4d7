/*
 * Holds a media item's caption, URLs, title and pixel size; sourceId starts at -1.
 */
package com.velbevik.model;

public final class MediaInfo {
    public int sourceId;
    public String caption;
    public String url;
    public String thumbUrl;
    public String title;
    public int width;
    public int height;

    public MediaInfo() {
        super();
        this.sourceId = -1;
    }
}
