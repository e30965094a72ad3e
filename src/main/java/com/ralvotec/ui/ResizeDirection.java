/*
 * The eight edges and corners a window can be resized from, each given as a sign on each axis. The
 * queries only read those signs. NORTH_EAST is northern, horizontal and vertical but not western.
 * EAST is horizontal only, neither northern nor western.
 */
package com.ralvotec.ui;

public enum ResizeDirection {
    NORTH(0, -1),
    EAST(1, 0),
    SOUTH(0, 1),
    WEST(-1, 0),
    NORTH_EAST(1, -1),
    SOUTH_EAST(1, 1),
    SOUTH_WEST(-1, 1),
    NORTH_WEST(-1, -1);

    // -1 towards west/north, 1 towards east/south, 0 when the axis is not resized
    private final int horizontal;
    private final int vertical;

    ResizeDirection(int horizontal, int vertical) {
        this.horizontal = horizontal;
        this.vertical = vertical;
    }

    public boolean isNorthern() {
        return vertical < 0;
    }

    public boolean isWestern() {
        return horizontal < 0;
    }

    public boolean isHorizontal() {
        return horizontal != 0;
    }

    public boolean isVertical() {
        return vertical != 0;
    }
}
