/*
 * Runs the 2048 rules on a Grid: newGame resets the board and best score, move slides and merges
 * tiles in one of four directions, and undo restores one saved step. Each move snapshots score,
 * state and tiles before changing anything, and commits the snapshot only if a tile actually
 * moved, so a blocked move keeps the older undo point. The integer state means 0 playing, positive
 * odd won, 2 continued after a win, and -1 lost. newGame must run before move, since it creates
 * grid and animator; animations are queued on the TileAnimator and the GameView is redrawn after
 * each change.
 */
package com.spring.bird.game2048plus;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public final class GameController {
	/**
	 * Number of tiles placed by spawnStartTiles at the start of each game.
	 */
	final int spawnCount = 2;

	public Grid grid = null;
	public TileAnimator animator;

	/** 游戏状态 */
	public int state = 0;
	public long score = 0;
	public long bestScore = 0;
	/**
	 * Board size is read from preferences in the constructor; numX also selects the key the best
	 * score is stored under.
	 */
	int numX = 6;
	int numY = 6;

	/** 当前是否可以撤销 */
	public boolean canUndo;
	/**
	 * Undo values, copied from savedScore and savedState when a move is committed.
	 */
	public long undoScore = 0;
	public int undoState = 0;

	/**
	 * Captured by saveSnapshot before each move; they become the undo values only if the board
	 * changes.
	 */
	private long savedScore = 0;
	private int savedState = 0;

	/**
	 * True once any tile ends a move on a different cell; only then is a tile spawned and the
	 * snapshot committed.
	 */
	public boolean moved = false;

	private Context context;
	private GameView view;

	public GameController(Context context, GameView view) {
		this.context = context;
		this.view = view;
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this.context);
		numX = sp.getInt("numX", 6);
		numY = sp.getInt("numY", 6);

		// The one sound is stored under key 1, which move plays; it plays only after
		// setSoundEnabled(true) and while not muted.
		soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		soundIds = new HashMap();
		soundIds.put(1, soundPool.load(view.getContext(), R.raw.sfx_wing, 1));
	}

	private void spawnStartTiles() {
		for (int i = 0; i < spawnCount; i++)
			spawnTile();
	}

	private void spawnTile() {
		if (!grid.hasAvailableCells())
			return;
		// Spawns a 2 with probability 0.9 and a 4 otherwise.
		int value = Math.random() < 0.9 ? 2 : 4;
		Tile tile = new Tile(grid.randomAvailableCell(), value);
		grid.insertTile(tile);

		animator.animate(tile.getX(), tile.getY(), -1,
				100000000L, 100000000L, null);
	}

	/**
	 * False only in state 2 or 3, after continueGame. While true, a merge reaching 2048 wins;
	 * otherwise the threshold becomes 1073741824, which is 2 to the 30th.
	 */
	public final boolean isCapped() {
		return state != 2 && state != 3;
	}

	/**
	 * @param vector
	 *            move direction
	 * @return the row traversal order for one direction.
	 */
	private List traversalOrder(Position vector) {
		// Rows are reversed for downward moves, so rows nearest the far edge move first and free
		// cells for the tiles behind them. With numY 6, moving down visits 5, 4, 3, 2, 1, 0.
		List traversalOrder = new ArrayList();

		for (int i = 0; i < numY; i++) {
			traversalOrder.add(i);
		}

		if (vector.getY() == 1) {
			Collections.reverse(traversalOrder);
		}

		return traversalOrder;
	}

	/**
	 * @param cell
	 *            starting cell
	 * @param vector
	 *            move direction
	 * @return the farthest free position in that direction and the cell just
	 *         beyond it
	 */
	private Position[] findSlideSpan(Position cell, Position vector) {
		// Example: a tile at (0,2) moving right, with (1,2) to (3,2) empty and (4,2) occupied,
		// gives {(3,2), (4,2)}. When the neighbour is already blocked, previous stays the start
		// cell.
		Position previous;

		// Progress towards the vector direction until an obstacle is found
		do {
			previous = cell;
			cell = new Position(previous.getX() + vector.getX(),
					previous.getY() + vector.getY());
		} while (grid.isWithinBounds(cell) && !grid.isCellOccupied(cell));

		return new Position[] { previous, cell };
	}

	/**
	 * 0: up 1: right 2: down 3: left
	 * 
	 * @param direction
	 *            0,1,2 or 3
	 * @return return the direction of (0,1) or (-1,0) ... The values are:
	 *         up(0,-1), right(1,0), down(0,1) and left(-1, 0).
	 */
	private static Position directionVector(int direction) {
		Position[] vectors = { new Position(0, -1), new Position(1, 0),
				new Position(0, 1), new Position(-1, 0) };
		// direction must be 0 to 3, or the array index throws.
		return vectors[direction];
	}

	/**
	 * @return true if any two adjacent tiles have the same value
	 */
	private boolean hasAdjacentEqual() {
		// Check for any matching adjacent tiles
		for (int x = 0; x < numX; x++) {
			for (int y = 0; y < numY; y++) {
				Tile current = this.grid.getCellContent(new Position(x, y));
				if (current != null) {
					for (int direction = 0; direction < 4; direction++) {
						Position vector = directionVector(direction);
						Position newPosition = new Position(
								vector.getX() + x, vector.getY() + y);
						Tile other = this.grid.getCellContent(newPosition);
						if (other != null && other.getValue() == current.getValue()) {
							// a match has been found
							return true;
						}
					}
				}
			}
		}
		// none found
		return false;
	}

	private void saveBestScore() {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
				.edit();
		// The key depends only on numX, e.g. "6_high score", so boards of equal width share one
		// best score.
		editor.putLong(numX + "_high score", bestScore);
		editor.commit();
	}

	private void clearMergedTiles() {
		// A tile with mergedFrom set cannot be merged into, so without this reset, tiles created
		// by merging could never merge in later moves.
		for (Tile[] list : grid.tiles) {
			for (Tile tile : list) {
				if (grid.isCellOccupied(tile)) {
					tile.setMergedFrom(null);
				}
			}
		}
	}

	private void commitSnapshot() {
		grid.saveTiles();
		canUndo = true;
		undoScore = savedScore;
		undoState = savedState;
	}

	private void saveSnapshot() {
		grid.prepareSaveTiles();
		savedScore = score;
		savedState = state;
	}

	private void  updateBestScore() {
		// Called on a win or a loss; the score is saved only when it reaches the stored best.
		animator.animate(-1, -1, 0, 500000000L, 200000000L, null);

		if (score >= bestScore) {
			bestScore = score;
			saveBestScore();
		}
	}

	public final boolean isWon() {
		return state > 0 && (state % 2 != 0);
	}

	public final boolean isLost() {
		return state == -1;
	}

	public final boolean isPlaying() {
		// Covers state 0 and the continued state 2.
		return !(isWon() || isLost());
	}

	public final void newGame() {
		if (grid == null) {
			grid = new Grid(numX, numY);
		} else {
			// Snapshot and commit before clearing, so undo right after a new game brings back the
			// previous board, score and state.
			saveSnapshot();
			commitSnapshot();
			grid.clearGrid();
		}
		animator = new TileAnimator(numX, numY);

		SharedPreferences.Editor editor;
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Moves a best score stored under the older unscoped key into the width-specific key and
		// removes the old key.
		long prevScore = sp.getLong("high score", -1);
		if (prevScore > 0) {
			editor = sp.edit();
			editor.putLong(numX + "_high score", prevScore);
			editor.remove("high score");
			editor.commit();
		}

		sp = PreferenceManager.getDefaultSharedPreferences(context);
		prevScore = sp.getLong(numX + "_high score", -1);
		long tempScore = sp.getLong(numX + "_high score temp", -1);
		if (tempScore > prevScore) {
			editor = sp.edit();
			editor.putLong(numX + "_high score", tempScore);
			editor.commit();
			prevScore = tempScore;
		}

		bestScore = prevScore;
		// The finishing game's score is saved as the best before score resets to 0.
		if (score >= bestScore) {
			bestScore = score;
			saveBestScore();
		}
		score = 0;
		state = 0;
		spawnStartTiles();

		this.view.needsRedraw = true;
		this.view.drawBoard();
		this.view.invalidate();
	}

	private SoundPool soundPool;
	private HashMap soundIds;
	// 音效是否开启
	private boolean soundEnabled = false;
	// 音效的静音模式
	private boolean soundMuted = false;

	public final void move(int direction) {
		// The sound plays before the isPlaying check, so it also plays after a win or loss. Volume
		// is the current music index over the maximum, e.g. 5 of 15 gives about 0.33.
		if (soundEnabled && !soundMuted) {
			AudioManager audioManager = (AudioManager) (view.getContext().getSystemService(Context.AUDIO_SERVICE));
			// 获取当前音量
			float currentVolumeIndex = audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			// 获取最大音量
			float maxVolumeIndex = audioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			float volume = currentVolumeIndex / maxVolumeIndex;
			soundPool.play((Integer) soundIds.get(1), volume, volume, 1, 0, 1f);

		}

		/* 恢复缩放(可能之前合并有缩放) */
		this.animator.clear();

		if (!isPlaying()) {
			return;
		}

		Position vector = directionVector(direction);
		List<Integer> traversalsX = new ArrayList<Integer>();
		for (int i = 0; i < numX; i++) {
			traversalsX.add(i);
		}
		// Columns are reversed for rightward moves for the same reason rows are in traversalOrder.
		if (vector.getX() == 1) {
			Collections.reverse(traversalsX);
		}

		saveSnapshot();

		List<Integer> traversalsY = traversalOrder(vector);
		this.moved = false;

		clearMergedTiles();

		for (int x : traversalsX) {
			for (int y : traversalsY) {
				Position cell = new Position(x, y);

				Tile tile = this.grid.getCellContent(cell);

				if (tile != null) {
					Position[] positions = findSlideSpan(cell, vector);
					Position farthest = positions[0];
					Position next = positions[1];

					Tile other = this.grid.getCellContent(next);

					// An equal tile made by a merge earlier in this move is skipped. For example,
					// the row 2,2,4 moved left gives 4,4 and not 8.
					if (other != null && other.getValue() == tile.getValue() && other.getMerged() == null) {
						Tile merged = new Tile(next, 2 * tile.getValue());
						merged.setMergedFrom(new Tile[] { tile, other });

						this.grid.insertTile(merged);
						this.grid.tiles[tile.getX()][tile.getY()] = null;

						tile.setPosition(next);

						/* 进行tile移动动画 */
						int[] anchor = { x, y };
						this.animator.animate(merged.getX(), merged.getY(),
								0, 100000000L, 0L, anchor);
						/* 进行tile增大动画 */
						this.animator.animate(merged.getX(),
								merged.getY(), 1,
								100000000L, 100000000L, null);

						/* Update the score */
						this.score += merged.getValue();
						this.bestScore = Math.max(this.score, this.bestScore);

						/*
						 * Reaching 2048 wins, unless the game was continued past it
						 */
						if (merged.getValue() >= (isCapped() ? 2048 : 1073741824)
								&& !this.isWon()) {
							// 0 becomes 1 at 2048, and 2 becomes 3 at the higher threshold; the
							// isWon check stops a second increment within the same move.
							this.state++;
							updateBestScore();
						}
					} else {
						// The farthest free cell may be the tile's own cell when its neighbour is
						// blocked.
						this.grid.tiles[tile.getX()][tile.getY()] = null;
						this.grid.tiles[farthest.getX()][farthest.getY()] = tile;
						tile.setPosition(farthest);

						int[] anchor = { x, y, 0 };
						this.animator.animate(farthest.getX(), farthest.getY(),
								0, 100000000L, 0L, anchor);
					}
					this.moved = moved || !(cell.getX() == tile.getX() && cell.getY() == tile.getY());
				}
			}
		}
		if (this.moved) {
			commitSnapshot();

			spawnTile();

			// The game is lost only if the board is full and no neighbours match, and never once
			// it is won.
			boolean movesAvailable = grid.hasAvailableCells() || hasAdjacentEqual();

			if (!movesAvailable && !this.isWon()) {
				this.state = -1;
				updateBestScore();
			}
		}

		this.view.drawBoard();
		this.view.invalidate();
	}

	public final void setSoundMuted(boolean soundMuted) {
		this.soundMuted = soundMuted;
	}

	public final void setSoundEnabled(boolean soundEnabled) {
		this.soundEnabled = soundEnabled;
	}

	public final void undo() {
		// Undo covers only one step; canUndo is set again only by the next committed move or by
		// newGame.
		if (this.canUndo) {
			/* Clear to avoid duplicated animating */
			this.canUndo = false;
			this.animator.clear();
			Grid grid = this.grid;
			/* Reload the last snapshot. */
			for (int x = 0; x < grid.undoTiles.length; x++) {
				for (int y = 0; y < grid.undoTiles[0].length; y++) {
					if (grid.undoTiles[x][y] == null) {
						grid.tiles[x][y] = null;
					} else {
						// Restored tiles are new objects carrying only their value, so no merge
						// links survive.
						grid.tiles[x][y] = new Tile(x, y, grid.undoTiles[x][y].getValue());
					}
				}
			}

			this.score = undoScore;
			this.state = undoState;
			this.view.needsRedraw = true;
			this.view.invalidate();
		}
	}

	public final void continueGame() {
		// State 2 counts as playing rather than won, and makes isCapped false, so the next win
		// needs a tile of at least 1073741824.
		this.state = 2;
		this.view.invalidate();
		this.view.needsRedraw = true;
	}
}
