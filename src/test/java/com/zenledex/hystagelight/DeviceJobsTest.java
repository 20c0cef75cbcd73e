/*
 * End-to-end Robolectric tests of jobs on the laser device. Each test opens the DQF6 tabs through
 * AppRun, connects to a LaserDevice over BLE or classic Bluetooth, drives the screens, and checks
 * both the views and what the device received or now holds. The helpers find a device's row, look
 * views up by resource name, wait for a toast, and flatten the Control tab into one string for
 * comparison. Tests share AppRun's static fields and the app's singletons, so an earlier test's
 * link can still deliver an answer.
 */
package com.zenledex.hystagelight;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.TextView;

import com.zenledex.hystagelight.CommunicationLevel.BLEBluetooth.BLEDevice;
import com.zenledex.hystagelight.SystemDefinedLevel.GenericControls.Dialog.LoadingDialog;
import com.zenledex.hystagelight.SystemDefinedLevel.GenericControls.NumberView.NumberView;
import com.zenledex.hystagelight.UILevel.BLEBluetoothActivity;
import com.zenledex.hystagelight.UILevel.LaserLight.LaserLight_Control_Activity;
import com.zenledex.hystagelight.UILevel.LaserLight.LaserLight_Main_Activity;
import com.zenledex.hystagelight.UILevel.LaserLight.LaserLight_SelectDeviceManufInfo_Activity;
import com.zenledex.hystagelight.UILevel.System_Bluetooth_Discovery_Activity;
import com.zenledex.hystagelight.UILevel.System_Bluetooth_Main_Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.stream.Collectors;

import stubs.device.LaserDevice;

/** Connecting to the laser device, its info, the Control tab, the key panel and deleting its TF files. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    /**
     * The header text every connect waits for; it has to match what the app shows from
     * LaserDevice's lamp info reply.
     */
    private static final String FIRST_LINE = "LS01 DQF6 laser";

    /** Connects over BLE and waits until the header shows the lamp info. */
    private static void connect(LaserLight_Main_Activity tabs) throws Exception {
        AppRun.connectBle(tabs);
        TextView header = tabs.findViewById(R.id.tv_connectDevice);
        // connectBle only waits until the lamp-info request has gone out, so the header update is
        // awaited separately.
        AppRun.waitFor(() -> header.getText().toString().equals(FIRST_LINE));
    }

    /**
     * Does the same first steps as connectBle but stops once the scan starts, leaving the caller
     * to choose which device to tap.
     */
    private static BLEBluetoothActivity search(LaserLight_Main_Activity tabs) throws Exception {
        tabs.findViewById(R.id.tv_connectDevice).performClick();
        BLEBluetoothActivity ble = AppRun.next(tabs, BLEBluetoothActivity.class);
        ble.findViewById(R.id.search_button).performClick();
        return ble;
    }

    /** Taps the row of device once it is listed (BLE rows hold a BLEDevice, classic rows the device). */
    private static void tap(Activity screen, BluetoothDevice device) throws Exception {
        ListView list = screen.findViewById(R.id.comm_listview_devicelist);
        // A one-element array because the lambda needs an effectively final local. -1 means not
        // yet listed, and if several rows match, the last one wins.
        int[] row = {-1};
        AppRun.waitFor(() -> {
            for (int i = 0; i < list.getCount(); i++) {
                Object item = list.getItemAtPosition(i);
                if (device.equals(item instanceof BLEDevice ? ((BLEDevice) item).getBluetoothDevice() : item)) row[0] = i;
            }
            return row[0] >= 0;
        });
        list.performItemClick(null, row[0], row[0]);
    }

    private static View view(Activity a, String id) {
        // Looks a view up by its resource name, so tests can loop over numbered ids such as
        // rdo_color0 to rdo_color15; shown() treats a null result as an absent view.
        return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
    }

    private static void waitForToast(Activity a, int text) throws Exception {
        // The toast alone is not enough: the latest dialog must also be closed, so later
        // assertions run after the app has finished handling the result.
        AppRun.waitFor(() -> a.getString(text).equals(ShadowToast.getTextOfLatestToast()) && !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void connectsOverBleAndAFailureKeepsTheScreen() throws Exception {
        LaserLight_Main_Activity tabs = AppRun.openDevice("DQF6");
        BLEBluetoothActivity ble = AppRun.connectBle(tabs);
        assertEquals(1, ((ListView) ble.findViewById(R.id.comm_listview_devicelist)).getCount());   // the scan reported it twice
        assertEquals(ble.getString(R.string.system_bluetooth_stop_txt), ((Button) ble.findViewById(R.id.search_button)).getText().toString());
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        TextView header = tabs.findViewById(R.id.tv_connectDevice);
        AppRun.waitFor(() -> header.getText().toString().equals(FIRST_LINE));
        // The first frame the device got has byte 1 = 1, the version request that DeviceLinkTest
        // also checks, and the second has byte 1 = 16, the lamp-info request connectBle waited
        // for.
        assertEquals(1, AppRun.laser.received.get(0)[1]);
        assertEquals(16, AppRun.laser.received.get(1)[1]);

        LaserDevice refusing = LaserDevice.ble("DC:0D:30:00:00:02");
        // With refuses set, the connect must end in the failure toast, and the BLE screen stays
        // open for another try.
        refusing.refuses = true;
        BLEBluetoothActivity again = search(tabs);
        tap(again, refusing.device);
        waitForToast(again, R.string.system_bluetooth_connect_failure_txt);
        assertFalse(again.isFinishing());
    }

    /** The classic screen's Search button: the discovery screen lists the found devices and hands the one in row pick back. */
    private static void discover(Activity classic, int pick, BluetoothDevice... devices) throws Exception {
        // Search asks for a result. The discovery screen is built by hand from the requested
        // Intent, since Robolectric only records started activities.
        classic.findViewById(R.id.search_button).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(classic).getNextStartedActivityForResult();
        Activity discovery = Robolectric.buildActivity(System_Bluetooth_Discovery_Activity.class, asked.intent).setup().get();
        for (BluetoothDevice device : devices) {
            // One ACTION_FOUND per device, then DISCOVERY_FINISHED, in the order a real discovery
            // reports them.
            classic.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        }
        classic.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        ListView found = discovery.findViewById(R.id.lv_bluetoothDeviceList);
        AppRun.waitFor(() -> found.getCount() == devices.length);
        found.performItemClick(null, pick, pick);
        assertTrue(discovery.isFinishing());
        // The discovery screen's result code and Intent are handed back to the classic screen by
        // hand, as Robolectric does not route results between built activities.
        shadowOf(classic).callOnActivityResult(asked.requestCode, shadowOf(discovery).getResultCode(), shadowOf(discovery).getResultIntent());
    }

    @Test
    public void connectsOverClassicBluetoothAndDiscoveryPicksADevice() throws Exception {
        LaserLight_Main_Activity tabs = AppRun.openDevice("DQF6");
        LaserDevice laser = LaserDevice.classic("DC:0D:30:00:00:03");
        tabs.findViewById(R.id.tv_connectDevice).performClick();
        BLEBluetoothActivity ble = AppRun.next(tabs, BLEBluetoothActivity.class);
        ble.findViewById(R.id.oldDevice_button).performClick();
        System_Bluetooth_Main_Activity classic = AppRun.next(ble, System_Bluetooth_Main_Activity.class);
        ListView bonded = classic.findViewById(R.id.comm_listview_devicelist);
        // Before any discovery, the bonded LaserDevice is in row 0.
        assertEquals(laser.device, bonded.getItemAtPosition(0));

        BluetoothDevice other = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("DC:0D:30:00:00:04");
        discover(classic, 1, laser.device, other);
        // Picking other puts it at the top, and the list grows to 2 rows.
        assertEquals(other, bonded.getItemAtPosition(0));
        assertEquals(2, bonded.getCount());
        discover(classic, 0, laser.device);
        assertEquals(laser.device, bonded.getItemAtPosition(0));
        // Picking an already listed device moves it back to the top without adding a duplicate, so
        // the count stays 2.
        assertEquals(2, bonded.getCount());

        bonded.performItemClick(null, 0, 0);
        AppRun.waitFor(classic::isFinishing);
        TextView header = tabs.findViewById(R.id.tv_connectDevice);
        // a lamp info answer of the previous test's link may reach the header first
        AppRun.waitFor(() -> laser.received.size() > 1 && header.getText().toString().equals(FIRST_LINE));
        assertEquals(1, laser.received.get(0)[1]);
        assertEquals(16, laser.received.get(1)[1]);
    }

    @Test
    public void anotherDeviceCancelsTheDialogOnBothConnectScreens() throws Exception {
        LaserLight_Main_Activity tabs = AppRun.openDevice("DQF6");
        LaserDevice ble = LaserDevice.ble("DC:0D:30:00:00:05");
        LaserDevice classic = LaserDevice.classic("DC:0D:30:00:00:06");
        // Both devices answer with this version instead of their default one, and the app must
        // reject it as a different device while DQF6 is chosen.
        ble.version = classic.version = "LS01_XL01_V1.0";
        BLEBluetoothActivity screen = search(tabs);
        tap(screen, ble.device);
        waitForToast(screen, R.string.system_bluetooth_connect_notsamedevice_txt);
        assertFalse(screen.isFinishing());

        screen.findViewById(R.id.oldDevice_button).performClick();
        System_Bluetooth_Main_Activity old = AppRun.next(screen, System_Bluetooth_Main_Activity.class);
        tap(old, classic.device);
        // The loading dialog is up while the classic connect runs, before the toast and the
        // dialog's closing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitForToast(old, R.string.system_bluetooth_connect_notsamedevice_txt);
        assertFalse(old.isFinishing());
    }

    @Test
    public void deviceInfoShowsTheWholeLampInfo() throws Exception {
        LaserLight_Main_Activity tabs = AppRun.openDevice("DQF6");
        connect(tabs);
        tabs.findViewById(R.id.tv_aboutComMsg).performClick();
        Activity info = AppRun.next(tabs, LaserLight_SelectDeviceManufInfo_Activity.class);
        assertEquals(LaserDevice.LAMP_INFO, ((TextView) info.findViewById(R.id.tv_deviceComMsg)).getText().toString());
        // Tab 4 is Settings, where menu item 5 opens the same info screen as the header link.
        Activity set = AppRun.tab(tabs, 4);
        ((ListView) set.findViewById(R.id.paralv_menulist)).performItemClick(null, 5, 5);
        info = AppRun.next(set, LaserLight_SelectDeviceManufInfo_Activity.class);
        assertEquals(LaserDevice.LAMP_INFO, ((TextView) info.findViewById(R.id.tv_deviceComMsg)).getText().toString());
    }

    /** The checked play mode, pattern and colour; file boxes 0 and 2, close, mirrors, swap, screen, sound, lock; the fields. */
    private static String shown(Activity c) {
        // The string lists each checked radio index followed by a space, then nine 0/1 digits for
        // the boxes in the order of the string below, then the four field texts, each after a
        // space. For example, "2 0 7 100000100 0 1 100 100" means play mode 2, single 0, colour 7,
        // FilEst0 and screenControl checked, scene 0, address 1 and sizes 100 and 100.
        StringBuilder s = new StringBuilder();
        for (String group : new String[]{"rdo_playMode", "rdo_singlePlay", "rdo_color"}) {
            for (int i = 0; i < 16; i++) {
                View v = view(c, group + i);
                // The null check lets one loop up to 16 cover groups with fewer buttons. A group
                // with nothing checked adds nothing, and two checked buttons would both appear.
                if (v != null && ((Checkable) v).isChecked()) s.append(i).append(' ');
            }
        }
        for (String box : "FilEst0 FilEst2 closeLight XImage YImage XYSwape screenControl soundControl lockScene".split(" ")) {
            s.append(((Checkable) view(c, "chk_" + box)).isChecked() ? 1 : 0);
        }
        for (String field : new String[]{"sceneNum", "addrNum", "xSize", "ySize"}) {
            s.append(' ').append(((TextView) view(c, "edt_" + field)).getText());
        }
        return s.toString();
    }

    @Test
    public void controlTabShowsAndSetsTheParameters() throws Exception {
        LaserLight_Main_Activity tabs = AppRun.openDevice("DQF6");
        Activity control = AppRun.tab(tabs, 1);
        connect(tabs);
        assertEquals("2 0 7 100000100 0 1 100 100", shown(control));   // the stand-in's first set, asked for on connect

        byte[] second = {1, 1, -1, 0, 10, 0, 5, 0, 3, 0, 4, 0, 44, 1, 2, 1, 1, 1, 0, 50, 60, 1, 1};
        // Copies into the device's existing parameter array, so the next parameter request is
        // answered with these bytes.
        System.arraycopy(second, 0, AppRun.laser.parameters, 0, second.length);
        tabs.getTabHost().setCurrentTab(0);
        // Leaving and re-entering tab 1 makes the Control tab ask the device again; the wait below
        // sees the new values.
        tabs.getTabHost().setCurrentTab(1);
        AppRun.waitFor(() -> shown(control).equals("0 3 2 111111011 4 300 50 60"));

        view(control, "rdo_playMode3").performClick();
        ((TextView) view(control, "edt_addrNum")).setText("42");
        view(control, "rdo_color5").performClick();
        ((TextView) view(control, "edt_xSize")).setText("20");
        Thread.sleep(600);   // the screen takes no click for 500 ms after a request
        view(control, "btn_sendPara").performClick();
        // This array differs from second only at indices 0, 12, 13, 14 and 19. Every other byte
        // the device held must come back unchanged in the send.
        byte[] set = {4, 1, -1, 0, 10, 0, 5, 0, 3, 0, 4, 0, 42, 0, 5, 1, 1, 1, 0, 20, 60, 1, 1};
        // the screen already shows what was typed: wait for the device to take it
        AppRun.waitFor(() -> Arrays.equals(set, AppRun.laser.parameters) && shown(control).equals("3 3 5 111111011 4 42 20 60"));
        assertArrayEquals(set, AppRun.laser.parameters);
        Thread.sleep(600);
        view(control, "chk_lockScene").performClick();
        // Unchecking the lock box must clear byte 22 on the device and the last of the nine box
        // digits on screen.
        AppRun.waitFor(() -> AppRun.laser.parameters[22] == 0 && shown(control).equals("3 3 5 111111010 4 42 20 60"));
    }

    @Test
    public void keyPanelSendsEachKeyAndShowsTheStatusFrame() throws Exception {
        LaserLight_Main_Activity tabs = AppRun.openDevice("DQF6");
        connect(tabs);
        // The key panel is built directly from an Intent instead of being opened through a tab.
        Activity panel = Robolectric.buildActivity(LaserLight_Control_Activity.class, new Intent(tabs, LaserLight_Control_Activity.class)).setup().get();
        String keys = "intr dmx edmx 1 2 3 4 5 6 7 8 9 minus 0 add set rgb seq bout sound enter";
        // 21 keys are clicked in this order, and codes lists 21 values in the same order.
        for (String key : keys.split(" ")) view(panel, "drk_" + key).performClick();
        String codes = "[209, 177, 241, 145, 129, 225, 240, 212, 200, 180, 204, 216, 152, 140, 189, 136, 156, 173, 161, 165, 169]";
        // Only frames with byte 1 = 2 are counted. Byte 8 is read unsigned, so a stored -47
        // becomes 209.
        AppRun.waitFor(() -> AppRun.laser.received.stream().filter(f -> f[1] == 2).map(f -> f[8] & 0xFF)
                .collect(Collectors.toList()).toString().equals(codes));

        View row = (View) view(panel, "v_number0").getParent();
        // A snapshot from before the status frame, compared at the end.
        Bitmap before = AppRun.drawn(row);
        AppRun.laser.status(0x06, 0x5B, 0x4F, 0x66, 0b101001);   // numbers; flags app, set and intr
        int on = panel.getColor(R.color.laserlight_control_result_true);
        // Waits until tv_app has a plain colour background, which is taken as the sign that the
        // status frame has been applied.
        AppRun.waitFor(() -> view(panel, "tv_app").getBackground() instanceof ColorDrawable);
        for (String flag : "app snd set sel dmx intr".split(" ")) {
            int color = ((ColorDrawable) view(panel, "tv_" + flag).getBackground()).getColor();
            // Each flag must use the "on" colour exactly when its name occurs in "app set intr".
            // No other flag name is a substring of that list, so contains is exact here.
            assertEquals(flag, "app set intr".contains(flag), color == on);
        }
        // Reads NumberView's private drawBooleans by reflection, so renaming that field breaks
        // this check.
        Field segments = NumberView.class.getDeclaredField("drawBooleans");
        segments.setAccessible(true);
        assertArrayEquals(new boolean[]{false, false, false, false, true, true, false}, (boolean[]) segments.get(view(panel, "v_number0")));
        // The bitmaps differ only if the row was redrawn with different content.
        assertFalse(before.sameAs(AppRun.drawn(row)));   // the row shows the digits
    }

    @Test
    public void deletingTheTfFilesEmptiesTheCard() throws Exception {
        LaserLight_Main_Activity tabs = AppRun.openDevice("DQF6");
        connect(tabs);
        AppRun.laser.files.put("TF1/0", new ByteArrayOutputStream());
        // One TF1 file and one BNC file; after the delete, only the BNC file may remain.
        AppRun.laser.files.put("BNC/1", new ByteArrayOutputStream());
        ListView menu = AppRun.tab(tabs, 4).findViewById(R.id.paralv_menulist);
        // Calls the menu's long-click listener directly for item 7, with a null view.
        menu.getOnItemLongClickListener().onItemLongClick(menu, null, 7, 7);
        // Confirms the dialog through its positive button.
        ShadowDialog.getLatestDialog().findViewById(R.id.widget_dialog_positive).performClick();
        AppRun.waitFor(() -> "Success!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Collections.singleton("BNC/1"), AppRun.laser.files.keySet());
    }
}
