/*
 * Editor for a custom tile skin. For each tile value from 2 up to 2^30 it loads and saves a text
 * label, a text colour and a background colour in the default shared preferences, plus flags for a
 * custom background and the system font. Views are found by building resource names from the tile
 * value and resolving them with getIdentifier, so the layout must use ids such as
 * custom_skin_edit_2048. onCreate fills the views and attaches colour button listeners, and onStop
 * writes the labels and checkboxes back. onResume adds or removes a dimming overlay window to
 * follow the night_mode preference, and onStop removes that overlay.
 */
package com.spring.bird.game2048plus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * 设置-皮肤-自定义
 */
public class CustomSkinActivity extends Activity {
	private SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	private CheckBox customBgCheck;
	/**
	 * Dimming view placed over the screen in night mode. It is created once and reused on later
	 * resumes.
	 */
	TextView nightOverlay;
	private WindowManager windowManager;
	/**
	 * Night mode state last applied to this screen. onResume compares it with the preference so
	 * the overlay is added or removed only when the value changes.
	 */
	private boolean nightMode = false;
	private CheckBox systemFontCheck;
	/**
	 * 给颜色按钮绑定事件
	 */
	private void bindTextColorButtons(){
		// i runs over exponents, so digit covers each tile value 2, 4, ... up to 2^30 =
		// 1073741824, which still fits in an int. getIdentifier returns 0 for names not in the
		// resources, and the null check skips buttons that are not found.
		for (int i = 1; i <= 30; i++) {
			int digit = (int) Math.pow(2, i);
			String strResId = "custom_skin_tx_color_" + digit;
			int id = getResources().getIdentifier(strResId, "id", "com.spring.bird.game2048plus");
			Button b = (Button) findViewById(id);
			if(b!=null){
				try{
					b.setOnClickListener(new TextColorClickListener(this));
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}
	
	private void bindBgColorButtons(){
		for (int i = 1; i <= 30; i++) {
			int digit = (int) Math.pow(2, i);
			String strResId = "custom_skin_bg_color_" + digit;
			int id = getResources().getIdentifier(strResId, "id", "com.spring.bird.game2048plus");
			Button b = (Button) findViewById(id);
			if(b!=null){
				try{
					b.setOnClickListener(new BgColorClickListener(this));
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Shows the colour chooser for a colour button.
	 */
	final void chooseColor(View button) {
		// Lists the skin_colors array. The listener is given the pressed button so it can tell
		// which tile colour was chosen.
		new AlertDialog.Builder(this).setItems(R.array.skin_colors,
				new ColorChoiceListener(this, button)).show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefsEditor = prefs.edit();
		windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);

		setContentView(R.layout.custom_skin);
		systemFontCheck = (CheckBox)findViewById(R.id.system_font_chb);
		customBgCheck = (CheckBox)findViewById(R.id.custom_background_chb);
		ImageButton ib = (ImageButton)findViewById(R.id.btn_settings_bg);
		ib.setOnClickListener(new CustomSkinClickListener(this));
		
		final boolean useCustomSkinBg1 = prefs.getBoolean("UseCustomSkinBg1", false);
		customBgCheck.setChecked(useCustomSkinBg1);
		
		// Labels are keyed by exponent rather than tile value, with an empty default: tile 2048 (i
		// = 11) reads custom_skin1_11. A missing view throws, and the exception is caught so later
		// tiles still load.
		for (int i = 1; i <= 30; i++) {
			int digit = (int) Math.pow(2, i);
			String strResId = "custom_skin_edit_" + digit;
			int id = getResources().getIdentifier(strResId, "id", "com.spring.bird.game2048plus");
			EditText t = (EditText) findViewById(id);
			String text;
			try {
				text = prefs.getString("custom_skin" + 1 + "_" + i, "");
				t.setText(text);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		for (int i = 1; i <= 30; i++) {
			int digit = (int) Math.pow(2, i);
			String strResId = "custom_skin_tx_color_" + digit;
			int id = getResources().getIdentifier(strResId, "id", "com.spring.bird.game2048plus");
			Button b = (Button) findViewById(id);
			try {
				// Colours are keyed by tile value, such as custom_skin_tx_color_2048. A value of
				// -1 means no colour is saved, so the layout's own background stays.
				int color = prefs.getInt("custom_skin_tx_color_" + digit, -1);
				if(color!=-1)b.setBackgroundColor(color);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		//bind background of button to color
		for (int i = 1; i <= 30; i++) {
			int digit = (int) Math.pow(2, i);
			String strResId = "custom_skin_bg_color_" + digit;
			int id = getResources().getIdentifier(strResId, "id", "com.spring.bird.game2048plus");
			Button b = (Button) findViewById(id);
			try {
				int color = prefs.getInt("custom_skin_bg_color_" + digit, -1);
				if(color!=-1)b.setBackgroundColor(color);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		boolean useSystemFont = prefs.getBoolean("custom_skin_use_system_font",false);
		systemFontCheck.setChecked(useSystemFont);
		
		
		bindTextColorButtons();
		bindBgColorButtons();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The preference is read on each resume rather than cached, so a change made while this
		// screen was stopped takes effect here.
		final boolean bNightMode = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("night_mode", false);
		System.out.println("dev debug isNight=" + bNightMode + "mbNightMode=" + nightMode);
		if (bNightMode != nightMode) {
			nightMode = bNightMode;
			if (nightMode) {
				if(nightOverlay==null){
					nightOverlay = new TextView(this);
					// An alpha of 0x66 (102 of 255) gives a black layer about 40% opaque.
					nightOverlay.setBackgroundColor(0x66000000);
				}
				// Full-screen overlay that takes neither focus nor touches, so input passes
				// through to the activity underneath.
				WindowManager.LayoutParams param 
					= new WindowManager.LayoutParams(
						WindowManager.LayoutParams.FILL_PARENT, 
						WindowManager.LayoutParams.FILL_PARENT, 
						WindowManager.LayoutParams.TYPE_APPLICATION, 
						WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | 
						WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, 
						PixelFormat.TRANSLUCENT);
				param.gravity = Gravity.BOTTOM;
				param.y = 10;
				try {
					// Window manager failures are caught and printed so the resume continues.
					windowManager.addView(nightOverlay, param);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				if(nightOverlay!=null){
					try {
						windowManager.removeView(nightOverlay);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
		
	}
	@Override
	protected void onStop() {
		// Saved on stop under the same keys that onCreate reads.
		prefsEditor.putBoolean("UseCustomSkinBg1", customBgCheck.isChecked()).commit();
				
		SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(this).edit();
		for (int i = 1; i <= 30; i++) {
			int digit = (int) Math.pow(2, i);
			String strResId = "custom_skin_edit_" + digit;
			int id = getResources().getIdentifier(strResId, "id", "com.spring.bird.game2048plus");
			EditText t = (EditText) findViewById(id);
			String text;
			try {
				text = t.getText().toString();
				// Uses the same exponent-based key as onCreate, for example custom_skin1_11 for
				// tile 2048. Each put is committed on its own.
				ed.putString("custom_skin" + 1 + "_" + i, text).commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		ed.putBoolean("custom_skin_use_system_font", systemFontCheck.isChecked()).commit();
		// Removing the overlay and resetting nightMode makes the next onResume see a change and
		// add the overlay again if night_mode is still on.
		if (nightMode) {
			try {
				windowManager.removeView(nightOverlay);
				nightMode = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onStop();
	}

}
