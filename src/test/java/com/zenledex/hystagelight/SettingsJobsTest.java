package com.zenledex.hystagelight;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Process;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenledex.hystagelight.SystemDefinedLevel.GenericControls.Dialog.CustomDialog;
import com.zenledex.hystagelight.SystemDefinedLevel.Menu.Menu;
import com.zenledex.hystagelight.UILevel.BLEBluetoothActivity;
import com.zenledex.hystagelight.UILevel.LaserLight.LaserLight_DownLoadFile_Activity;
import com.zenledex.hystagelight.UILevel.LaserLight.LaserLight_Help_Activity;
import com.zenledex.hystagelight.UILevel.LaserLight.LaserLight_Main_Activity;
import com.zenledex.hystagelight.UILevel.LaserLight.LaserLight_SelectDeviceManufInfo_Activity;
import com.zenledex.hystagelight.UILevel.LaserLight.LaserLight_Sendfile_Activity;
import com.zenledex.hystagelight.UILevel.LaserLight.LaserLight_UpLoadFile_Activity;
import com.zenledex.hystagelight.UILevel.Main_Activity;
import com.zenledex.hystagelight.UILevel.System_AboutSoft_Activity;
import com.zenledex.hystagelight.UILevel.System_LanguageSelect_Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;

/** Issue 15: the Settings tab's menu, language, About with the version update, Help. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /** Taps the menu row at position (0 is the header) and builds the screen it starts. */
    private static <T extends Activity> T open(Activity set, int position, Class<T> type) throws Exception {
        ((ListView) set.findViewById(R.id.paralv_menulist)).performItemClick(null, position, position);
        return AppRun.next(set, type);
    }

    @Test
    public void eachMenuEntryOpensItsScreenAndBackReturns() throws Exception {
        Activity set = AppRun.tab(AppRun.openDevice("DQF6"), 4);
        Class<?>[] screens = {BLEBluetoothActivity.class, LaserLight_DownLoadFile_Activity.class,
                LaserLight_UpLoadFile_Activity.class, LaserLight_Sendfile_Activity.class,
                LaserLight_SelectDeviceManufInfo_Activity.class, System_LanguageSelect_Activity.class, null,
                LaserLight_Help_Activity.class, System_AboutSoft_Activity.class};
        for (int i = 0; i < screens.length; i++) {
            if (screens[i] == null) continue;   // the delete entry answers a long press only
            Activity screen = open(set, i + 1, screens[i].asSubclass(Activity.class));
            screen.findViewById(R.id.img_goBack).performClick();
            assertTrue(screens[i].getName(), screen.isFinishing());
        }
    }

    /** Enter on the language screen; restartApp's System.exit is refused so the test's JVM lives. */
    private static Main_Activity chooseAndRestart(Activity set, int radio) throws Exception {
        System_LanguageSelect_Activity lang = open(set, 6, System_LanguageSelect_Activity.class);
        lang.findViewById(radio).performClick();
        SecurityManager noExit = new SecurityManager() {
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        };
        System.setSecurityManager(noExit);
        try {
            lang.findViewById(R.id.btn_enter).performClick();
        } catch (SecurityException exited) {
            // restartApp reached System.exit after starting Main_Activity and killing the process
        } finally {
            System.setSecurityManager(null);
        }
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        Intent again = shadowOf(lang).peekNextStartedActivity();
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, again.getFlags());
        return AppRun.next(lang, Main_Activity.class);
    }

    @Test
    public void chosenLanguageIsSavedAndTheRestartedAppShowsIt() throws Exception {
        Activity set = AppRun.tab(AppRun.openDevice("DQF6"), 4);
        Main_Activity main = chooseAndRestart(set, R.id.rdoBtn_simplified_chinese);
        ListView menu = main.findViewById(R.id.paralv_menulist);
        assertEquals("选择设备", ((Menu) menu.getItemAtPosition(1)).menuName);
        main = chooseAndRestart(set, R.id.rdoBtn_auto);   // the system's language is English
        menu = main.findViewById(R.id.paralv_menulist);
        assertEquals("Select device", ((Menu) menu.getItemAtPosition(1)).menuName);
    }

    @Test
    public void aboutShowsVersionsAndInstallsANewerOne() throws Exception {
        LaserLight_Main_Activity tabs = AppRun.openDevice("DQF6");
        AppRun.connectBle(tabs);
        Activity set = AppRun.tab(tabs, 4);
        System_AboutSoft_Activity about = open(set, 9, System_AboutSoft_Activity.class);
        assertEquals("1.0", ((TextView) about.findViewById(R.id.curVersion_tv)).getText().toString());
        assertEquals("LS01_DQF6_V1.0", ((TextView) about.findViewById(R.id.tv_deviceversion)).getText().toString());
        about.findViewById(R.id.checkNewVersion_tv).performClick();
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("1.1", ((TextView) offer.findViewById(R.id.widget_dialog_title)).getText().toString());
        assertEquals("1. 修正场景发送\n2. Faster file download", ((TextView) offer.findViewById(R.id.widget_dialog_message)).getText().toString());
        offer.findViewById(R.id.widget_dialog_positive).performClick();
        PopupWindow progress = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(progress.isShowing());
        AppRun.waitFor(() -> shadowOf(about).peekNextStartedActivity() != null);
        assertEquals(100, ((ProgressBar) progress.getContentView().findViewById(R.id.pro_downLoadFile)).getProgress());
        assertFalse(progress.isShowing());
        File apk = new File(Environment.getExternalStorageDirectory(), "hyst.apk");
        assertArrayEquals(Files.readAllBytes(AppRun.served.resolve("app/hyst.apk")), Files.readAllBytes(apk.toPath()));
        Intent install = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content://com.zenledex.hystagelight.fileprovider/external/hyst.apk", install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Once version 2 is installed, the same check offers nothing
        shadowOf(about.getPackageManager()).getInternalMutablePackageInfo(about.getPackageName()).versionCode = 2;
        int toasts = ShadowToast.shownToastCount();
        about.findViewById(R.id.checkNewVersion_tv).performClick();
        long later = System.currentTimeMillis() + 1000;   // the stand-in answers within milliseconds
        AppRun.waitFor(() -> System.currentTimeMillis() > later);
        assertSame(offer, ShadowDialog.getLatestDialog());
        assertEquals(toasts, ShadowToast.shownToastCount());   // no failure toast either
    }

    @Test
    public void helpShowsTheHelpText() throws Exception {
        LaserLight_Help_Activity help = open(AppRun.tab(AppRun.openDevice("DQF6"), 4), 8, LaserLight_Help_Activity.class);
        assertEquals(help.getString(R.string.system_help_content),
                ((TextView) help.findViewById(R.id.tv_helpWordContent)).getText().toString());
    }
}
