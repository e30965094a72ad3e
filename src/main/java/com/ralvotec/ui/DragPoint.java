/*
 * Immutable pair of x and y coordinates used while dragging, both fixed at construction.
 */
package com.ralvotec.ui;

public final class DragPoint {
    private final double x;
    private final double y;

    public DragPoint(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
