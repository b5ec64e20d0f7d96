/*
 * Forwards a click on a tile's background colour button to CustomSkinActivity.chooseColor. It
 * passes the clicked view, so the chosen colour is saved under that button's id.
 */
package com.spring.bird.game2048plus;

import android.view.View;

/**
 * Opens the colour chooser for a tile's background colour button.
 */
final class BgColorClickListener implements View.OnClickListener {
    final CustomSkinActivity activity;

    BgColorClickListener(CustomSkinActivity customSkinActivity) {
        this.activity = customSkinActivity;
    }

    @Override
    public final void onClick(View view) {
        activity.chooseColor(view);
    }
}
