/*
 * Checks the device and app facts AppActivity gives the game, and that the stored ones come back
 * unchanged after the activity is relaunched within one test. Further tests cover moving and
 * generating the unique device id, listing asset and download files, raw sound lookup, the native
 * dialog's button callbacks, window, vibration and URL controls, and the stored list of installed
 * packages. Values are read from Robolectric's shadows and from the game's key-value store through
 * Cocos2dxHelper.
 */
package com.galbevia.celeb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Vibrator;
import android.view.WindowManager;

import host.Host;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

public class DeviceTest extends AppTest {

    @Test
    public void deviceAndAppFacts() throws Exception {
        launch();
        String id = AppActivity.getUniqueDeviceId();
        // With no stored id, the unique id equals the host's ANDROID_ID, and getSecureUniqueId
        // gives the same value.
        assertEquals(Host.ANDROID_ID, id);
        assertEquals(id, AppActivity.getSecureUniqueId());
        String token = AppActivity.getDeviceToken();
        assertFalse(token.isEmpty());
        AppActivity.onDeviceTokenChange("t2");
        assertEquals(args("t2"), call("nativeSyncDeviceToken"));
        assertFalse(AppActivity.getGAID().isEmpty());
        String gaid = AppActivity.getGAID();
        assertEquals("3033", AppActivity.getBuildVersion());
        assertEquals(Integer.toString(android.os.Build.VERSION.SDK_INT), AppActivity.getAndroidSDKVersion());
        assertEquals("en", AppActivity.getLanguage());
        // The locale string puts the country before the full locale, so en_US gives US-en_US.
        assertEquals("US-en_US", AppActivity.getDeviceLocale());
        assertEquals("USD", AppActivity.getLocaleCurrency());
        assertEquals("wifi", AppActivity.getNetworkState());
        // Free space arrives as a decimal string; parsing it checks that it is a non-negative
        // number.
        assertTrue(Long.parseLong(AppActivity.getFreeSpaceInDisc()) >= 0);
        assertEquals("0", AppActivity.getIsRooted());
        // Unknown ids come back as empty strings, not null.
        assertEquals("", AppActivity.getPrimaryId());
        assertEquals("", AppActivity.getFacebookId());
        assertEquals("", AppActivity.getPhoneNumber());
        assertNotNull(AppActivity.getModel());
        // The concatenated string is never null, so this only checks that none of these getters
        // throws.
        assertNotNull(AppActivity.getIMEINumber() + AppActivity.getSerialNumber() + AppActivity.getAndroidVersion()
                + AppActivity.getDeviceIpAddress() + AppActivity.isVM());
        // getAppLoads reads this key of the game's store, so writing it sets the count.
        Cocos2dxHelper.setIntegerForKey("mf:t:app_loads_tp", 4);
        assertEquals(4, AppActivity.getAppLoads());

        // Static fields are reset only before each test, not between these two launches.
        app.pause().stop().destroy();
        launch();
        assertEquals(id, AppActivity.getUniqueDeviceId());
        assertEquals(token, AppActivity.getDeviceToken());
        assertEquals(gaid, AppActivity.getGAID());
        assertEquals(4, AppActivity.getAppLoads());
    }

    @Test
    public void uniqueIdMovesFromTheOldKeyAndAvoidsTheBrokenAndroidId() throws Exception {
        launch();
        // A value under the old key is returned and removed from it, yet is still returned on the
        // next call, so it has been moved.
        Cocos2dxHelper.setStringForKey("mf:t:secure_unique_device_id", "old-id");
        assertEquals("old-id", AppActivity.getUniqueDeviceId());
        assertEquals("", Cocos2dxHelper.getStringForKey("mf:t:secure_unique_device_id", "x"));
        assertEquals("old-id", AppActivity.getUniqueDeviceId());

        // Clearing the id under the new key forces a new one to be chosen.
        Cocos2dxHelper.setStringForKey("mf:cr:secure_unique_device_id", "");
        // An ANDROID_ID equal to this value must be passed over: a different 36-character id is
        // made instead and kept for later calls.
        android.provider.Settings.Secure.putString(activity.getContentResolver(), "android_id", "9774d56d682e549c");
        String id = AppActivity.getUniqueDeviceId();
        assertNotEquals("9774d56d682e549c", id);
        assertEquals(36, id.length());
        assertEquals(id, AppActivity.getUniqueDeviceId());
    }

    @Test
    public void filesOfAssetFoldersAndDownloads() throws Exception {
        launch();
        // Folders are comma-separated, with or without a trailing slash, and file names come back
        // comma-joined in folder order.
        assertEquals("tap.mp3,win.mp3,star.png", AppActivity.getFileList("sounds/,art"));
        File dir = activity.getFilesDir();
        for (String name : new String[] {"a.png", "b.txt", "c.plist"}) {
            assertTrue(new File(dir, name).createNewFile());
        }
        String files = AppActivity.getFilesInDownloadDirectory();
        // Download files come as full paths, each followed by ';', with the list starting with
        // ';'; the .txt file is left out.
        assertTrue(files, files.startsWith(";") && files.contains(dir.getPath() + "/a.png;")
                && files.contains(dir.getPath() + "/c.plist;") && !files.contains("b.txt"));
    }

    @Test
    public void soundResources() throws Exception {
        launch();
        int tap = AppActivity.getURI("tap");
        assertEquals(R.raw.tap, tap);
        // Names with no raw resource resolve to 0.
        assertEquals(0, AppActivity.getURI("missing"));
        long[] data = AppActivity.getResSoundData(tap);
        assertEquals(76, data[0]);
        assertTrue(data[1] >= 0);
        assertEquals(activity.getPackageResourcePath(), AppActivity.getAPKPath());
        // The result is two integers joined by '@'.
        assertTrue(AppActivity.getSampleRateBufferString().matches("\\d+@\\d+"));
    }

    @Test
    public void nativeDialogReportsEachButton() throws Exception {
        launch();
        // The first argument is a tag, passed back with whichever button is pressed so the game
        // can tell dialogs apart.
        AppActivity.showNativeDialog("quit", "Quit?", "Leave the game?", "Yes", "No");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(args("quit"), call("nativeOnPositiveButtonPressed"));
        AppActivity.showNativeDialog("reset", "Reset?", "Start over?", "Yes", "No");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(args("reset"), call("nativeOnNegativeButtonPressed"));
    }

    @Test
    public void deviceControls() throws Exception {
        launch();
        AppActivity.preventIdleTimerSleep(true);
        int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        // Masking leaves only the keep-screen-on bit, so other window flags do not affect the
        // check.
        assertEquals(keepOn, activity.getWindow().getAttributes().flags & keepOn);
        AppActivity.preventIdleTimerSleep(false);
        assertEquals(0, activity.getWindow().getAttributes().flags & keepOn);
        AppActivity.vibrate(300);
        assertEquals(300, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        AppActivity.openUrl("https://celeb.example/help");
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://celeb.example/help", opened.getDataString());
    }

    @Test
    public void installedAppsSnapshotIsKeptForAWeek() throws Exception {
        launch();
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(activity.getPackageManager()).installPackage(whatsapp);
        AppActivity.getOtherAppInstallData();
        String snapshot = Cocos2dxHelper.getStringForKey("mf:t:installedPackages", "");
        // The snapshot is a ';'-delimited list of package names that includes the app itself.
        assertTrue(snapshot, snapshot.contains(";com.whatsapp;") && snapshot.contains(";com.galbevia.celeb;"));
        shadowOf(activity.getPackageManager()).deletePackage("com.whatsapp");
        AppActivity.getOtherAppInstallData();
        // After a package is removed, a second call right away leaves the stored list as it was.
        assertEquals(snapshot, Cocos2dxHelper.getStringForKey("mf:t:installedPackages", ""));
    }
}
