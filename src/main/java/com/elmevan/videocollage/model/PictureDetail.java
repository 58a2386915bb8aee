package com.elmevan.videocollage.model;

/**
 * One video: its file path and its duration in milliseconds.
 */
public class PictureDetail {

    private String path;
    private int time;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }
}
