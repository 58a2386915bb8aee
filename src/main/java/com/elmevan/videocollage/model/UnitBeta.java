package com.elmevan.videocollage.model;

/**
 * One cell of a shape. x, y, width and height are fractions of the square's side; size is the
 * border already inside the cell, and the four flags tell which sides the border slider moves.
 */
public class UnitBeta {

    private float size;
    private boolean left;
    private boolean top;
    private boolean right;
    private boolean bottom;
    private float x;
    private float y;
    private float width;
    private float height;

    public UnitBeta(float size, boolean left, boolean top, boolean right, boolean bottom,
                    float x, float y, float width, float height) {
        this.size = size;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public float getSize() {
        return size;
    }

    public boolean isLeft() {
        return left;
    }

    public boolean isTop() {
        return top;
    }

    public boolean isRight() {
        return right;
    }

    public boolean isBottom() {
        return bottom;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
