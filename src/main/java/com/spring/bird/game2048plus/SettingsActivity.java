/*
 * Preference screen that handles clicks on four entries and changes to night mode. Night mode
 * places a translucent full-screen window over the activity; onResume keeps it in step with the
 * stored preference and onStop removes it. Backup copies the app's default shared-preferences XML
 * to a timestamped .bak file in a 2048plus folder on external storage. Restore opens ExDialog to
 * pick a file and asks for confirmation, then overwrites the preferences file and restarts the
 * app. Feedback starts a mail intent whose subject carries the app's version name.
 */
package com.spring.bird.game2048plus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SettingsActivity extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
	private Preference feedbackPref;
	CheckBoxPreference nightModePref;
	private Preference customSkinPref;
	private Preference restorePref;
	private Preference backupPref;

	private WindowManager windowManager;
	private TextView overlayView = null;
	/**
	 * onStop clears this after removing the overlay, so onResume adds the overlay again if the
	 * stored preference is still on.
	 */
	private boolean nightModeOn = false;

	/**
	 * Both directories end with a slash, so file names are appended to them directly.
	 */
	private String sdcardDir;
	private String prefsDir;

	private void showMessage(String msg) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(msg).setPositiveButton(getString(R.string.yes),
				new CancelDialogListener(this));
		dialog.create().show();
	}

	/** 复制单个文件 */
	private static boolean copyFile(String oldPath, String newPath) {
		// Returns true only if the source exists and all of it was copied in 1024-byte chunks. A
		// missing source gives false, and any exception is printed and also gives false.
		// try-with-resources closes both streams even when a read or write fails.
		try {
			boolean result = false;
			File srcFile = new File(oldPath);
			if (srcFile.exists()) {
				result = true;
				int byteread = 0;
				try (InputStream inStream = new FileInputStream(oldPath); // 读入原文件
						FileOutputStream fs = new FileOutputStream(newPath)) {
					byte[] buffer = new byte[1024];
					while ((byteread = inStream.read(buffer)) != -1) {
						fs.write(buffer, 0, byteread);
					}
					fs.flush();
				}
			}
			return result;
		} catch (Exception e) {
			System.out.println("复制单个文件操作出错");
			e.printStackTrace();
		}
		return false;
	}

	private void addOverlay() {
		if (overlayView == null) {
			overlayView = new TextView(this);
			// The ARGB alpha 0x66 is 102 of 255, about 40 percent opaque black.
			overlayView.setBackgroundColor(0x66000000);
		}

		// Not focusable and not touchable, so input passes through to the preference list
		// underneath.
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		layoutParams.gravity = Gravity.BOTTOM;
		layoutParams.y = 10;
		try {
			windowManager.addView(overlayView, layoutParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void removeOverlay() {
		// The overlay object is kept for reuse; errors from removing it, such as when it is not
		// attached, are printed and not rethrown.
		if (overlayView != null) {
			try {
				windowManager.removeView(overlayView);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Matches the file name getDefaultSharedPreferences uses: the package name plus
	 * _preferences.xml.
	 */
	private static String prefsFileName = "com.spring.bird.game2048plus_preferences.xml";
	private String backupPath = null;

	private boolean backupSettings() {
		boolean ret = false;
		// mkdir creates only the last level and its result is ignored; if the folder is missing,
		// copyFile fails and returns false.
		File backupDir = new File(sdcardDir); // 保存目录
		if (!backupDir.exists()) {
			try {
				backupDir.mkdir();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		File backupFile = new File(backupDir, prefsFileName); // 备份文件
		try {
			// Only a file named exactly like the preferences file is removed; timestamped backups
			// are never deleted here.
			if (backupFile.exists()) {
				backupFile.delete();
			}
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd-hh-mm-ss");
			// The name has the form 2048plus_<timestamp>.bak and is kept in backupPath for the
			// success message.
			backupPath = sdcardDir + "2048plus" + "_"
					+ sdf.format(new Date()) + ".bak";
			ret = copyFile(prefsDir + prefsFileName, backupPath);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Overwrites the live preferences file with the file at path. The current file is deleted
	 * before the copy only when the file at path can be read.
	 */
	private boolean restoreBackup(String path) {
		boolean ret = false;
		File backupDir = new File(prefsDir);
		if (!backupDir.exists()) {
			try {
				backupDir.mkdir();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		File backupFile = new File(backupDir, prefsFileName);
		try {
			if (backupFile.exists() && new File(path).canRead()) {
				backupFile.delete();
			}
			// Even without the delete, the copy overwrites, because FileOutputStream truncates an
			// existing file.
			ret = copyFile(path, prefsDir + prefsFileName);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	private String restorePath = null;

	/**
	 * Accepts only paths that contain both "2048plus" and ".bak". After a successful copy, the
	 * app's launch activity is started and System.exit ends the process, so no in-memory copy of
	 * the old preferences outlives the new file.
	 */
	public final void performRestore() {
		// A null path means nothing was picked, and the method then does nothing.
		if (restorePath != null) {
			// A path lacking either substring gets the not-valid toast, while a failed copy gets
			// the restore-fail toast.
			if (restorePath.contains("2048plus")
					&& restorePath.contains(".bak")) {
				if (restoreBackup(restorePath)) {
					Toast.makeText(SettingsActivity.this,
							getString(R.string.restore_to),
							Toast.LENGTH_SHORT).show();
					Intent i = getBaseContext()
							.getPackageManager()
							.getLaunchIntentForPackage(
									getBaseContext().getPackageName());
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					System.exit(0);
				} else {
					Toast.makeText(SettingsActivity.this,
							getString(R.string.restore_fail),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(SettingsActivity.this,
						getString(R.string.not_valid_backup),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Request code 1 is the one the restore entry passes to startActivityForResult.
		if (resultCode == Activity.RESULT_OK && requestCode == 1) {
			Uri uri = data.getData();

			// Only the URI's path part is kept, and restoreBackup later uses it as a plain file
			// path.
			restorePath = uri.getPath();
			String msg = String.format(
					getString(R.string.restore_dialog_msg), restorePath);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// OK reaches performRestore through RestoreConfirmListener, and Cancel only closes the
			// dialog.
			builder.setMessage(msg)
					.setPositiveButton(getString(R.string.ok),
							new RestoreConfirmListener(this))
					.setNegativeButton(R.string.cancel,
							new CancelRestoreListener(this));
			// Create the AlertDialog
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// addOverlay and removeOverlay both use this, so it must be set before any night-mode
		// change.
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		addPreferencesFromResource(R.xml.settings);

		nightModePref = (CheckBoxPreference) findPreference("night_mode");
		nightModePref.setOnPreferenceChangeListener(this);

		customSkinPref = findPreference("custom_skin");
		customSkinPref.setOnPreferenceClickListener(this);

		backupPref = findPreference("backup");
		backupPref.setOnPreferenceClickListener(this);

		restorePref = findPreference("restore");
		restorePref.setOnPreferenceClickListener(this);

		feedbackPref = findPreference("feedback");
		feedbackPref.setOnPreferenceClickListener(this);

		sdcardDir = Environment.getExternalStorageDirectory() + "/2048plus/";

		// shared_prefs sits beside files in the app's data directory, so going one level up from
		// getFilesDir reaches it.
		prefsDir = getApplicationContext().getFilesDir().getAbsolutePath()
				+ "/../shared_prefs/";
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		if (preference.getKey().equals("night_mode")) {
			// The overlay follows the new value at once, and returning true lets the preference
			// store it.
			nightModeOn = (Boolean) newValue;
			if ((Boolean) newValue) {
				addOverlay();
			} else {
				removeOverlay();
			}
		}
		return true;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		if (preference.getKey().equals("custom_skin")) {
			startActivity(new Intent(this,
					CustomSkinActivity.class));
		} else if (preference.getKey().equals("backup")) {
			if (backupSettings()) {
				showMessage(getString(R.string.backup_success_to)
						+ backupPath);
			} else {
				showMessage(getString(R.string.backup_fail));
			}
		} else if (preference.getKey().equals("restore")) {
			Intent intent = new Intent();
			intent.putExtra("explorer_title",
					getString(R.string.dialog_read_from_dir));
			// ExDialog receives the backup folder as data and its title in the explorer_title
			// extra. Its result returns to onActivityResult with request code 1.
			intent.setDataAndType(Uri.fromFile((new File(sdcardDir))), "*/*");
			intent.setClass(this, ExDialog.class);
			startActivityForResult(intent, 1);

		} else if (preference.getKey().equals("feedback")) {
			// Stays empty if the package lookup fails, and the subject then reads "2048 plus v: "
			// followed by the feedback text.
			String versionName = "";
			try {
				versionName = getPackageManager().getPackageInfo(
						getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			Uri uri = Uri.parse("mailto:developer@mail.example");
			Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
			intent.putExtra(Intent.EXTRA_EMAIL,
					"developer@mail.example");
			intent.putExtra(Intent.EXTRA_SUBJECT, "2048 plus v"
					+ versionName + ": "
					+ getResources().getString(R.string.feed_back));

			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			// If no app accepts the mail intent, the exception is printed instead of ending the
			// screen.
			try {
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Unknown keys report the click as not handled.
			return false;
		}

		return true;
	}

	@Override
	protected void onResume() {
		boolean nightModeOn = PreferenceManager
				.getDefaultSharedPreferences(this).getBoolean("night_mode",
						false);
		// Acts only on a mismatch, so coming back from another screen with night mode on adds
		// again the overlay that onStop removed.
		if (nightModeOn != this.nightModeOn) {
			this.nightModeOn = nightModeOn;
			if (this.nightModeOn) {
				addOverlay();
			} else {
				removeOverlay();
			}
		}
		super.onResume();
	}

	@Override
	protected void onStop() {
		// The flag is cleared only after a successful remove, which lets onResume show the overlay
		// again.
		if (nightModeOn) {
			try {
				windowManager.removeView(overlayView);
				nightModeOn = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onStop();
	}
}
