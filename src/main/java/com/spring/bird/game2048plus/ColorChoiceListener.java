/*
 * Handles a pick in the colour chooser dialog for one button. It is built per button, so the
 * dialog's item index can be turned into a colour for that button.
 */
package com.spring.bird.game2048plus;

import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;

/**
 * A colour chosen in the colour chooser: saved as an int under the button's id name, the key that
 * CustomSkinActivity and GameView read, and shown as the button's background.
 */
final class ColorChoiceListener implements DialogInterface.OnClickListener {
    final CustomSkinActivity activity;
    final View button;

    ColorChoiceListener(CustomSkinActivity customSkinActivity, View button) {
        this.activity = customSkinActivity;
        this.button = button;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The item index i selects an entry of the skin_colors string array, so the dialog's items
        // must follow that array's order.
        int color = Color.parseColor(activity.getResources().getStringArray(R.array.skin_colors)[i]);
        // commit writes synchronously, so the colour is in the preferences before the button is
        // repainted or the screen is reopened.
        activity.prefsEditor.putInt(activity.getResources().getResourceEntryName(button.getId()), color).commit();
        button.setBackgroundColor(color);
    }
}
