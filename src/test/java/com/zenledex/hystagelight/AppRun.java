/*
 * Test helpers that drive the app through its real screens under Robolectric. prepare copies the
 * served files once and points the server system property at FileServer. waitFor pumps the main
 * looper so that answers from background work get delivered, and next builds whichever Activity
 * was started. openDevice and connectBle chain these to reach the tabs and a live BLE link. The
 * static served and laser fields are shared by all tests in one JVM; connectBle replaces laser
 * each time.
 */
package com.zenledex.hystagelight;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.zenledex.hystagelight.BusinessLogicLevel.CommHandleManager;
import com.zenledex.hystagelight.UILevel.BLEBluetoothActivity;
import com.zenledex.hystagelight.UILevel.LaserLight.LaserLight_Main_Activity;
import com.zenledex.hystagelight.UILevel.Main_Activity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import stubs.device.LaserDevice;
import stubs.fileserver.FileServer;

/** Runs the app as a user would, from Main_Activity, with the stand-ins; shared by the job tests. */
public class AppRun {
    /** The file server stand-in's folder: a copy of stubs/fileserver/files, made once per test JVM. */
    public static Path served;
    /**
     * The simulated device from the latest connectBle; tests read its received frames and
     * parameters. It stays null until connectBle runs.
     */
    public static LaserDevice laser;

    /** Storage mounted, the file server stand-in running and the setting pointing at it. */
    public static void prepare() throws Exception {
        // The storage state is set on every call, unlike the copy and server start below, which
        // run once per JVM.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        if (served == null) {
            served = Files.createTempDirectory("served");
            Path from = Paths.get("stubs/fileserver/files");
            try (Stream<Path> all = Files.walk(from)) {
                // Files.walk yields parents before their children, so each folder exists before
                // its files are copied into it. The root maps to served itself, which is still
                // empty at this point.
                for (Path p : (Iterable<Path>) all::iterator) {
                    Files.copy(p, served.resolve(from.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
                }
            }
            // The string that FileServer.start returns is stored under
            // GlobalConfig.SERVER_PROPERTY. The served == null guard keeps it from being set
            // twice.
            System.setProperty(GlobalConfig.SERVER_PROPERTY, FileServer.start(served.toFile(), 0));
        }
    }

    /** Runs the main looper until done holds (background work posts its answers there), at most 10 s. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 20 ms sleep, about 10 s plus idle time. Each round runs the main
        // looper's posted work before done is checked again.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A last idle and check after the loop. The assertion fails with "timed out" if done still
        // does not hold.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The Activity that from started next, built from its Intent and set up. */
    public static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        // peekNextStartedActivity waits without consuming the start, and getNextStartedActivity
        // then consumes it. A second next on the same Activity therefore sees the start after this
        // one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Main menu, "select device", the device named in the dialog: the five tabs of LaserLight_Main_Activity. */
    public static LaserLight_Main_Activity openDevice(String name) throws Exception {
        prepare();
        Main_Activity main = Robolectric.buildActivity(Main_Activity.class).setup().get();
        ListView menu = main.findViewById(R.id.paralv_menulist);
        menu.performItemClick(null, 1, 1);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView names = dialog.getListView();
        // Every row whose text equals name is clicked; the loop does not stop at the first match.
        for (int i = 0; i < names.getCount(); i++) {
            if (names.getItemAtPosition(i).toString().equals(name)) {
                names.performItemClick(null, i, i);
            }
        }
        // Clearing the latest dialog keeps a later openDevice in the same test from matching this
        // stale dialog.
        ShadowAlertDialog.reset();
        return next(main, LaserLight_Main_Activity.class);
    }

    /** The header's connect text, Search, a tap on the BLE stand-in: connected once the version reply closes the screen,
     *  and settled once the device took the lamp-info request and the app's send queue is empty again. */
    public static BLEBluetoothActivity connectBle(LaserLight_Main_Activity tabs) throws Exception {
        laser = LaserDevice.ble("DC:0D:30:00:00:01");   // Robolectric resets the Bluetooth shadows for each test
        tabs.findViewById(R.id.tv_connectDevice).performClick();
        BLEBluetoothActivity ble = next(tabs, BLEBluetoothActivity.class);
        ble.findViewById(R.id.search_button).performClick();
        ListView devices = ble.findViewById(R.id.comm_listview_devicelist);
        waitFor(() -> devices.getCount() > 0);
        // Row 0 is taken because the only device created here is the one for this address.
        devices.performItemClick(null, 0, 0);
        waitFor(ble::isFinishing);
        // Reads CommHandleManager's private sendBytesList by reflection, so renaming that field
        // breaks this wait.
        waitFor(() -> laser.last(16) != null
                && ((List<?>) ReflectionHelpers.getField(CommHandleManager.getCommHandleManager(), "sendBytesList")).isEmpty());
        return ble;
    }

    /** The view as drawn on screen. */
    public static Bitmap drawn(View v) {
        // The bitmap takes the view's laid-out size, so a view that has not been laid out yet,
        // with width or height 0, makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Tab i's Activity (0 Drawing .. 4 Settings), with the TabActivity as its parent: ShadowActivity.getParent only returns what setParent gave it. */
    public static Activity tab(LaserLight_Main_Activity tabs, int i) {
        // setCurrentTab is what makes the LocalActivityManager's current Activity the tab's own.
        tabs.getTabHost().setCurrentTab(i);
        Activity a = tabs.getLocalActivityManager().getCurrentActivity();
        shadowOf(a).setParent(tabs);
        return a;
    }
}
