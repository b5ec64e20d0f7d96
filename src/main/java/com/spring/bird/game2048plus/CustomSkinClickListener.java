/*
 * Click handler that opens CustomBgActivity from the CustomSkinActivity it was built with, which
 * serves as the context of the explicit intent.
 */
package com.spring.bird.game2048plus;

import android.content.Intent;
import android.view.View;

final class CustomSkinClickListener implements View.OnClickListener {
    final CustomSkinActivity activity;

    CustomSkinClickListener(CustomSkinActivity customSkinActivity) {
        this.activity = customSkinActivity;
    }

    @Override
    public final void onClick(View view) {
        activity.startActivity(new Intent(activity, CustomBgActivity.class));
    }
}
