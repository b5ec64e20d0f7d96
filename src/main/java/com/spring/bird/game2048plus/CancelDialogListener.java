/*
 * Button handler for SettingsActivity's message dialog. Pressing the button cancels and closes the
 * dialog and touches no activity state.
 */
package com.spring.bird.game2048plus;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {
    final SettingsActivity activity;

    CancelDialogListener(SettingsActivity settingsActivity) {
        this.activity = settingsActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }
}
