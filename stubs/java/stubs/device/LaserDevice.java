/*
 * Stand-in for the laser light device (the real hardware can't be had here). It answers each
 * request of the app's protocol (ProtocolLevel.LaserLightProtocol) as the device would: its
 * version text, a multi-line lamp info, the 23 parameter bytes it holds (and updates when set),
 * acks for DMX, key codes and patterns (with its buffer size), files taken frame by frame and
 * kept, and a delete of its TF-card files. Replies go out in 20-byte pieces. It keeps each whole
 * frame it was sent (received), may name another device in its version, may answer a file's
 * ready packet without its buffer size (shortReplies), may refuse a BLE connection (refuses),
 * may drop the classic link after its next reply (drops), and sends the key panel's status frame
 * unasked over BLE (status).
 * It is reached through Robolectric's Bluetooth shadows: ble() gives a scan result and a GATT
 * service 0000ffe0 with characteristic 0000ffe1 it answers on; classic() gives a bonded device
 * whose RFCOMM socket streams it reads and writes.
 */
package stubs.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import com.zenledex.hystagelight.BusinessLogicLevel.CommHandleManager;
import com.zenledex.hystagelight.ProtocolLevel.CRC16;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class LaserDevice {
    public static final String VERSION = "LS01_DQF6_V1.0";
    public static final String LAMP_INFO = "LS01 DQF6 laser\nTF card: ready\nDMX channels: 16";
    /** longest data section it takes in one frame */
    public static final int BUFFER = 512;
    /** play mode, close flag, enable bits, file count, checked bits, pattern, scene, address, colour, mirrors, swap, screen, sizes, sound, lock */
    public final byte[] parameters = {3, 0, -1, -1, 16, 0, 1, 0, 0, 0, 0, 0, 1, 0, 7, 0, 0, 0, 1, 100, 100, 0, 0};
    /** received files by "NAME/storage" */
    public final Map<String, ByteArrayOutputStream> files = new LinkedHashMap<>();
    /** channel values of each DMX request, in order of arrival */
    public final List<String> dmx = new CopyOnWriteArrayList<>();
    /** the buffer size it reports; a test may shrink it */
    public int buffer = BUFFER;
    /** how many file ready packets it still answers without its buffer size, as when busy; a test may set it */
    public int shortReplies;
    /** set, the classic link ends after the next reply, as when the device is switched off */
    public boolean drops;
    public BluetoothDevice device;
    public String version = VERSION;
    public boolean refuses;
    /** each whole frame the app sent, CRC included */
    public final List<byte[]> received = new CopyOnWriteArrayList<>();
    private Consumer<byte[]> notifier;
    private byte[] pending = new byte[0];
    private String receivingFile;
    private int nextFrame;

    /** Takes bytes as they arrive; once they make a whole frame, returns its reply in pieces. */
    public synchronized List<byte[]> receive(byte[] chunk) {
        byte[] all = Arrays.copyOf(pending, pending.length + chunk.length);
        System.arraycopy(chunk, 0, all, pending.length, chunk.length);
        pending = all;
        List<byte[]> pieces = new ArrayList<>();
        if (!CRC16.checkCRC(all)) return pieces;
        pending = new byte[0];
        received.add(all);
        byte[] reply = answer(all[1], Arrays.copyOfRange(all, 8, all.length - 2));
        for (int i = 0; i < reply.length; i += 20) pieces.add(Arrays.copyOfRange(reply, i, Math.min(reply.length, i + 20)));
        return pieces;
    }

    /** The data section of the last frame of command cmd taken, or null. */
    public byte[] last(int cmd) {
        byte[] data = null;
        for (byte[] f : received) if (f[1] == cmd) data = Arrays.copyOfRange(f, 8, f.length - 2);
        return data;
    }

    private byte[] answer(int cmd, byte[] data) {
        byte[] back = new byte[0];
        int status = 0;
        switch (cmd) {
            case 1: back = version.getBytes(StandardCharsets.UTF_8); break;
            case 16: back = LAMP_INFO.getBytes(StandardCharsets.UTF_8); break;
            case 7: back = parameters.clone(); break;
            case 8: System.arraycopy(data, 0, parameters, 0, parameters.length); back = parameters.clone(); break;
            case 17:
                receivingFile = new String(data, 0, 3, StandardCharsets.US_ASCII) + "/" + data[3];
                files.put(receivingFile, new ByteArrayOutputStream());
                nextFrame = 1; // fall through: reply with the buffer size
            case 5: back = cmd == 17 && shortReplies-- > 0 ? new byte[0] : new byte[]{(byte) buffer, (byte) (buffer >> 8)}; break;
            case 4: dmx.add(Arrays.toString(data)); break;
            case 18:
                int rank = (data[4] & 0xFF) | (data[5] & 0xFF) << 8;
                if (receivingFile != null && rank == nextFrame - 1) break; // the last frame again (a late ack): ack it
                if (receivingFile == null || rank != nextFrame++) status = 1;
                else files.get(receivingFile).write(data, 6, data.length - 6);
                break;
            case 19: files.keySet().removeIf(k -> k.endsWith("/0")); break; // storage 0 = TF card
            default: break; // 2 key code, 3 close light, 6 pattern: plain ack
        }
        byte[] reply = new byte[8 + back.length];
        reply[0] = 0x5A;
        reply[1] = (byte) cmd;
        reply[3] = (byte) 0xAA;
        reply[4] = (byte) back.length;
        reply[5] = (byte) (back.length >> 8);
        reply[6] = (byte) status;
        System.arraycopy(back, 0, reply, 8, back.length);
        return CRC16.addCrc16Bytes(reply);
    }

    /** A BLE device: found by a scan, it accepts a GATT connection and answers on 0000ffe1. */
    public static LaserDevice ble(String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        LaserDevice laser = new LaserDevice();
        laser.device = adapter.getRemoteDevice(address);
        ShadowBluetoothDevice shadowDevice = Shadow.extract(laser.device);
        shadowDevice.setName("DQF6-BLE");
        ShadowBluetoothLeScanner scanner = Shadow.extract(adapter.getBluetoothLeScanner());
        scanner.addScanResult(new ScanResult(laser.device, null, -60, 0));
        scanner.addScanResult(new ScanResult(laser.device, null, -62, 1));   // a scan reports a device again and again
        shadowDevice.setGattConnectionInterceptor(laser::serveGatt);
        return laser;
    }

    private void serveGatt(BluetoothGatt gatt) {
        if (refuses) {
            new Handler(Looper.getMainLooper()).post(() -> Shadow.<ShadowBluetoothGatt>extract(gatt).getGattCallback()
                    .onConnectionStateChange(gatt, 133, BluetoothGatt.STATE_DISCONNECTED));
            return;
        }
        BluetoothGattService service = new BluetoothGattService(UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic ffe1 = new BluetoothGattCharacteristic(UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
                        | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        ffe1.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(ffe1);
        ShadowBluetoothGatt shadowGatt = Shadow.extract(gatt);
        shadowGatt.addDiscoverableService(service);
        shadowGatt.allowCharacteristicNotification(ffe1);
        BluetoothGattCallback app = shadowGatt.getGattCallback();
        Handler main = new Handler(Looper.getMainLooper());
        notifier = piece -> main.post(() -> app.onCharacteristicChanged(gatt, ffe1, piece));
        // sees each write of the app, then notifies the reply piece by piece
        shadowGatt.setGattCallback(new BluetoothGattCallback() {
            @Override public void onConnectionStateChange(BluetoothGatt g, int status, int state) { app.onConnectionStateChange(g, status, state); }
            @Override public void onServicesDiscovered(BluetoothGatt g, int status) { app.onServicesDiscovered(g, status); }
            @Override public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) { app.onDescriptorWrite(g, d, status); }
            @Override public void onMtuChanged(BluetoothGatt g, int mtu, int status) { app.onMtuChanged(g, mtu, status); }
            @Override public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                for (byte[] piece : receive(c.getValue())) notifier.accept(piece);
                app.onCharacteristicWrite(g, c, status);
            }
        });
        main.post(() -> shadowGatt.getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothGatt.STATE_CONNECTED));
    }

    /** Notifies a status frame (byte 2 = 1, markers swapped) with the given bytes from byte 6 on. */
    public void status(int... values) {
        byte[] frame = new byte[6 + values.length];
        frame[0] = (byte) 0xAA;
        frame[2] = 1;
        frame[3] = 0x5A;
        for (int i = 0; i < values.length; i++) frame[6 + i] = (byte) values[i];
        notifier.accept(CRC16.addCrc16Bytes(frame));
    }

    /** A bonded classic device: it reads the RFCOMM socket's output and writes its replies back. */
    public static LaserDevice classic(String address) throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        LaserDevice laser = new LaserDevice();
        laser.device = adapter.getRemoteDevice(address);
        ((ShadowBluetoothDevice) Shadow.extract(laser.device)).setName("DQF6");
        // Bluetooth on and the device bonded, on the default adapter (Robolectric makes a new one for each test)
        // and on the one the app's classic link got first and keeps
        List<BluetoothAdapter> adapters = new ArrayList<>(Collections.singletonList(adapter));
        CommHandleManager app = CommHandleManager.getCommHandleManager();
        if (app != null) adapters.add(ReflectionHelpers.getField(app.getBluetoothClientManager(), "bluetoothApt"));
        for (BluetoothAdapter phone : adapters) {
            ShadowBluetoothAdapter shadow = Shadow.extract(phone);
            shadow.setEnabled(true);
            shadow.setBondedDevices(new HashSet<>(Collections.singletonList(laser.device)));
        }
        ShadowBluetoothSocket socket = Shadow.extract(laser.device.createRfcommSocketToServiceRecord(
                UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")));
        InputStream in = socket.getOutputStreamSink();
        OutputStream out = socket.getInputStreamFeeder();
        Thread pump = new Thread(() -> {
            byte[] buffer = new byte[2048];
            try {
                for (int n; (n = in.read(buffer)) > 0; ) {
                    for (byte[] piece : laser.receive(Arrays.copyOf(buffer, n))) {
                        out.write(piece);
                        out.flush();
                        Thread.sleep(5);
                    }
                    if (laser.drops) return;   // the app's reads fail once this writer is gone
                }
            } catch (Exception ended) {
                // the socket was closed
            }
        });
        pump.setDaemon(true);
        pump.start();
        return laser;
    }
}
