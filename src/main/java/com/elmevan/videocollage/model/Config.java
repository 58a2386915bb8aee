package com.elmevan.videocollage.model;

import java.util.ArrayList;

/**
 * One entry of the layout config: the shapes offered for a clip count.
 */
public class Config {

    private String name;
    private int number;
    private String src;
    private ArrayList<Shape> shapes;

    public Config(String name, int number, String src, ArrayList<Shape> shapes) {
        this.name = name;
        this.number = number;
        this.src = src;
        this.shapes = shapes;
    }

    public ArrayList<Shape> getShapes() {
        return shapes;
    }
}
