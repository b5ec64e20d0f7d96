/*
 * Positive-button handler for the restore confirmation dialog. It runs
 * SettingsActivity.performRestore, which checks the stored path, copies the backup and restarts
 * the app.
 */
package com.spring.bird.game2048plus;

import android.content.DialogInterface;

final class RestoreConfirmListener implements DialogInterface.OnClickListener {
    final SettingsActivity activity;

    RestoreConfirmListener(SettingsActivity settingsActivity) {
        this.activity = settingsActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        activity.performRestore();
    }
}
