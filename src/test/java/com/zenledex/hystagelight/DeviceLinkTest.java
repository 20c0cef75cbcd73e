/*
 * Tests the Bluetooth link layer below the screens, driving BLEManager and BluetoothClientManager
 * directly against LaserDevice devices. A recording IBluetoothComm collects whole frames and state
 * codes as the managers report them from their own threads. The local waitFor pumps the main
 * looper, then waits a little longer so that a duplicate frame would also show up. The tests check
 * that a reply sent in pieces arrives as exactly one frame, that a link the device drops is
 * reported lost, and that a newer connect or a destroy silences an older attempt.
 */
package com.zenledex.hystagelight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zenledex.hystagelight.CommunicationLevel.BLEBluetooth.BLEDevice;
import com.zenledex.hystagelight.CommunicationLevel.BLEBluetooth.ble.BLEManager;
import com.zenledex.hystagelight.CommunicationLevel.BLEBluetooth.ble.OnBleConnectListener;
import com.zenledex.hystagelight.CommunicationLevel.BLEBluetooth.ble.OnDeviceSearchListener;
import com.zenledex.hystagelight.CommunicationLevel.Bluetooth.BluetoothClientManager;
import com.zenledex.hystagelight.CommunicationLevel.IBluetoothComm;
import com.zenledex.hystagelight.ProtocolLevel.LaserLightProtocol;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.device.LaserDevice;

/** The device answers a version request over BLE and over classic Bluetooth, each reply arriving in pieces. */
@RunWith(RobolectricTestRunner.class)
public class DeviceLinkTest {
    /**
     * CopyOnWriteArrayList, because callbacks add from worker threads while the test thread reads.
     */
    private final List<byte[]> frames = new CopyOnWriteArrayList<>();
    private final List<Integer> states = new CopyOnWriteArrayList<>();
    private final IBluetoothComm comm = new IBluetoothComm() {
        @Override public void receiveBytes(byte[] frame) { frames.add(frame); }
        @Override public void returnCommState(int state) { states.add(state); }
    };
    /**
     * Built once per test instance and sent unchanged by every test that asks for the version.
     */
    private final byte[] versionRequest = LaserLightProtocol.getInstance(null).getSoftVersionBytes();

    private void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // At most 300 rounds of 10 ms, about 3 s plus idle time.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Thread.sleep(150);   // a second frame would have come by now
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertOneVersionFrame() {
        assertEquals(1, frames.size());
        byte[] frame = frames.get(0);
        assertEquals(1, frame[1]);
        // Byte 1 is 1 as in the request, and the text from byte 8 to the end must equal
        // LaserDevice.VERSION.
        assertEquals(LaserDevice.VERSION, new String(frame, 8, frame.length - 8));
    }

    @Test
    public void bleDeviceFoundByScanAnswersVersion() throws Exception {
        LaserDevice laser = LaserDevice.ble("00:11:22:33:44:66");
        BLEManager ble = new BLEManager(comm);
        assertTrue(ble.initBle(RuntimeEnvironment.getApplication()));
        List<BLEDevice> found = new CopyOnWriteArrayList<>();
        ble.startDiscoveryDevice(new OnDeviceSearchListener() {
            @Override public void onDeviceFound(BLEDevice bleDevice) { found.add(bleDevice); }
            @Override public void onDiscoveryOutTime() { }
        }, 15000);
        // found is read straight after startDiscoveryDevice with no wait, so the scan result has
        // to be reported during that call.
        assertEquals(laser.device, found.get(0).getBluetoothDevice());
        ble.stopDiscoveryDevice();
        List<String> calls = new CopyOnWriteArrayList<>();
        // Records the name of every listener call. Returning null suits void methods only; a
        // listener method with a primitive return would fail on unboxing.
        OnBleConnectListener listener = (OnBleConnectListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{OnBleConnectListener.class}, (proxy, method, args) -> { calls.add(method.getName()); return null; });
        ble.connectBleDevice(RuntimeEnvironment.getApplication(), laser.device, 15000,
                "0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe1-0000-1000-8000-00805f9b34fb",
                "000ffe1-0000-1000-8000-00805f9b34fb", listener);
        // State 2 is awaited as the connected state, and getState must agree with it just below.
        waitFor(() -> states.contains(2));
        assertEquals(2, ble.getState());

        ble.sendMessage(versionRequest);
        waitFor(() -> !frames.isEmpty());
        assertOneVersionFrame();
        assertEquals(2, calls.stream().filter("onReceiveMessage"::equals).count());   // 24 bytes in 20 + 4
        ble.disConnectDevice();
    }

    @Test
    public void bondedClassicDeviceAnswersVersion() throws Exception {
        LaserDevice laser = LaserDevice.classic("00:11:22:33:44:77");
        BluetoothClientManager client = new BluetoothClientManager(comm);
        // The device must already appear among the bonded devices before any connect.
        assertTrue(client.getBondedDevices().contains(laser.device));
        client.connect(laser.device);
        waitFor(() -> states.contains(2));

        client.writeDatas(versionRequest);
        waitFor(() -> !frames.isEmpty());
        assertOneVersionFrame();
        client.destroyBluntoothComm();
    }

    @Test
    public void classicLinkDroppedByTheDeviceIsReportedLost() throws Exception {
        LaserDevice laser = LaserDevice.classic("00:11:22:33:44:88");
        BluetoothClientManager client = new BluetoothClientManager(comm);
        client.connect(laser.device);
        waitFor(() -> states.contains(2));
        laser.drops = true;
        client.writeDatas(versionRequest);
        // Up to 100 × 50 ms, about 5 s. Only sleeps, because the state is reported from the
        // manager's own thread.
        for (int i = 0; i < 100 && !states.contains(4); i++) Thread.sleep(50);   // a dead pipe's read fails within 3 s
        assertOneVersionFrame();
        // Exactly 1, 2, 4 in this order: the drop adds one state and no repeats.
        assertEquals(Arrays.asList(1, 2, 4), states);
        assertEquals(BluetoothClientManager.STATE_CONNECTFAILURE, client.getState());
        client.destroyBluntoothComm();
    }

    /** The socket the next connect gets (Robolectric hands out one socket until reset), its connect held until unblocked. */
    private ShadowBluetoothSocket heldSocket(LaserDevice laser) throws Exception {
        ShadowBluetoothSocket socket = Shadow.extract(laser.device.createRfcommSocketToServiceRecord(
                UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")));
        socket.blockConnect();
        return socket;
    }

    @Test
    public void aNewConnectOrDestroyCancelsThePendingAttempt() throws Exception {
        LaserDevice laser = LaserDevice.classic("00:11:22:33:44:99");
        // The first attempt gets the held socket and stays waiting in connect.
        heldSocket(laser);
        BluetoothClientManager client = new BluetoothClientManager(comm);
        client.connect(laser.device);
        Thread.sleep(500);   // the attempt waits in connect
        // Resetting drops the held socket so that the next connect gets a fresh one. The
        // LaserDevice is then made again for the same address.
        ShadowBluetoothDevice.reset();
        laser = LaserDevice.classic("00:11:22:33:44:99");
        client.connect(laser.device);
        waitFor(() -> states.contains(2));
        assertEquals(Arrays.asList(1, 1, 2), states);   // the cancelled attempt reports no failure
        client.writeDatas(versionRequest);
        waitFor(() -> !frames.isEmpty());
        assertOneVersionFrame();
        client.destroyBluntoothComm();

        states.clear();
        ShadowBluetoothDevice.reset();
        // Same setup again, but this time the manager is destroyed while connect is held, and only
        // then is the socket released.
        ShadowBluetoothSocket held = heldSocket(laser);
        client.connect(laser.device);
        Thread.sleep(500);
        client.destroyBluntoothComm();
        held.unblockConnect();
        // Any second state would be a fault, so this wait normally runs to its full timeout.
        waitFor(() -> states.size() > 1);
        assertEquals(Arrays.asList(1), states);   // the destroyed manager starts no link
        assertEquals(BluetoothClientManager.STATE_NONE, client.getState());
    }
}
