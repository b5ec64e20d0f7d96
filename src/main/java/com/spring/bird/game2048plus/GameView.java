/*
 * Draws the board from GameController's grid and scores, and turns touches into moves.
 * onSizeChanged fixes the layout: the header, cell size, gap and board rectangle. onDraw reloads
 * the skin from preferences and repaints a cached background bitmap only when needsRedraw is set.
 * It then draws the scores, the tiles at their animated positions and the end-of-game message on
 * top. TileAnimator supplies per-cell animations timed from drawBoard, and onDraw keeps
 * invalidating until none is running. controller must be set before the view is laid out, since
 * onSizeChanged reads its numX and numY.
 */
package com.spring.bird.game2048plus;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * The board screen: the score and best score, the board with its empty cells, the tiles drawn
 * with the custom skin, and the win or game-over message. A swipe moves the tiles; a tap on the
 * win message continues the game.
 */
public class GameView extends View {
	/** Tile backgrounds by exponent: the empty cell, 2 to 2048, then every larger tile. */
	private static final int[] TILE_COLORS = { 0xffcdc1b4, 0xffeee4da, 0xffede0c8, 0xfff2b179,
			0xfff59563, 0xfff67c5f, 0xfff65e3b, 0xffedcf72, 0xffedcc61, 0xffedc850, 0xffedc53f,
			0xffedc22e, 0xff3c3a32 };

	/**
	 * Set by MainActivity right after construction; every layout, draw and touch reads it.
	 */
	GameController controller;
	/** Makes the next onDraw reload the skin and rebuild the cached background. */
	public boolean needsRedraw = true;
	/** Set by MainActivity while the custom background image shows behind this view. */
	boolean customBg = false;

	/**
	 * Slot i holds the skin for tile 2^i and is filled by loadSkin for i from 1 to 30.
	 */
	private final String[] skinTexts = new String[31];
	/**
	 * In both colour arrays, -1 means no custom colour, so drawTile falls back to its defaults.
	 */
	private final int[] skinTextColors = new int[31];
	private final int[] skinBgColors = new int[31];
	private Typeface typeface = Typeface.DEFAULT_BOLD;
	/**
	 * Alphas from 0 to 255 for the score boxes and the board; both stay 255 unless a custom
	 * background is on.
	 */
	private int scoreAlpha = 255;
	private int gridAlpha = 255;

	/**
	 * Cached drawing of the static parts at the view's size when built; onDraw rebuilds it when it
	 * is null or needsRedraw is set.
	 */
	private Bitmap background;
	/**
	 * Shared by every draw step, so each step sets the colour, alpha and text settings it relies
	 * on.
	 */
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF board = new RectF();
	private float cellSize;
	private float gap;
	private float headerHeight;
	/**
	 * The touch-down point, compared with the lift point to tell a swipe from a tap.
	 */
	private float downX;
	private float downY;

	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Starts the clock for the animations that the last move or new game queued. */
	public void drawBoard() {
		// Animation progress is measured from this call, so it must come after the move's
		// animations are queued.
		controller.animator.start();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The top sixth of the height holds the two score boxes.
		headerHeight = h / 6f;
		// Each cell is followed by a gap of a tenth of its size, and the board has one more gap.
		cellSize = Math.min(w / (controller.numX * 1.1f + 0.1f),
				(h - headerHeight) / (controller.numY * 1.1f + 0.1f));
		// Example: a view 660 wide with 6 columns and enough height gives cellSize 660 / 6.7 ≈
		// 98.5 and gap ≈ 9.85; 6 cells and 7 gaps then fill the width.
		gap = cellSize / 10;
		// Only differences of cellLeft are used, so the board.left left over from before board.set
		// does not affect the width.
		float width = cellLeft(controller.numX) - cellLeft(0) + 2 * gap;
		board.set((w - width) / 2, headerHeight,
				(w + width) / 2, headerHeight + cellTop(controller.numY) - cellTop(0) + 2 * gap);
		// Forces onDraw to rebuild the background bitmap at the new size.
		needsRedraw = true;
	}

	private float cellLeft(int x) {
		// Cell x starts after one leading gap and x steps of cell plus gap; for example, x = 2
		// starts at board.left + 3 gaps + 2 cells.
		return board.left + gap + x * (cellSize + gap);
	}

	private float cellTop(int y) {
		return board.top + gap + y * (cellSize + gap);
	}

	private RectF scoreBox(int i) {
		float half = getWidth() / 2f;
		// Box 0 (score) fills the left half of the header and box 1 (best) the right half, each
		// inset by one gap.
		return new RectF(i * half + gap, gap, (i + 1) * half - gap, headerHeight - gap);
	}

	private void loadSkin() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
		for (int i = 1; i <= 30; i++) {
			// Texts are keyed by exponent, colours by tile value, as CustomSkinActivity saves them.
			skinTexts[i] = prefs.getString("custom_skin1_" + i, "");
			// 1 << i turns exponent i into the tile value; for example, i = 3 reads
			// custom_skin_tx_color_8. The default -1 stays the marker for no custom colour.
			skinTextColors[i] = prefs.getInt("custom_skin_tx_color_" + (1 << i), -1);
			skinBgColors[i] = prefs.getInt("custom_skin_bg_color_" + (1 << i), -1);
		}
		// A checked box selects the regular system font; otherwise all text is bold.
		typeface = prefs.getBoolean("custom_skin_use_system_font", false)
				? Typeface.DEFAULT : Typeface.DEFAULT_BOLD;
		// Transparency in percent: 100 lets the background image show through entirely.
		scoreAlpha = customBg ? 255 * (100 - prefs.getInt("scoreBgTP", 50)) / 100 : 255;
		// Example: with a custom background and gridBgTP 70, gridAlpha is 255 * 30 / 100 = 76.
		// Without one, both stay opaque.
		gridAlpha = customBg ? 255 * (100 - prefs.getInt("gridBgTP", 50)) / 100 : 255;
	}

	/** Draws the parts that change only with the skin or the size: score boxes, board, cells. */
	private void buildBackground() {
		// Covers the whole view so onDraw can draw it at (0, 0).
		background = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(background);
		paint.setColor(0xffbbada0);
		// setAlpha comes after setColor, because setColor replaces the alpha with the colour's
		// own.
		paint.setAlpha(scoreAlpha);
		canvas.drawRoundRect(scoreBox(0), gap, gap, paint);
		canvas.drawRoundRect(scoreBox(1), gap, gap, paint);
		paint.setAlpha(gridAlpha);
		canvas.drawRoundRect(board, gap, gap, paint);
		paint.setColor(TILE_COLORS[0]);
		// Set again because the setColor just before reset the alpha to the colour's own.
		paint.setAlpha(gridAlpha);
		for (int x = 0; x < controller.numX; x++) {
			for (int y = 0; y < controller.numY; y++) {
				canvas.drawRoundRect(new RectF(cellLeft(x), cellTop(y), cellLeft(x) + cellSize,
						cellTop(y) + cellSize), gap, gap, paint);
			}
		}
	}

	/** Draws text centred on (x, y), shrunk to fit maxWidth. */
	private void drawText(Canvas canvas, String text, float x, float y, float size, float maxWidth) {
		paint.setTypeface(typeface);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(size);
		float width = paint.measureText(text);
		if (width > maxWidth) {
			// Scales the size by the overflow ratio; for example, text 200 wide at size 40 with
			// maxWidth 150 is drawn at size 30.
			paint.setTextSize(size * maxWidth / width);
		}
		// ascent is negative, so subtracting half of descent + ascent moves the baseline down
		// until the glyphs' vertical middle sits on y.
		canvas.drawText(text, x, y - (paint.descent() + paint.ascent()) / 2, paint);
	}

	private void drawTile(Canvas canvas, int value, float left, float top, float scale) {
		// value is a power of two, so its trailing zeros give its exponent; 8 gives 3.
		int exponent = Integer.numberOfTrailingZeros(value);
		// Shrinks or grows the tile about its centre; scale 0.5 insets each side by a quarter of
		// cellSize, and scale 1.2 pushes it outward.
		float inset = cellSize * (1 - scale) / 2;
		RectF rect = new RectF(left + inset, top + inset, left + cellSize - inset, top + cellSize - inset);
		int bgColor = skinBgColors[exponent];
		// Exponents past the palette, from 4096 up, all take its last colour.
		paint.setColor(bgColor != -1 ? bgColor : TILE_COLORS[Math.min(exponent, TILE_COLORS.length - 1)]);
		canvas.drawRoundRect(rect, gap, gap, paint);
		int textColor = skinTextColors[exponent];
		// Without a custom text colour, 2 and 4 (exponents 1 and 2) share one text colour and
		// every larger tile uses another.
		paint.setColor(textColor != -1 ? textColor : exponent <= 2 ? 0xff776e65 : 0xfff9f6f2);
		// An empty skin text, the default when nothing was saved, falls back to the number.
		String text = skinTexts[exponent].isEmpty() ? String.valueOf(value) : skinTexts[exponent];
		// The text height is half the tile, shrunk if needed to 90 percent of its width.
		drawText(canvas, text, rect.centerX(), rect.centerY(), rect.height() / 2, rect.width() * 0.9f);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Skin and background are rebuilt only on demand, so each frame redraws only the parts
		// that change.
		if (needsRedraw || background == null) {
			loadSkin();
			buildBackground();
			needsRedraw = false;
		}
		canvas.drawBitmap(background, 0, 0, null);
		// i = 0 draws the current score in the left box and i = 1 the best score in the right box.
		for (int i = 0; i < 2; i++) {
			RectF box = scoreBox(i);
			paint.setColor(0xffeee4da);
			drawText(canvas, getContext().getString(i == 0 ? R.string.score : R.string.best),
					box.centerX(), box.top + box.height() / 4, box.height() / 4, box.width());
			paint.setColor(0xffffffff);
			drawText(canvas, String.valueOf(i == 0 ? controller.score : controller.bestScore),
					box.centerX(), box.top + box.height() * 0.65f, box.height() / 3, box.width() * 0.9f);
		}

		// One timestamp per frame, so every tile and the message use the same animation time.
		long now = System.nanoTime();
		TileAnimator animator = controller.animator;
		for (int x = 0; x < controller.numX; x++) {
			for (int y = 0; y < controller.numY; y++) {
				// Only cells holding a tile are drawn; empty cells are already in the background
				// bitmap.
				Tile tile = controller.grid.tiles[x][y];
				if (tile != null) {
					drawAnimatedTile(canvas, tile, animator, now);
				}
			}
		}

		if (!controller.isPlaying()) {
			// The message fades in with the whole-board animation; with none left it is shown whole.
			float alpha = 1f;
			for (TileAnimator.Animation fade : animator.get(-1, -1)) {
				alpha = animator.progress(fade, now);
			}
			boolean won = controller.isWon();
			paint.setColor(won ? 0xffedc22e : 0xffeee4da);
			// The overlay reaches at most about half opacity, so the tiles stay visible beneath
			// it.
			paint.setAlpha((int) (alpha * 128));
			canvas.drawRoundRect(board, gap, gap, paint);
			paint.setColor(won ? 0xfff9f6f2 : 0xff776e65);
			paint.setAlpha((int) (alpha * 255));
			drawText(canvas, getContext().getString(won ? R.string.you_win : R.string.game_over),
					board.centerX(), board.centerY(), cellSize, board.width() * 0.9f);
			if (won) {
				drawText(canvas, getContext().getString(R.string.tap_to_continue),
						board.centerX(), board.centerY() + cellSize, cellSize / 3, board.width() * 0.9f);
			}
		}
		// Schedules another frame while any animation is unfinished; once all are done, the view
		// stops redrawing itself.
		if (animator.isRunning(now)) {
			invalidate();
		}
	}

	/** New tiles grow in, tiles slide from their old cell, merged tiles pop. */
	private void drawAnimatedTile(Canvas canvas, Tile tile, TileAnimator animator, long now) {
		int x = tile.getX(), y = tile.getY();
		float left = cellLeft(x), top = cellTop(y);
		// scale and slides are gathered from every animation queued for the cell before anything
		// is drawn.
		float scale = 1f;
		int slides = 0;
		for (TileAnimator.Animation animation : animator.get(x, y)) {
			float done = animator.progress(animation, now);
			if (animation.type == -1) {
				// Grow-in: the scale follows progress, so before its delay the tile has scale 0
				// and is not drawn.
				scale = done;
			} else if (animation.type == 1 && done > 0f) {
				// Pop: the sine peaks halfway, giving 1.2 at done 0.5, and returns to 1 at the
				// end.
				scale = 1f + 0.2f * (float) Math.sin(Math.PI * done);
			} else if (animation.type == 0 && done < 1f) {
				// Only slides still moving are counted; once every slide is done, the tile is
				// drawn in place.
				slides++;
			}
		}
		if (slides == 0) {
			if (scale > 0f) {
				drawTile(canvas, tile.getValue(), left, top, scale);
			}
			return;
		}
		// Until the slide ends, a merged tile is drawn as its two halves; a half that did not
		// move has no slide of its own.
		int value = tile.getMerged() == null ? tile.getValue() : tile.getValue() / 2;
		// One running slide on a merged tile means its other half already sits in this cell, so
		// that half is drawn in place first, under the moving one.
		if (tile.getMerged() != null && slides == 1) {
			drawTile(canvas, value, left, top, 1f);
		}
		for (TileAnimator.Animation animation : animator.get(x, y)) {
			float done = animator.progress(animation, now);
			if (animation.type == 0 && done < 1f) {
				// A slide's extras hold the source cell's column and row.
				float fromLeft = cellLeft(animation.extras[0]), fromTop = cellTop(animation.extras[1]);
				// Linear interpolation from the source cell; at done 0.25 the tile is a quarter of
				// the way to left, top.
				drawTile(canvas, value, fromLeft + (left - fromLeft) * done, fromTop + (top - fromTop) * done, 1f);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only down and up matter; moves in between are ignored, so a swipe is judged from its end
		// points.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			float dx = event.getX() - downX, dy = event.getY() - downY;
			// Travel beyond the system touch slop on either axis counts as a swipe, and the longer
			// axis picks the direction; anything shorter is a tap.
			if (Math.max(Math.abs(dx), Math.abs(dy)) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				// 0 up, 1 right, 2 down, 3 left
				controller.move(Math.abs(dx) > Math.abs(dy) ? (dx > 0 ? 1 : 3) : (dy > 0 ? 2 : 0));
			} else if (controller.isWon() && board.contains(event.getX(), event.getY())) {
				// A tap inside the board while the win message shows continues play; other taps do
				// nothing.
				controller.continueGame();
			}
		}
		// Consumes every event so the view keeps receiving the gesture through ACTION_UP.
		return true;
	}
}
