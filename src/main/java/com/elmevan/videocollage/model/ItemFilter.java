package com.elmevan.videocollage.model;

/**
 * A camera filter: the raw resource id of its tone curve (0 for none) and its name.
 */
public class ItemFilter {

    private int image;
    private String name;

    public ItemFilter(int image, String name) {
        this.image = image;
        this.name = name;
    }

    public int getImage() {
        return image;
    }

    public String getName() {
        return name;
    }
}
