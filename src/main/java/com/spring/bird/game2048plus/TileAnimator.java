/*
 * Keeps one list of animations per cell plus one for the whole board, all timed against a single
 * start time. Animations are queued with animate, and start() sets the clock. Each frame, GameView
 * reads a cell's list, turns each entry into a progress from 0 to 1, and keeps redrawing while
 * isRunning finds an unfinished entry. Entries stay queued after finishing until clear() empties
 * every list.
 */
package com.spring.bird.game2048plus;

import java.util.ArrayList;

/**
 * Animations queued by a move, per cell: type -1 a new tile growing in, 0 a slide from the anchor
 * cell in extras, 1 a merged tile's pop. The cell (-1, -1) holds the whole-board animation, the
 * fade-in of the win or game-over message. Times are in nanoseconds from start().
 */
public final class TileAnimator {
	static final class Animation {
		final int type;
		final long duration;
		final long delay;
		/**
		 * The meaning depends on type; for a slide, extras[0] and extras[1] are the source column
		 * and row.
		 */
		final int[] extras;

		Animation(int type, long duration, long delay, int[] extras) {
			this.type = type;
			this.duration = duration;
			this.delay = delay;
			this.extras = extras;
		}
	}

	/**
	 * Indexed [x][y] like Grid.tiles and sized once, so the board dimensions must match the
	 * grid's.
	 */
	private final ArrayList<Animation>[][] cells;
	private final ArrayList<Animation> board = new ArrayList<Animation>();
	private long startTime = 0;

	@SuppressWarnings("unchecked")
	public TileAnimator(int numX, int numY) {
		cells = new ArrayList[numX][numY];
		for (int x = 0; x < numX; x++) {
			for (int y = 0; y < numY; y++) {
				cells[x][y] = new ArrayList<Animation>();
			}
		}
	}

	private ArrayList<Animation> at(int x, int y) {
		// (-1, -1) selects the board list; any other pair must lie inside the board, or the array
		// access throws.
		return x == -1 && y == -1 ? board : cells[x][y];
	}

	public void animate(int x, int y, int type, long duration, long delay, int[] extras) {
		at(x, y).add(new Animation(type, duration, delay, extras));
	}

	public void clear() {
		board.clear();
		for (ArrayList<Animation>[] column : cells) {
			for (ArrayList<Animation> list : column) {
				list.clear();
			}
		}
	}

	/** Starts the clock for the animations queued so far. */
	public void start() {
		startTime = System.nanoTime();
	}

	/** @return the animations queued for the cell, in the order they were queued */
	ArrayList<Animation> get(int x, int y) {
		return at(x, y);
	}

	/** @return how far the animation is at time now, from 0 (not begun) to 1 (done) */
	float progress(Animation animation, long now) {
		// Example: with duration 100 ms and delay 50 ms, 100 ms after start gives (100 - 50) / 100
		// = 0.5. Before the delay the value is negative and clamps to 0.
		float done = (float) (now - startTime - animation.delay) / animation.duration;
		return Math.max(0f, Math.min(1f, done));
	}

	private boolean isRunning(ArrayList<Animation> list, long now) {
		for (Animation animation : list) {
			if (progress(animation, now) < 1f) {
				return true;
			}
		}
		return false;
	}

	/** @return true while any queued animation is not done */
	boolean isRunning(long now) {
		// Checks the board list first; the || skips the remaining per-list work once a running
		// animation is found.
		boolean running = isRunning(board, now);
		for (ArrayList<Animation>[] column : cells) {
			for (ArrayList<Animation> list : column) {
				running = running || isRunning(list, now);
			}
		}
		return running;
	}
}
