package com.elmevan.videocollage.model;

/**
 * A folder of background images in the assets: its thumbnail, its label and the folder's path.
 */
public class Preview {

    private String thumb;
    private String name;
    private String url;

    public Preview(String thumb, String name, String url) {
        this.thumb = thumb;
        this.name = name;
        this.url = url;
    }

    public String getThumb() {
        return thumb;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
