package com.spring.bird.game2048plus;

/**
 * A tile on the board with its value.
 */
public final class Tile extends Position {
    // Current value of a tile
    private int value;
    /**
     * Holds the two source tiles when this tile was made by a merge in the current move, and null
     * otherwise. A non-null value blocks a second merge.
     */
    private Tile[] merged = null;

    public Tile(int x, int y, int value) {
        super(x, y);
        this.value = value;
    }

    /**
     * Creates a tile at the given position.
     *
     * @param position position of this tile
     * @param value    value of this tile
     */
    public Tile(Position position, int value) {
        super(position.getX(), position.getY());
        this.value = value;
    }

    public final int getValue() {
        return value;
    }

    /**
     * Only this tile's coordinates change; the grid array must be updated separately.
     */
    public final void setPosition(Position position) {
        setX(position.getX());
        setY(position.getY());
    }

    public final void setMergedFrom(Tile[] merged) {
        this.merged = merged;
    }

    public final Tile[] getMerged() {
        return this.merged;
    }
}
