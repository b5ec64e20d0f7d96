/*
 * Robolectric tests of the game screen driven through real input: swipes and taps on GameView and
 * items of the Menu popup. Boards are set up through the Screens helpers. The tests cover the 6 by
 * 6 start, sliding and merging in all four directions, winning and continuing, losing, and undo.
 * They also cover a new game and its undo, the sound toggle against the ringer mode, and the
 * menu's entries.
 */
package com.spring.bird.game2048plus;

import static com.spring.bird.game2048plus.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.widget.Adapter;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;

/** The game screen's jobs, each from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
    private final ActivityController<MainActivity> screen = startGame();
    private final MainActivity game = screen.get();
    private final GameController c = game.controller;

    /**
     * Returns values[y][x], so the arrays compare row by row.
     */
    private int[][] values() {
        int[][] values = new int[6][6];
        for (int x = 0; x < 6; x++) {
            for (int y = 0; y < 6; y++) {
                values[y][x] = value(c, x, y);
            }
        }
        return values;
    }

    @Test
    public void startShowsASixBySixBoardWithTwoTilesAndTheSavedBest() {
        // Best scores are kept per board size, under a key starting with the side length.
        prefs().edit().putLong("6_high score", 500).commit();
        MainActivity game = startGame().get();
        assertEquals(6, game.controller.grid.tiles.length);
        assertEquals(6, game.controller.grid.tiles[0].length);
        assertEquals(2, tileCount(game.controller));
        // The first drawn texts are the two score boxes, each label followed by its value.
        assertTrue(drawnText(game.view).startsWith("SCORE|0|BEST|500|"));
    }

    @Test
    public void aSwipeSlidesAndMergesAndSpawnsOnlyAfterAChange() {
        // 4 and 8 cannot merge, and the swipe leaves them where they are, so no tile is added and
        // two remain.
        board(c, new int[] { 4, 8 });
        swipe(game.view, 3);
        assertEquals(2, tileCount(c));
        // 2, 2, 4 swiped left gives 4, 4 and not 8, since a merged tile does not merge again in
        // the same move. The score rises by 4, and one new tile makes three.
        board(c, new int[] { 2, 2, 4 });
        swipe(game.view, 3);
        assertEquals(4, value(c, 0, 0));
        assertEquals(4, value(c, 1, 0));
        assertEquals(3, tileCount(c));
        assertEquals(4, c.score);
    }

    @Test
    public void eachDirectionMergesTheTilesNearestItsWallFirst() {
        // Expected cells for each direction (0 up, 1 right, 2 down, 3 left): first the merged 4
        // against the wall, then the lone 2 beside it.
        int[][] ends = { { 0, 0, 0, 1 }, { 5, 0, 4, 0 }, { 0, 5, 0, 4 }, { 0, 0, 1, 0 } };
        for (int direction = 0; direction < 4; direction++) {
            int[][] rows = new int[6][6];
            for (int i = 0; i < 3; i++) {
                // Three 2s are placed away from the wall the swipe heads to, in column 0 for
                // vertical swipes and row 0 for horizontal ones.
                int at = direction == 1 || direction == 2 ? i : 5 - i;
                rows[direction % 2 == 0 ? at : 0][direction % 2 == 0 ? 0 : at] = 2;
            }
            board(c, rows);
            swipe(game.view, direction);
            int[] end = ends[direction];
            assertEquals(4, value(c, end[0], end[1]));
            assertEquals(2, value(c, end[2], end[3]));
        }
    }

    @Test
    public void reaching2048WinsATapContinuesAndTheNextWinNeeds2To30() {
        // 1024 + 1024 makes 2048, the first winning tile.
        board(c, new int[] { 1024, 1024 });
        swipe(game.view, 3);
        assertTrue(c.isWon());
        assertTrue(drawnText(game.view).contains("You win!"));
        float x = game.view.getWidth() / 2f, y = game.view.getHeight() / 2f;
        // A tap at the view's centre lies on the board, which continues the game.
        touch(game.view, x, y, x, y);
        assertTrue(c.isPlaying());
        board(c, new int[] { 1024, 1024 });
        swipe(game.view, 3);
        // After continuing, a second 2048 does not win again.
        assertEquals(2048, value(c, 0, 0));
        assertTrue(c.isPlaying());
        // Two 2^29 tiles make 2^30, the next winning value.
        board(c, new int[] { 1 << 29, 1 << 29 });
        swipe(game.view, 3);
        assertTrue(c.isWon());
    }

    /** Row 0 slides right into a board of tiles that cannot merge; with a pair left it goes on. */
    private void fillAndSlideRight(boolean leavePair) {
        int[][] rows = new int[6][];
        rows[0] = new int[] { 32, 64, 128, 256, 512, 0 };
        for (int y = 1; y < 6; y++) {
            rows[y] = new int[6];
            for (int x = 0; x < 6; x++) {
                // A checkerboard of 8 and 16 in rows 1 to 5 has no equal neighbours. With
                // leavePair, row 2 is shifted by one so it matches rows 1 and 3 vertically, and a
                // merge stays possible.
                rows[y][x] = (x + (leavePair && y == 2 ? 1 : y)) % 2 == 0 ? 8 : 16;
            }
        }
        board(c, rows);
        // Row 0 slides right into its empty end cell, and the new tile fills the freed cell,
        // leaving the board full.
        swipe(game.view, 1);
    }

    @Test
    public void theGameIsLostWhenNoMoveIsLeftAndTheBestScoreIsKept() {
        fillAndSlideRight(true);
        assertTrue(c.isPlaying());
        // Set just before the losing move, so the best score saved at game over can be checked.
        c.score = 100;
        fillAndSlideRight(false);
        assertTrue(c.isLost());
        assertEquals(100, prefs().getLong("6_high score", -1));
        assertTrue(drawnText(game.view).contains("Game over!"));
    }

    @Test
    public void undoRestoresTheBoardAndScoreBeforeTheLastMoveOnly() {
        board(c, new int[] { 2, 2 });
        swipe(game.view, 3);
        int[][] afterFirst = values();
        // A second move, so the test can show that undo goes back one move only.
        swipe(game.view, 1);
        menu(game, 2);
        assertArrayEquals(afterFirst, values());
        assertEquals(4, c.score);
        // A second undo changes nothing, because only the board before the last move is kept.
        menu(game, 2);
        assertArrayEquals(afterFirst, values());
    }

    @Test
    public void newGameClearsTheBoardKeepsTheBestAndCanBeUndone() {
        // A best score under the key without a size; the new game must move it to the per-size key
        // and remove the old one.
        prefs().edit().putLong("high score", 700).commit();
        board(c, new int[] { 2, 4 });
        c.score = 50;
        int[][] finished = values();
        menu(game, 1);
        assertEquals(2, tileCount(c));
        assertEquals(0, c.score);
        assertEquals(700, c.bestScore);
        assertEquals(700, prefs().getLong("6_high score", -1));
        assertFalse(prefs().contains("high score"));
        // Undo after a new game restores the finished board and its score.
        menu(game, 2);
        assertArrayEquals(finished, values());
        assertEquals(50, c.score);
    }

    @Test
    public void aMovePlaysTheSoundOnlyWhenItIsOnAndTheRingerIsNotSilent() throws Exception {
        // Reflection reaches the controller's private SoundPool to see which sounds played.
        java.lang.reflect.Field field = GameController.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        ShadowSoundPool sound = shadowOf((SoundPool) field.get(c));
        swipe(game.view, 1);
        // Sound starts off, so the first move is silent.
        assertFalse(sound.wasResourcePlayed(R.raw.sfx_wing));
        menu(game, 0);
        assertEquals("Sound off", menu(game).getAdapter().getItem(0));
        swipe(game.view, 1);
        assertTrue(sound.wasResourcePlayed(R.raw.sfx_wing));

        sound.clearPlayed();
        AudioManager audio = (AudioManager) game.getSystemService(Context.AUDIO_SERVICE);
        // A silent ringer mutes even with sound switched on; onResume reads the ringer mode, hence
        // the reshow.
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        reshow(screen);
        swipe(game.view, 1);
        assertFalse(sound.wasResourcePlayed(R.raw.sfx_wing));
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        reshow(screen);
        // Toggling again turns sound off, so a move with a normal ringer is silent too.
        menu(game, 0);
        assertEquals("Sound on", menu(game).getAdapter().getItem(0));
        swipe(game.view, 1);
        assertFalse(sound.wasResourcePlayed(R.raw.sfx_wing));
    }

    @Test
    public void theMenuListsItsEntriesAndSettingsOpensTheSettingsScreen() {
        Adapter entries = menu(game).getAdapter();
        PopupWindow popup = popup();
        assertTrue(popup.isShowing());
        assertEquals(4, entries.getCount());
        String[] labels = { "Sound on", "New game", "Undo", "Settings" };
        for (int i = 0; i < 4; i++) {
            assertEquals(labels[i], entries.getItem(i));
        }
        // After Settings opens, the popup is no longer showing, because onItemClick dismisses it
        // first.
        assertNotNull(settings(game).get());
        assertFalse(popup.isShowing());
    }
}
