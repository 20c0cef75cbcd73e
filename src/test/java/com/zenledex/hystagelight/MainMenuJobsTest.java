/*
 * Runs the main menu and device selection through Robolectric, against the app's storage folders,
 * shared preferences and config server. AppRun prepares the app and opens devices.
 * GlobalConfig.deviceConfig is shared state that each device opening replaces, and the
 * DeviceConfig preference deviceNames holds a comma-separated list of device names. Tests switch
 * the active network and the server address to cover the online, offline and failing-server paths,
 * and put the server property back afterwards.
 */
package com.zenledex.hystagelight;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenledex.hystagelight.ModelLevel.DeviceConfig;
import com.zenledex.hystagelight.SystemDefinedLevel.GenericControls.Dialog.CustomDialog;
import com.zenledex.hystagelight.UILevel.LaserLight.LaserLight_Main_Activity;
import com.zenledex.hystagelight.UILevel.Main_Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

/** Issue 9: the main menu, choosing a device, leaving, the start-up version check. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static File dir(String name) {
        // Every app folder lives under HYStageLight/JGDFiles on external storage.
        return new File(Environment.getExternalStorageDirectory(), "HYStageLight/JGDFiles/" + name);
    }

    private void saveNames(String names) {
        // commit() writes synchronously, so the names are stored before the next screen reads
        // them.
        app.getSharedPreferences("DeviceConfig", Context.MODE_PRIVATE).edit().putString("deviceNames", names).commit();
    }

    private Main_Activity start() throws Exception {
        AppRun.prepare();
        // setup() runs the activity through create, start and resume, so the menu is filled when
        // it returns.
        return Robolectric.buildActivity(Main_Activity.class).setup().get();
    }

    @Test
    public void mainMenuShowsTheEntryAndMakesTheFolders() throws Exception {
        Main_Activity main = start();
        ListView menu = main.findViewById(R.id.paralv_menulist);
        // The menu has two rows: the header image and the select-device entry.
        assertEquals(2, menu.getCount());
        assertNotNull(((ImageView) menu.getChildAt(0).findViewById(R.id.img_header_image)).getDrawable());
        assertEquals(main.getString(R.string.select_device), ((TextView) menu.getChildAt(1).findViewById(R.id.widget_menu_name)).getText());
        // Opening the menu creates every folder, including the two nested folders under
        // SceneSequence.
        for (String d : new String[]{"Pattern", "Scene", "SceneSequence/RevokeTmp", "SceneSequence/RedoTmp", "ConfigFiles", "Programs", "Font"}) {
            assertTrue(d, dir(d).isDirectory());
        }
    }

    @Test
    public void chooseDeviceOnlineDownloadsItsConfig() throws Exception {
        // After both openings, the saved list reads DQF6,XL01 and OLD1 is gone.
        saveNames("OLD1");
        for (String name : new String[]{"XL01", "DQF6"}) {
            LaserLight_Main_Activity tabs = AppRun.openDevice(name);
            assertEquals(name, GlobalConfig.deviceConfig.deviceName);
            assertEquals("ZENLEDEX", GlobalConfig.deviceConfig.comName);
            assertEquals(5, tabs.getTabWidget().getTabCount());
        }
        assertEquals("DQF6,XL01", app.getSharedPreferences("DeviceConfig", Context.MODE_PRIVATE).getString("deviceNames", null));
        File copy = new File(dir("ConfigFiles"), "XL01_LS01_en.txt");
        // Rewrites the downloaded config in place and changes comName. Reopening XL01 showing
        // LOCAL proves the local file is read.
        Files.write(copy.toPath(), new String(Files.readAllBytes(copy.toPath()), UTF_8).replace("ZENLEDEX", "LOCAL")
                .replace(",1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1\"", "\"").getBytes(UTF_8));   // the control config's last 17 fields left out
        Activity control = AppRun.tab(AppRun.openDevice("XL01"), 1);
        assertEquals("LOCAL", GlobalConfig.deviceConfig.comName);
        assertEquals(View.INVISIBLE, control.findViewById(R.id.rdo_playMode3).getVisibility());
        assertEquals(View.VISIBLE, control.findViewById(R.id.edt_ySize).getVisibility());   // a missing field shows its control
    }

    @Test
    public void chooseDeviceOfflineOrServerFailingLoadsTheBundledConfig() throws Exception {
        AppRun.prepare();
        String server = System.getProperty(GlobalConfig.SERVER_PROPERTY);
        int closed;
        // Binding to port 0 gets a free port, which closes again when the try block ends. The
        // server URL then points at a port with nothing listening.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        System.setProperty(GlobalConfig.SERVER_PROPERTY, "http://127.0.0.1:" + closed);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Keeps the current network so it can be restored for the failing-server case.
        NetworkInfo online = cm.getActiveNetworkInfo();
        try {
            shadowOf(cm).setActiveNetworkInfo(null);
            // Starts from a new DeviceConfig so a name left by another test cannot satisfy the
            // check.
            GlobalConfig.deviceConfig = new DeviceConfig();
            LaserLight_Main_Activity tabs = AppRun.openDevice("XL01");   // offline: the default names
            assertEquals("DQF6", GlobalConfig.deviceConfig.deviceName);
            assertNotNull(GlobalConfig.deviceConfig.channelList);
            // Offline, nothing is downloaded: no XL01 config file appears, and DQF6 comes from the
            // bundled config.
            assertFalse(new File(dir("ConfigFiles"), "XL01_LS01_en.txt").exists());
            assertEquals(5, tabs.getTabWidget().getTabCount());

            shadowOf(cm).setActiveNetworkInfo(online);
            saveNames("ZZ01");
            AppRun.openDevice("ZZ01");   // the server failing: the saved names
            assertEquals("DQF6", GlobalConfig.deviceConfig.deviceName);

            shadowOf(cm).setActiveNetworkInfo(null);
            // With no saved names and no network, choosing a device only shows a toast. No dialog
            // opens and no activity starts.
            saveNames("");
            Main_Activity main = start();
            ((ListView) main.findViewById(R.id.paralv_menulist)).performItemClick(null, 1, 1);
            assertEquals(main.getString(R.string.system_turnon_network_txt), ShadowToast.getTextOfLatestToast());
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            assertNull(shadowOf(main).getNextStartedActivity());
        } finally {
            // Restores the server address so later tests reach the configured server.
            System.setProperty(GlobalConfig.SERVER_PROPERTY, server);
        }
    }

    @Test
    public void firstBackAsksForASecond() throws Exception {
        Main_Activity main = start();
        // A single back press shows the press-again toast.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(main.getString(R.string.hystagelight_oneagain_out_txt), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startUpOffersTheNewerVersion() throws Exception {
        Global.isInit = true;   // a fresh process, storage permission granted earlier
        // Granting the storage permission lets start-up go on to the version check.
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        start();
        // The check finishes after start() returns, so the test waits until the latest dialog is a
        // CustomDialog.
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
        CustomDialog update = (CustomDialog) ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        // The dialog title shows the offered version, 1.1.
        assertEquals("1.1", ((TextView) update.findViewById(R.id.widget_dialog_title)).getText().toString());
    }
}
