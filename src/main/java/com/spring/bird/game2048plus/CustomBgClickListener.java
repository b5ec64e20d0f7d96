/*
 * Click handler that passes any click on its view to CustomBgActivity.chooseImage and ignores the
 * view argument.
 */
package com.spring.bird.game2048plus;

import android.view.View;

final class CustomBgClickListener implements View.OnClickListener {
    final CustomBgActivity activity;

    CustomBgClickListener(CustomBgActivity customBgActivity) {
        this.activity = customBgActivity;
    }

    @Override
    public final void onClick(View view) {
        activity.chooseImage();
    }
}
