/*
 * Wires the game screen together: it builds GameController with the GameView, gives the view its
 * controller and starts a game. The Menu button opens a PopupMenu whose four items toggle sound,
 * start a new game, undo and open settings. onResume reapplies everything the settings screens may
 * have changed: the ringer mute, the custom background and the button's transparency, the bottom
 * text and the night overlay. It also marks the view for a full redraw. onStop removes the night
 * overlay so that onResume can add it again.
 */
package com.spring.bird.game2048plus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;

/**
 * The game screen: the board, a Menu button with sound, new game, undo and settings, and the
 * background, bottom text and night mode that the settings screens choose.
 */
public class MainActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	GameView view;
	GameController controller;
	private PopupMenu popupMenu;
	private boolean soundEnabled = false;
	private Button menuButton;

	private WindowManager windowManager;
	private TextView nightOverlay;
	private boolean nightMode = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		setContentView(R.layout.main);
		view = (GameView) findViewById(R.id.game_view);
		controller = new GameController(this, view);
		// The view must have its controller before layout, since GameView's size, draw and touch
		// code all read it.
		view.controller = controller;
		controller.newGame();

		menuButton = (Button) findViewById(R.id.menu_btn);
		menuButton.setOnClickListener(this);
		popupMenu = new PopupMenu(this);
		// The item order here fixes the positions onItemClick handles: 0 sound, 1 new game, 2
		// undo, 3 settings.
		popupMenu.addItems(getResources().getStringArray(R.array.menu_items));
		popupMenu.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		popupMenu.showAt(v);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Dismissed first, so the popup is already closed when Settings opens.
		popupMenu.dismiss();
		if (position == 0) {
			soundEnabled = !soundEnabled;
			controller.setSoundEnabled(soundEnabled);
			// The item now offers the opposite action; once sound is on, item 0 reads Sound off.
			popupMenu.setItem(getString(soundEnabled ? R.string.sound_off : R.string.sound_on));
		} else if (position == 1) {
			controller.newGame();
		} else if (position == 2) {
			controller.undo();
		} else if (position == 3) {
			startActivity(new Intent(this, SettingsActivity.class));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Any ringer mode other than normal, such as silent or vibrate, mutes sound whatever the
		// menu toggle says.
		controller.setSoundMuted(audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The custom background is the image that CustomBgActivity's crop wrote.
		File bgFile = new File(Environment.getExternalStorageDirectory() + "/2048plus/bg1.jpg");
		// The image is used only when the box is on and the file exists; otherwise the plain
		// colour is set and GameView keeps its parts opaque.
		view.customBg = prefs.getBoolean("UseCustomSkinBg1", false) && bgFile.exists();
		View layout = findViewById(R.id.main_layout);
		int btnAlpha = 255;
		if (view.customBg) {
			layout.setBackgroundDrawable(Drawable.createFromPath(bgFile.getAbsolutePath()));
			// Example: btnBgTP 40 gives 255 * 60 / 100 = 153 for the Menu button's alpha.
			btnAlpha = 255 * (100 - prefs.getInt("btnBgTP", 50)) / 100;
		} else {
			layout.setBackgroundColor(0xfffaf8ef);
		}
		menuButton.setBackgroundColor(Color.argb(btnAlpha, 0x8f, 0x7a, 0x66));
		((TextView) findViewById(R.id.bottom_text)).setText(prefs.getString("bottom_text", ""));
		// loadSkin reads customBg, so the view must reload its skin after customBg is set here.
		view.needsRedraw = true;
		view.invalidate();

		// The same dimming layer as the settings screens lay over their windows.
		boolean bNightMode = prefs.getBoolean("night_mode", false);
		// Acts only on a change, so resuming with night mode still on does not add the overlay a
		// second time.
		if (bNightMode != nightMode) {
			nightMode = bNightMode;
			if (nightMode) {
				// The overlay view is created once and reused for every later add.
				if (nightOverlay == null) {
					nightOverlay = new TextView(this);
					nightOverlay.setBackgroundColor(0x66000000);
				}
				// Not focusable and not touchable, so the overlay dims the window while touches
				// pass through to the game.
				WindowManager.LayoutParams param = new WindowManager.LayoutParams(
						WindowManager.LayoutParams.MATCH_PARENT,
						WindowManager.LayoutParams.MATCH_PARENT,
						WindowManager.LayoutParams.TYPE_APPLICATION,
						WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
								| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
						PixelFormat.TRANSLUCENT);
				param.gravity = Gravity.BOTTOM;
				windowManager.addView(nightOverlay, param);
			} else {
				windowManager.removeView(nightOverlay);
			}
		}
	}

	@Override
	protected void onStop() {
		// Removing the overlay and clearing nightMode here lets the next onResume add it again if
		// the setting is still on.
		if (nightMode) {
			windowManager.removeView(nightOverlay);
			nightMode = false;
		}
		super.onStop();
	}
}
