/*
 * Forwards a click on a tile's text colour button to CustomSkinActivity.chooseColor with the
 * clicked view, whose id name becomes the preference key.
 */
package com.spring.bird.game2048plus;

import android.view.View;

/**
 * Opens the colour chooser for a tile's text colour button.
 */
final class TextColorClickListener implements View.OnClickListener {
    final CustomSkinActivity activity;

    TextColorClickListener(CustomSkinActivity customSkinActivity) {
        this.activity = customSkinActivity;
    }

    @Override
    public final void onClick(View view) {
        activity.chooseColor(view);
    }
}
