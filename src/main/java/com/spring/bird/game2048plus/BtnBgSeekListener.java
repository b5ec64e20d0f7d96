/*
 * Stores the button background seek bar's value under "btnBgTP" through CustomBgActivity's shared
 * preferences editor. The value is saved only when the user releases the thumb; progress changes
 * while dragging are ignored.
 */
package com.spring.bird.game2048plus;

import android.widget.SeekBar;

final class BtnBgSeekListener implements SeekBar.OnSeekBarChangeListener {
    final CustomBgActivity activity;

    BtnBgSeekListener(CustomBgActivity customBgActivity) {
        this.activity = customBgActivity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int i, boolean b) {

    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        // commit writes at once, so each release is kept.
        activity.prefsEditor.putInt("btnBgTP", seekBar.getProgress()).commit();
    }
}
