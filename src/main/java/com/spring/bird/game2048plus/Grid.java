/*
 * Holds the live board and two snapshot buffers for undo. prepareSaveTiles copies the board into
 * preparedTiles, and saveTiles then swaps that buffer with undoTiles instead of copying. undoTiles
 * therefore keeps the last committed snapshot, and the other buffer is free for the next copy.
 * Snapshots hold new Tile objects carrying only coordinates and values, so later changes to the
 * live tiles leave them as they were.
 */
package com.spring.bird.game2048plus;

import java.util.ArrayList;
import java.util.List;

/**
 * The board's cells, indexed [x][y], and the copy of the board that undo restores.
 */
public final class Grid {
	public Tile[][] tiles;
	public Tile[][] undoTiles;
	/** The board before the current move; it becomes undoTiles only when the move changed it. */
	private Tile[][] preparedTiles;

	public Grid(int numX, int numY) {
		tiles = new Tile[numX][numY];
		undoTiles = new Tile[numX][numY];
		preparedTiles = new Tile[numX][numY];
	}

	private List<Position> availableCells() {
		List<Position> cells = new ArrayList<Position>();
		for (int x = 0; x < tiles.length; x++) {
			// tiles[0].length is the row count, so at least one column must exist.
			for (int y = 0; y < tiles[0].length; y++) {
				if (tiles[x][y] == null) {
					cells.add(new Position(x, y));
				}
			}
		}
		return cells;
	}

	public boolean hasAvailableCells() {
		return !availableCells().isEmpty();
	}

	/**
	 * @return a random empty cell, or null when the board is full
	 */
	public Position randomAvailableCell() {
		List<Position> cells = availableCells();
		if (cells.isEmpty()) {
			return null;
		}
		// Math.random() is below 1, so the index always falls within 0 to size - 1.
		return cells.get((int) (Math.random() * cells.size()));
	}

	public void insertTile(Tile tile) {
		// The tile's own coordinates choose the cell, and any tile already there is overwritten.
		tiles[tile.getX()][tile.getY()] = tile;
	}

	public boolean isWithinBounds(Position cell) {
		return cell.getX() >= 0 && cell.getX() < tiles.length
				&& cell.getY() >= 0 && cell.getY() < tiles[0].length;
	}

	/** False for a null cell as well as for an empty one. */
	public boolean isCellOccupied(Position cell) {
		return cell != null && getCellContent(cell) != null;
	}

	/** @return the tile in the cell, or null when the cell is empty or outside the board */
	public Tile getCellContent(Position cell) {
		// Checking bounds here lets callers probe a cell one step beyond an edge and get null
		// instead of an exception.
		if (cell != null && isWithinBounds(cell)) {
			return tiles[cell.getX()][cell.getY()];
		}
		return null;
	}

	/** Copies the board as it is before a move. */
	public void prepareSaveTiles() {
		for (int x = 0; x < tiles.length; x++) {
			for (int y = 0; y < tiles[0].length; y++) {
				Tile tile = tiles[x][y];
				// Fresh tiles with the cell's coordinates and value, so moving or merging the live
				// tiles later does not alter the snapshot.
				preparedTiles[x][y] = tile == null ? null : new Tile(x, y, tile.getValue());
			}
		}
	}

	/** The copy made by prepareSaveTiles becomes the board that undo restores. */
	public void saveTiles() {
		// Swaps instead of copying: the old undo buffer becomes the next preparation buffer, which
		// prepareSaveTiles overwrites cell by cell.
		Tile[][] saved = undoTiles;
		undoTiles = preparedTiles;
		preparedTiles = saved;
	}

	public void clearGrid() {
		for (Tile[] column : tiles) {
			// Empties the live board only; undoTiles is left as it was.
			java.util.Arrays.fill(column, null);
		}
	}
}
