/*
 * Tests the settings screen by opening it from the game's menu and clicking its items by position:
 * 0 toggles night mode, 1 opens the custom skin screen, 2 backs up preferences, 3 restores them
 * and 4 writes a feedback mail. Night mode is checked by counting dim overlay windows. Backup and
 * restore are checked by comparing the preferences file's bytes with the backup's, and their
 * results by the latest dialog or toast. A restore ends in System.exit, so restore installs a
 * security manager that records the exit status and throws instead, and allowExit removes it after
 * every test.
 */
package com.spring.bird.game2048plus;

import static com.spring.bird.game2048plus.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The settings screen's jobs, each from the game screen's Settings entry. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * JUnit makes a new instance for each test, so every test starts its own game and settings
     * screen from these initialisers.
     */
    private final ActivityController<MainActivity> game = startGame();
    private final SettingsActivity settings = settings(game.get()).get();
    /**
     * Backups are looked for in this folder of external storage.
     */
    private final File backupDir = new File(Environment.getExternalStorageDirectory(), "2048plus");
    /**
     * The default preferences file, reached from the files folder; its bytes are what backup
     * copies and restore overwrites.
     */
    private final File prefsFile = new File(settings.getFilesDir(),
            "../shared_prefs/com.spring.bird.game2048plus_preferences.xml");
    /**
     * Stays null unless an exit is attempted during restore, and then holds the status that was
     * passed.
     */
    private Integer exitStatus = null;

    @After
    public void allowExit() {
        System.setSecurityManager(null);
    }

    private int dimLayers() {
        int layers = 0;
        ShadowWindowManagerImpl windows = Shadow.extract(settings.getWindowManager());
        for (View view : windows.getViews()) {
            // Counts the windows whose background is a ColorDrawable of exactly this colour; each
            // screen shown in night mode adds one.
            if (view.getBackground() instanceof ColorDrawable
                    && ((ColorDrawable) view.getBackground()).getColor() == 0x66000000) {
                layers++;
            }
        }
        return layers;
    }

    private static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private File backup() {
        click(settings, 2);
        // Takes the first file listed, so it relies on the folder holding only the one backup made
        // here.
        return backupDir.listFiles()[0];
    }

    /** Hands a chosen file to the settings screen as the chooser's result, and answers its dialog. */
    private void restore(File chosen, int button) {
        click(settings, 3);
        // The chooser is not run here; the request it would get is answered directly with the
        // chosen file's URI.
        Intent request = shadowOf(settings).getNextStartedActivity();
        shadowOf(settings).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
        // The confirm dialog must name the chosen path before its button is pressed.
        assertTrue(dialogMessage().contains(chosen.getPath()));
        System.setSecurityManager(new SecurityManager() {
            // Every other permission check passes, so only exits are stopped.
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                // Recording the status and throwing keeps the exit from ending the test JVM; the
                // exception comes out of idle below.
                exitStatus = status;
                throw new SecurityException("exit");
            }
        });
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        try {
            // Running the looper makes the click's queued work, including any exit, happen now.
            shadowOf(Looper.getMainLooper()).idle();
        } catch (SecurityException e) {
            // Only an exit throws here; if none was attempted, idle returns and exitStatus keeps
            // its value.
            assertEquals(Integer.valueOf(0), exitStatus);
        }
    }

    @Test
    public void nightModeDimsTheSettingsAndTheGameScreenUntilUnticked() {
        // Ticking dims the settings window at once, and the game picks it up when reshown, giving
        // 2; unticking removes the settings layer at once and the game's on its next reshow.
        click(settings, 0);
        assertEquals(1, dimLayers());
        reshow(game);
        assertEquals(2, dimLayers());
        click(settings, 0);
        assertEquals(1, dimLayers());
        reshow(game);
        assertEquals(0, dimLayers());
    }

    @Test
    public void backupCopiesThePreferencesFileOrSaysItFailed() throws Exception {
        File backup = backup();
        // The name must be 2048plus_, then four digits, five groups of a dash and two digits, and
        // then .bak.
        assertTrue(backup.getName().matches("2048plus_\\d{4}(-\\d\\d){5}\\.bak"));
        assertArrayEquals(Files.readAllBytes(prefsFile.toPath()), Files.readAllBytes(backup.toPath()));
        assertEquals(settings.getString(R.string.backup_success_to) + backup.getPath(), dialogMessage());
        // With the preferences file gone, the second backup has nothing to copy and reports
        // failure.
        prefsFile.delete();
        click(settings, 2);
        assertEquals(settings.getString(R.string.backup_fail), dialogMessage());
    }

    @Test
    public void restoreListsTheBackupsAndCopiesTheChosenOneBeforeExiting() throws Exception {
        File backup = backup();
        // Writing after the backup makes the preferences differ from it, so the final compare
        // shows that the restore copied the file back.
        prefs().edit().putLong("6_high score", 999).commit();
        click(settings, 3);
        ExDialog chooser = next(settings, ExDialog.class).get();
        assertEquals(settings.getString(R.string.dialog_read_from_dir), chooser.getTitle());
        ListView files = chooser.getListView();
        assertEquals(backup.getName(), files.getAdapter().getItem(0));
        // Picking the first row finishes the chooser, with the file's URI as its result.
        files.performItemClick(null, 0, 0);
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        assertEquals(backup.getPath(), shadowOf(chooser).getResultIntent().getData().getPath());

        // restore clicks item 3 again, feeds the same file back as the result, and confirms.
        restore(backup, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Integer.valueOf(0), exitStatus);
        assertArrayEquals(Files.readAllBytes(backup.toPath()), Files.readAllBytes(prefsFile.toPath()));
    }

    @Test
    public void restoreChangesNothingOnCancelOrForAFileThatIsNoBackupOrIsMissing() throws Exception {
        File backup = backup();
        prefs().edit().putLong("6_high score", 999).commit();
        byte[] before = Files.readAllBytes(prefsFile.toPath());
        restore(backup, DialogInterface.BUTTON_NEGATIVE);
        File other = new File(backupDir, "notes.txt");
        // notes.txt has a real backup's content, so it is rejected for its name alone.
        Files.copy(backup.toPath(), other.toPath());
        restore(other, DialogInterface.BUTTON_POSITIVE);
        assertEquals(settings.getString(R.string.not_valid_backup), ShadowToast.getTextOfLatestToast());
        // This file is never created.
        restore(new File(backupDir, "2048plus_missing.bak"), DialogInterface.BUTTON_POSITIVE);
        assertEquals(settings.getString(R.string.restore_fail), ShadowToast.getTextOfLatestToast());
        // None of the three cases tried to exit, and the preferences bytes are unchanged.
        assertNull(exitStatus);
        assertArrayEquals(before, Files.readAllBytes(prefsFile.toPath()));
    }

    @Test
    public void feedbackWritesAMailWithTheVersionInItsSubject() {
        // Item 4 sends a mail intent instead of opening a new screen.
        click(settings, 4);
        Intent mail = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("2048 plus v1.0: Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void theCustomSkinEntryOpensTheCustomSkinScreen() {
        click(settings, 1);
        assertNotNull(next(settings, CustomSkinActivity.class).get());
    }
}
