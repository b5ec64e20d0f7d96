/*
 * Test helpers that drive the app's screens through Robolectric. startGame builds the main
 * activity, menu and click press entries by position, and next takes the intent the last screen
 * fired and builds the activity it names, so settings, skin and background each build on the one
 * before. The board helpers write and read a GameController's grid directly: the rows passed in
 * are indexed by y, while grid.tiles is indexed [x][y]. The touch and drawing helpers send a view
 * synthetic events or render it to a bitmap, and they need the view laid out, since they use its
 * width and height.
 */
package com.spring.bird.game2048plus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

/** Walks the app's screens the way a user does, and reads what they show. */
final class Screens {
    static SharedPreferences prefs() {
        // Reads the default preferences of the test application, the store the settings screen's
        // backup and restore act on.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static ActivityController<MainActivity> startGame() {
        // setup() takes the activity through create, start and resume, so its views exist when
        // this returns.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    static PopupWindow popup() {
        // Only the most recently shown popup is returned, so this is read right after the click
        // that opens it.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Opens the Menu popup and returns its list. */
    static ListView menu(MainActivity game) {
        game.findViewById(R.id.menu_btn).performClick();
        return (ListView) popup().getContentView().findViewById(R.id.listView);
    }

    static void menu(MainActivity game, int entry) {
        ListView list = menu(game);
        // The row view is built by getView with no recycled view, only so performItemClick has one
        // to pass on; the id given is just the position.
        list.performItemClick(list.getAdapter().getView(entry, null, list), entry, entry);
    }

    /** Starts the activity that from started last, checking its class. */
    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off the queue of started activities, so each
        // call sees a new one; if nothing was started it is null and the next line fails.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    static ActivityController<SettingsActivity> settings(MainActivity game) {
        // Entry 3 of the menu is the one that starts SettingsActivity, as next checks.
        menu(game, 3);
        return next(game, SettingsActivity.class);
    }

    /** Clicks the preference at that position of the settings list. */
    static void click(SettingsActivity settings, int position) {
        ListView list = settings.getListView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    static ActivityController<CustomSkinActivity> skin(MainActivity game) {
        SettingsActivity settings = settings(game).get();
        // Item 1 of the settings list starts CustomSkinActivity, while the settings screen stays
        // created underneath.
        click(settings, 1);
        return next(settings, CustomSkinActivity.class);
    }

    static ActivityController<CustomBgActivity> background(MainActivity game) {
        CustomSkinActivity skin = skin(game).get();
        skin.findViewById(R.id.btn_settings_bg).performClick();
        return next(skin, CustomBgActivity.class);
    }

    /** Leaves the screen and comes back to it. */
    static void reshow(ActivityController<?> screen) {
        // The calls follow the lifecycle order the controller needs, so whatever a screen does
        // when it comes back to the front runs again.
        screen.pause().stop().restart().start().resume();
    }

    /** Puts rows of tile values on the board, 0 for an empty cell. */
    static void board(GameController game, int[]... rows) {
        // The grid and the animator are both emptied first, so only the given tiles are on the
        // board and the animator holds nothing from before.
        game.grid.clearGrid();
        game.animator.clear();
        for (int y = 0; y < rows.length; y++) {
            for (int x = 0; x < rows[y].length; x++) {
                if (rows[y][x] != 0) {
                    // Tile takes (x, y): board(game, new int[] {2, 0}, new int[] {0, 4}) puts 2 at
                    // x 0, y 0 and 4 at x 1, y 1.
                    game.grid.insertTile(new Tile(x, y, rows[y][x]));
                }
            }
        }
    }

    static int value(GameController game, int x, int y) {
        Tile tile = game.grid.tiles[x][y];
        // An empty cell reads as 0, the same convention board uses.
        return tile == null ? 0 : tile.getValue();
    }

    static int tileCount(GameController game) {
        int count = 0;
        for (Tile[] column : game.grid.tiles) {
            for (Tile tile : column) {
                count += tile == null ? 0 : 1;
            }
        }
        return count;
    }

    static void touch(View view, float fromX, float fromY, float toX, float toY) {
        long now = SystemClock.uptimeMillis();
        // Both events share one down time, and the up event lands 100 ms later at the end point,
        // with no move events between them.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /** A swipe across the middle of the view: 0 up, 1 right, 2 down, 3 left. */
    static void swipe(View view, int direction) {
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        // dx and dy hold the unit step for each direction, and screen y grows downward, so up is
        // -1; for direction 1 the finger goes from the centre to 100 pixels right of it.
        int[] dx = { 0, 1, 0, -1 }, dy = { -1, 0, 1, 0 };
        touch(view, x, y, x + 100 * dx[direction], y + 100 * dy[direction]);
    }

    /** Draws the view in the default legacy graphics mode, which records what is drawn. */
    static ShadowLegacyCanvas drawn(View view) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        // The recorded draw calls live on the canvas's shadow, which Shadow.extract returns.
        return Shadow.extract(canvas);
    }

    /** The texts that the view draws, each followed by |. */
    static String drawnText(View view) {
        ShadowLegacyCanvas drawn = drawn(view);
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
            // Each text is followed by a bar, so drawing 2 and then 4 gives 2|4|, and a view that
            // draws no text gives an empty string.
            texts.append(drawn.getDrawnTextEvent(i).text).append('|');
        }
        return texts.toString();
    }

    /** Renders the view, in native graphics mode, and counts the pixels that are color under mask. */
    static int pixels(View view, int mask, int color) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                // Only the bits set in mask are compared: mask 0xFF000000 with color 0 counts the
                // pixels whose alpha is zero.
                count += (bitmap.getPixel(x, y) & mask) == color ? 1 : 0;
            }
        }
        return count;
    }
}
