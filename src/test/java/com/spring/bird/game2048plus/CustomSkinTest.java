/*
 * Robolectric tests of the custom skin screen, opened from Settings of a running game. Each change
 * is made on the screen and checked again on a newly built instance after the old one stops. It is
 * then checked on the board after the game screen is shown again. The tests thus cover both saving
 * to preferences and GameView reading the same keys.
 */
package com.spring.bird.game2048plus;

import static com.spring.bird.game2048plus.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** The custom skin screen's jobs, each from the Custom skin entry of Settings. */
@RunWith(RobolectricTestRunner.class)
public class CustomSkinTest {
    private final ActivityController<MainActivity> game = startGame();
    private final GameController c = game.get().controller;
    private final ActivityController<CustomSkinActivity> skin = skin(game.get());

    private static TextView view(ActivityController<CustomSkinActivity> skin, String name) {
        CustomSkinActivity activity = skin.get();
        // Views are looked up by resource id name, the same names the colour keys are built from.
        return (TextView) activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    private static ActivityController<CustomSkinActivity> reopen(ActivityController<CustomSkinActivity> skin) {
        // Stopping first lets the screen save before the new instance is set up.
        skin.pause().stop();
        return Robolectric.buildActivity(CustomSkinActivity.class).setup();
    }

    @Test
    public void tileTextsAreKeptAndShownOnTheirTiles() {
        // The edit named for tile 2 must end up under custom_skin1_1, since GameView reads texts
        // by exponent.
        view(skin, "custom_skin_edit_2").setText("A");
        view(skin, "custom_skin_edit_8").setText("C");
        ActivityController<CustomSkinActivity> again = reopen(skin);
        assertEquals("A", view(again, "custom_skin_edit_2").getText().toString());
        assertEquals("C", view(again, "custom_skin_edit_8").getText().toString());
        board(c, new int[] { 2, 4, 8 });
        reshow(game);
        // Tiles 2, 4 and 8 are drawn after the score texts; 4 has no text, so it shows its number.
        assertTrue(drawnText(game.get().view).endsWith("|A|4|C|"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void chosenColoursAreKeptAndTheBoardDrawsTheTileInThem() {
        view(skin, "custom_skin_tx_color_2").performClick();
        // Items 0 and 6 index skin_colors; the ints asserted below are what those entries parse
        // to.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        view(skin, "custom_skin_bg_color_2").performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(6);
        // The keys are the buttons' id names, as ColorChoiceListener saves them.
        assertEquals(0xff000000, prefs().getInt("custom_skin_tx_color_2", -1));
        assertEquals(0xff3f51b5, prefs().getInt("custom_skin_bg_color_2", -1));
        ActivityController<CustomSkinActivity> again = reopen(skin);
        // The reopened screen paints each button in its saved colour.
        assertEquals(0xff000000, ((ColorDrawable) view(again, "custom_skin_tx_color_2").getBackground()).getColor());
        assertEquals(0xff3f51b5, ((ColorDrawable) view(again, "custom_skin_bg_color_2").getBackground()).getColor());
        board(c, new int[] { 2 });
        reshow(game);
        // The counts look for the chosen background over a large area and the text colour over a
        // few pixels.
        assertTrue(pixels(game.get().view, 0xffffffff, 0xff3f51b5) > 100);
        assertTrue(pixels(game.get().view, 0xffffffff, 0xff000000) > 3);
    }

    @Test
    public void theSystemFontBoxIsKeptAndTheBoardFollowsIt() {
        // Text event 0 is the first drawText of a frame, the SCORE label, which uses the same
        // typeface as the tiles.
        assertSame(Typeface.DEFAULT_BOLD, drawn(game.get().view).getDrawnTextEvent(0).paint.getTypeface());
        ((CheckBox) view(skin, "system_font_chb")).setChecked(true);
        assertTrue(((CheckBox) view(reopen(skin), "system_font_chb")).isChecked());
        reshow(game);
        // After reshow the view has reloaded the skin, so the label switches to the regular font.
        assertSame(Typeface.DEFAULT, drawn(game.get().view).getDrawnTextEvent(0).paint.getTypeface());
    }

    @Test
    public void theCustomBackgroundBoxIsKeptAndTheButtonOpensTheBackgroundScreen() {
        ((CheckBox) view(skin, "custom_background_chb")).setChecked(true);
        ActivityController<CustomSkinActivity> again = reopen(skin);
        // The box's state survives reopening, and the reopened screen's button still opens the
        // background screen.
        assertTrue(((CheckBox) view(again, "custom_background_chb")).isChecked());
        again.get().findViewById(R.id.btn_settings_bg).performClick();
        assertNotNull(next(again.get(), CustomBgActivity.class).get());
    }
}
