/*
 * Robolectric tests of the custom background screen, each opened from a running game through the
 * Screens helpers. They check that tapping the preview starts a crop picker whose output is the
 * background file, and that the preview shows the image after the result. They check that the
 * three transparency bars start at their saved values and save on release, and that the bottom
 * text survives reopening and reaches the game screen. They also check that the game screen uses
 * the image and its transparencies only while the box is on.
 */
package com.spring.bird.game2048plus;

import static com.spring.bird.game2048plus.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The custom background screen's jobs, each from the background button of the custom skin screen. */
@RunWith(RobolectricTestRunner.class)
public class CustomBgTest {
    /**
     * Each test gets a freshly started game, since the background screen is opened from it.
     */
    private final ActivityController<MainActivity> game = startGame();
    /**
     * The same path MainActivity checks for the custom background image.
     */
    private final File image = new File(Environment.getExternalStorageDirectory(), "2048plus/bg1.jpg");

    /** What a picker does: writes the cropped image where the output extra points. */
    private void writeImage() throws Exception {
        // A 7 by 5 image, so a width of 7 later proves the preview shows this file and not the
        // default drawable.
        ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "jpg", image);
    }

    @Test
    public void aClickOnThePreviewPicksAnImageThatThePreviewThenShows() throws Exception {
        CustomBgActivity bg = background(game.get()).get();
        ImageView preview = (ImageView) bg.findViewById(R.id.bg_img_view);
        // Before a pick, the preview shows the bundled bg drawable.
        assertEquals(R.drawable.bg, shadowOf(preview.getDrawable()).getCreatedFromResId());
        bg.findViewById(R.id.ll_custom_bg).performClick();
        Intent chooser = shadowOf(bg).getNextStartedActivity();
        // The started intent is a chooser, and the actual pick request rides inside it as
        // EXTRA_INTENT.
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("true", pick.getStringExtra("crop"));
        assertEquals(Uri.fromFile(image), pick.getParcelableExtra("output"));
        // The file is written before the result arrives, as a picker would, because the preview
        // can only show it from the output path.
        writeImage();
        // The result carries null data, so the screen must rely on the output file and not on
        // returned data.
        shadowOf(bg).receiveResult(chooser, Activity.RESULT_OK, null);
        assertEquals(7, ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void eachSeekBarStartsAtItsSavedValueAndSavesOnRelease() {
        prefs().edit().putInt("btnBgTP", 20).commit();
        CustomBgActivity bg = background(game.get()).get();
        int[] ids = { R.id.score_seekbar, R.id.btn_seekbar, R.id.grid_seekbar };
        String[] keys = { "scoreBgTP", "btnBgTP", "gridBgTP" };
        // Bars without a saved value start at 50, the same default GameView and MainActivity use.
        int[] saved = { 50, 20, 50 };
        for (int i = 0; i < 3; i++) {
            SeekBar bar = (SeekBar) bg.findViewById(ids[i]);
            assertEquals(saved[i], bar.getProgress());
            // A tap at 80 percent of the bar's width should set progress above 60, and the release
            // should store exactly that progress.
            float x = bar.getWidth() * 0.8f, y = bar.getHeight() / 2f;
            touch(bar, x, y, x, y);
            assertTrue(bar.getProgress() > 60);
            assertEquals(bar.getProgress(), prefs().getInt(keys[i], -1));
        }
    }

    @Test
    public void theBottomTextIsKeptAndShownOnTheGameScreen() {
        ActivityController<CustomBgActivity> bg = background(game.get());
        ((TextView) bg.get().findViewById(R.id.bottom_text_edt)).setText("Good luck");
        // Pausing and stopping lets the screen save the text before a new instance reads it.
        bg.pause().stop();
        CustomBgActivity again = Robolectric.buildActivity(CustomBgActivity.class).setup().get();
        assertEquals("Good luck", ((TextView) again.findViewById(R.id.bottom_text_edt)).getText().toString());
        // After reshow, MainActivity shows the text it reads from bottom_text in onResume.
        reshow(game);
        assertEquals("Good luck", ((TextView) game.get().findViewById(R.id.bottom_text)).getText().toString());
    }

    /**
     * Native graphics mode, so the drawn pixels and their alpha can be read back.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theGameScreenShowsTheImageThroughItsPartsOnlyWhileTheBoxIsOn() throws Exception {
        background(game.get());
        writeImage();
        // Transparencies of 20, 40 and 70 percent give alphas 204 for the score boxes, 153 for the
        // Menu button and 76 for the board, by 255 * (100 - p) / 100.
        prefs().edit().putBoolean("UseCustomSkinBg1", true).putInt("scoreBgTP", 20)
                .putInt("btnBgTP", 40).putInt("gridBgTP", 70).commit();
        reshow(game);
        MainActivity main = game.get();
        assertTrue(main.findViewById(R.id.main_layout).getBackground() instanceof BitmapDrawable);
        assertEquals(153, ((ColorDrawable) main.findViewById(R.id.menu_btn).getBackground()).getAlpha());
        // The two counts look for the score-box alpha 204 and the board alpha 76 in the view's
        // drawing.
        assertTrue(pixels(main.view, 0xff000000, 204 << 24) > 100);
        assertTrue(pixels(main.view, 0xff000000, 76 << 24) > 100);

        // With the box off, the image is ignored even though the file still exists.
        prefs().edit().putBoolean("UseCustomSkinBg1", false).commit();
        reshow(game);
        assertEquals(0xfffaf8ef, ((ColorDrawable) main.findViewById(R.id.main_layout).getBackground()).getColor());
        assertEquals(255, ((ColorDrawable) main.findViewById(R.id.menu_btn).getBackground()).getAlpha());
        // The parts are opaque again, so alpha 204 is no longer found.
        assertTrue(pixels(main.view, 0xff000000, 204 << 24) < 100);
    }
}
