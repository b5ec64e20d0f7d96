/*
 * Stores the grid background seek bar's value under "gridBgTP" through CustomBgActivity's shared
 * preferences editor. The value is saved only when the thumb is released; progress changes while
 * dragging are ignored.
 */
package com.spring.bird.game2048plus;

import android.widget.SeekBar;

final class GridBgSeekListener implements SeekBar.OnSeekBarChangeListener {
    final CustomBgActivity activity;

    GridBgSeekListener(CustomBgActivity customBgActivity) {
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
        activity.prefsEditor.putInt("gridBgTP", seekBar.getProgress()).commit();
    }
}
