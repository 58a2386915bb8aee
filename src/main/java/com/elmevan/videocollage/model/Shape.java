/*
 * Plain model that pairs a path string with a list of UnitBeta entries. The no-argument
 * constructor leaves both fields null until the setters fill them.
 */
package com.elmevan.videocollage.model;

import java.util.ArrayList;

public class Shape {

    private String path;
    private ArrayList<UnitBeta> units;

    public Shape(String path, ArrayList<UnitBeta> units) {
        this.path = path;
        this.units = units;
    }

    public Shape() {
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public ArrayList<UnitBeta> getUnits() {
        return units;
    }

    public void setUnits(ArrayList<UnitBeta> units) {
        this.units = units;
    }
}
