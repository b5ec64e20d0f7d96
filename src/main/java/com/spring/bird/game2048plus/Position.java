/*
 * A mutable pair of board coordinates that Grid uses for empty cells and lookups. The accessors
 * are final, so subclasses cannot change how x and y are read or written.
 */
package com.spring.bird.game2048plus;

/**
 * A cell's coordinates on the board: x is the column, y the row.
 */
public class Position {
    private int x;
    private int y;

    public Position(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final int getX() {
        return x;
    }

    public final int getY() {
        return y;
    }

    public final void setX(int x) {
        this.x = x;
    }

    public final void setY(int y) {
        this.y = y;
    }
}
