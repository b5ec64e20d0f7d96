/*
 * Screen for customising the game background. It shows the saved image bg1.jpg from a 2048plus
 * folder on external storage, or a bundled default when that file is absent, and lets the user
 * pick and crop a new image to match the visible window. It also sets up three transparency
 * sliders and a bottom text line, all kept in the default shared preferences. The image path is
 * assigned in onResume and then reused by the picker and the result handler, and the bottom text
 * is written back in onStop.
 */
package com.spring.bird.game2048plus;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import java.io.File;

public class CustomBgActivity extends Activity {
	private String bgDirPath;
	private ImageView bgImageView;
	/**
	 * This file is both where the cropper writes its output and where the shown image is loaded
	 * from. It is assigned in onResume, so chooseImage and onActivityResult depend on onResume
	 * having run first.
	 */
	private File bgFile;
	private static final int pickRequestCode = 1;
	private int displayWidth;
	private int displayHeight;
	private SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	public final void chooseImage() {

		// Measures the visible window frame so the requested crop ratio matches the area the
		// background fills. For example, a 1080x1794 frame asks the cropper for a 1080:1794
		// aspect.
		Rect rect = new Rect();
		Window window = getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rect);
		displayWidth = rect.width();
		displayHeight = rect.height();

		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", displayWidth);
		intent.putExtra("aspectY", displayHeight);
		intent.setType("image/*");
		// The cropper writes its JPEG straight to bgFile, so the result handler reads that file
		// instead of the returned intent.
		intent.putExtra("output", Uri.fromFile(bgFile));
		intent.putExtra("outputFormat", "JPEG");
		startActivityForResult(Intent.createChooser(intent, "先择图片"), pickRequestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case pickRequestCode:
			// Any result for this request code reloads the image from the file path. Neither
			// resultCode nor the returned intent is consulted.
			bgImageView.setImageDrawable(Drawable.createFromPath(bgFile.getAbsolutePath()));
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_bg_dialog);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefsEditor = prefs.edit();
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll_custom_bg);
		ll.setOnClickListener(new CustomBgClickListener(this));

		bgImageView = (ImageView) findViewById(R.id.bg_img_view);
		int width = this.getWindowManager().getDefaultDisplay().getWidth();
		int height = this.getWindowManager().getDefaultDisplay().getHeight() - 50;
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) bgImageView.getLayoutParams();
		// Multiplying before dividing keeps integer precision. For example, a 300 px layout height
		// with a 1080 width and a 1970 - 50 = 1920 height gives 300 * 1920 / 1080 = 533.
		layoutParams.height = layoutParams.height * height / width;
		bgImageView.setLayoutParams(layoutParams);

		bgDirPath = Environment.getExternalStorageDirectory() + "/2048plus/";

		File bgDir = new File(bgDirPath);
		// Creates the folder on first use so the cropper has somewhere to write bg1.jpg.
		if (!bgDir.exists()) {
			bgDir.mkdir();
		}

		SeekBar scoreBgSeekBar = (SeekBar) findViewById(R.id.score_seekbar);
		// Each slider starts at its stored transparency value, or 50 when none is saved. Its
		// listener is given this activity.
		scoreBgSeekBar.setProgress(prefs.getInt("scoreBgTP", 50));
		scoreBgSeekBar.setOnSeekBarChangeListener(new ScoreBgSeekListener(this));
		SeekBar btnBgSeekBar = (SeekBar) findViewById(R.id.btn_seekbar);
		btnBgSeekBar.setProgress(prefs.getInt("btnBgTP", 50));
		btnBgSeekBar.setOnSeekBarChangeListener(new BtnBgSeekListener(this));
		SeekBar gridBgSeekBar = (SeekBar) findViewById(R.id.grid_seekbar);
		gridBgSeekBar.setProgress(prefs.getInt("gridBgTP", 50));
		gridBgSeekBar.setOnSeekBarChangeListener(new GridBgSeekListener(this));
		
		String bottomText = prefs.getString("bottom_text", null);
		if(bottomText!=null)((EditText)findViewById(R.id.bottom_text_edt)).setText(bottomText);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilt on every resume so a freshly cropped image shows on return. Without the file,
		// the bundled bg drawable is used instead.
		bgFile = new File(bgDirPath + "bg1.jpg");
		if (bgFile.exists()) {
			bgImageView.setImageDrawable(Drawable.createFromPath(bgFile.getAbsolutePath()));
		} else {
			bgImageView.setImageResource(R.drawable.bg);
		}

	}

	@Override
	protected void onStop() {
		String bottomText = ((EditText)findViewById(R.id.bottom_text_edt)).getText().toString();
		if(bottomText!=null){
			// commit writes synchronously, so the text is stored before the activity stops.
			prefsEditor.putString("bottom_text", bottomText).commit();
		}
		super.onStop();
	}

}
