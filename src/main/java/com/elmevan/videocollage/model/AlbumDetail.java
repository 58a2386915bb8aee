package com.elmevan.videocollage.model;

/**
 * One album: the path of its cover video, its video count as text and its title.
 */
public class AlbumDetail {

    private String path;
    private String number;
    private String title;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
