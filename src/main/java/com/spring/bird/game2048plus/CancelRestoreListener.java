/*
 * Negative-button handler for the restore confirmation dialog. Cancelling closes the dialog, so
 * performRestore never runs for the chosen path.
 */
package com.spring.bird.game2048plus;

import android.content.DialogInterface;

final class CancelRestoreListener implements DialogInterface.OnClickListener {
    final SettingsActivity activity;

    CancelRestoreListener(SettingsActivity settingsActivity) {
        this.activity = settingsActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }
}
