/*
 * Drives LaserLightProtocol's packet builders against an in-process LaserDevice and checks the
 * request and reply frames: CRC, header bytes and payload. Every request goes through ask, so each
 * check covers both what the protocol builds and how the reply is decoded. A second test decodes
 * PatternDatasChangeManager's tf1 bytes back into canvas points to check included angles and
 * clipping at the border of a 1000-unit canvas. A third builds a whole TF file from a two-scene
 * sequence and checks its layout and the progress bar it drives.
 */
package com.zenledex.hystagelight;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ProgressBar;

import com.zenledex.hystagelight.BusinessLogicLevel.PatternDatasChangeManager;
import com.zenledex.hystagelight.ModelLevel.DeviceConfig;
import com.zenledex.hystagelight.ModelLevel.Graphical;
import com.zenledex.hystagelight.ModelLevel.MyPoint;
import com.zenledex.hystagelight.ModelLevel.Scene;
import com.zenledex.hystagelight.ModelLevel.SceneItem;
import com.zenledex.hystagelight.ModelLevel.SceneSequence;
import com.zenledex.hystagelight.ProtocolLevel.CRC16;
import com.zenledex.hystagelight.ProtocolLevel.LaserLightProtocol;
import com.zenledex.hystagelight.SystemDefinedLevel.Utils.System_DataType_Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubs.device.LaserDevice;

/** Packets of LaserLightProtocol, their CRC, and the replies read the way CommHandleManager reads them. */
@RunWith(RobolectricTestRunner.class)
public class LaserLightProtocolTest {
    /**
     * A single polygon with two points, (0.1, 0.2) to (0.9, 0.8), in the JSON form a Scene takes
     * for pattern A.
     */
    private static final String LINE = "[{\"index\":0,\"startColor\":-65536,\"endColor\":-65536,\"isClosed\":false,\"textContext\":\"\","
            + "\"curGrapType\":\"POLYGON\",\"centerPoint\":{\"centerPointX\":0.5,\"centerPointY\":0.5},"
            + "\"curGrapRect\":{\"left\":0.1,\"top\":0.2,\"right\":0.9,\"bottom\":0.8},\"drawGrapPointList\":["
            + "{\"x\":0.1,\"y\":0.2,\"color\":-65536,\"startPoint\":true,\"originalPoint\":true},"
            + "{\"x\":0.9,\"y\":0.8,\"color\":-65536,\"startPoint\":false,\"originalPoint\":true}]}]";
    private final LaserLightProtocol protocol = LaserLightProtocol.getInstance(null);
    /**
     * JUnit builds a new test object for each test, so each test talks to a new device whose files
     * map starts empty.
     */
    private final LaserDevice device = new LaserDevice();

    /** Sends a request to the device; returns its reply as CommHandleManager gets it (CRC stripped). */
    private byte[] ask(byte[] request, int command) {
        // Every request must already end in a valid CRC and carry its command code in byte 1.
        assertTrue(CRC16.checkCRC(request));
        assertEquals(command, request[1]);
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        // The device may answer in several pieces. They are joined before the CRC check because
        // the CRC covers the whole frame.
        for (byte[] piece : device.receive(request)) reply.write(piece, 0, piece.length);
        byte[] frame = reply.toByteArray();
        assertTrue(CRC16.checkCRC(frame));
        // Dropping the two trailing CRC bytes leaves the frame as callers index it: 90 at 0, the
        // command at 1, -86 (0xAA as a signed byte) at 3, 0 at 6, and the payload from 8.
        frame = Arrays.copyOf(frame, frame.length - 2);
        assertEquals(90, frame[0]);
        assertEquals(command, frame[1]);
        assertEquals(-86, frame[3]);
        assertEquals(0, frame[6]);
        return frame;
    }

    /**
     * Payload of a stripped reply, decoded with the platform charset from byte 8 to the end.
     */
    private static String data(byte[] frame) {
        return new String(frame, 8, frame.length - 8);
    }

    @Test
    public void packetsCarryCrcAndRepliesReadAsCommHandleManagerReadsThem() {
        byte[] check = CRC16.addCrc16Bytes("123456789".getBytes());   // CRC-16/MODBUS check value 0x4B37
        assertEquals(0x37, check[9] & 0xFF);
        assertEquals(0x4B, check[10] & 0xFF);
        assertTrue(CRC16.checkCRC(check));
        // Flipping one bit of the data must fail the check, and so must a frame cut to 4 bytes.
        check[3] ^= 1;
        assertFalse(CRC16.checkCRC(check));
        assertFalse(CRC16.checkCRC(Arrays.copyOf(check, 4)));

        DeviceConfig config = new DeviceConfig();
        String version = data(ask(protocol.getSoftVersionBytes(), 1));
        assertTrue(version.split("_")[0].equals(config.deviceName) || version.contains("DQF6"));
        assertEquals(config.deviceType, version.substring(0, 4));
        assertTrue(data(ask(protocol.getDeviceFileBytes(new byte[]{84, 88, 84, 1}), 16)).contains("\n"));
        // The parameter reply carries 23 bytes after its 8-byte header. Setting 23 parameters back
        // gives a 31-byte reply, the same 8 + 23.
        assertEquals(23, ask(protocol.getDeviceParas(), 7).length - 8);
        List<Byte> paras = new ArrayList<>(Collections.nCopies(23, (byte) 2));
        assertEquals(31, ask(protocol.setDeviceParas(paras), 8).length);
        ask(protocol.getDMXDataBytes(Arrays.asList(255, 0, 128)), 4);

        // a file: the ready packet names it in bytes 8-11; frames from 1 fit the device's buffer
        byte[] file = new byte[1200];
        // The (byte) cast wraps every 256 bytes. A dropped or misplaced chunk therefore changes
        // the bytes compared at the end.
        for (int i = 0; i < file.length; i++) file[i] = (byte) i;
        byte[] ready = protocol.getReadyFileBytes("TF1".getBytes(), file.length, (byte) 0);
        // getPartBytes takes bytes 8 through 11 inclusive: the name TF1 padded with a zero, which
        // every send frame repeats.
        byte[] suffix = System_DataType_Util.getPartBytes(ready, 8, 11);
        assertArrayEquals(new byte[]{'T', 'F', '1', 0}, suffix);
        byte[] readyReply = ask(ready, 17);
        // Bytes 8-9 of the ready reply give the device buffer length, and 12 is taken off to leave
        // room for the frame's own bytes. If they read 512, chunks are 500 bytes and ranks 1, 2
        // and 3 carry 500, 500 and 200.
        int cacheLng = System_DataType_Util.shortBytesToInt(new byte[]{readyReply[8], readyReply[9]}) - 12;
        // Ranks count from 1, one per chunk. The last chunk is shorter when the file length is not
        // a multiple of cacheLng.
        for (int start = 0, rank = 1; start < file.length; start += cacheLng, rank++) {
            byte[] chunk = Arrays.copyOfRange(file, start, Math.min(file.length, start + cacheLng));
            byte[] frame = protocol.getSendFileBytes((short) rank, suffix, chunk);
            // Ten bytes of each frame are allowed outside the device buffer.
            assertTrue(frame.length - 10 <= LaserDevice.BUFFER);
            ask(frame, 18);
        }
        // The device keys the stored file as TF1/0. The joined chunks must equal the original
        // bytes in order.
        assertArrayEquals(file, device.files.get("TF1/0").toByteArray());
        ask(protocol.deleteTFFile("TF1"), 19);
        assertTrue(device.files.isEmpty());

        // a scene: DMX, then pattern length (5) and the points (6), trimmed to what the device holds
        Scene scene = new Scene();
        scene.setChannelByteList(Arrays.asList(1, 2, 3));
        scene.setPattrenAJsonStr(LINE);
        List<byte[]> packets = protocol.getSendSceneDatas(scene);
        // The three packets come in the order DMX, pattern length, points.
        assertEquals(3, packets.size());
        byte[] points = packets.get(2);
        // Bytes 8-9 of the length packet give the points packet's size minus 10.
        assertEquals(points.length - 10, System_DataType_Util.shortBytesToInt(new byte[]{packets.get(1)[8], packets.get(1)[9]}));
        // The trimmed frame keeps 4 payload bytes between the 8-byte header and the 2-byte CRC,
        // and the device still accepts it as command 6. A limit of 3 yields null instead.
        byte[] trimmed = protocol.removeOutCachePatternsDatas(points, (short) 6);
        assertEquals(8 + 4 + 2, trimmed.length);
        ask(trimmed, 6);
        assertNull(protocol.removeOutCachePatternsDatas(points, (short) 3));
    }

    /** One shape's tf1 points on a 1000 canvas, read back as {x, y, included angle}. */
    private static List<int[]> tf1(int... xy) {
        List<MyPoint> points = new ArrayList<>();
        for (int i = 0; i < xy.length; i += 2) points.add(new MyPoint(xy[i], xy[i + 1]));
        Graphical g = new Graphical();
        g.setDrawGrapPointList(points);
        // Uses a 1000-wide canvas with one shape. tf1 returns four bytes per emitted point.
        List<Byte> data = new PatternDatasChangeManager(1000).getPatternData_tf1(Collections.singletonList(g));
        List<int[]> out = new ArrayList<>();
        for (int i = 0; i < data.size(); i += 4) {
            // Bytes 0-1 are little-endian. Their low 12 bits give the distance from the canvas
            // centre, where 4095 stands for 0.98 of 999.
            int radius = (data.get(i) & 0xFF | (data.get(i + 1) & 0xFF) << 8) & 0xFFF;
            // Bytes 2-3 are little-endian. The low 10 bits give the direction as a fraction of a
            // full turn, and the bits above them give the included angle.
            int angle = data.get(i + 2) & 0xFF | (data.get(i + 3) & 0xFF) << 8;
            double d = radius / 0.98 / 4095 * 999, a = (angle & 0x3FF) / 1024.0 * 2 * Math.PI;
            // Converts back around the centre (500, 500), subtracting the sine for y. Radius 0
            // decodes to (500, 500), and direction 0 points toward x = 1000.
            out.add(new int[]{(int) Math.round(500 + d * Math.cos(a)), (int) Math.round(500 - d * Math.sin(a)), angle >> 10});
        }
        return out;
    }

    private static void assertAt(int x, int y, int[] point) {
        // A tolerance of 6 canvas units absorbs the rounding of the 12-bit radius and the 10-bit
        // direction.
        assertEquals(x, point[0], 6);
        assertEquals(y, point[1], 6);
    }

    @Test
    public void patternPointsCarryTheirAnglesAndAreCutAtTheCanvasBorder() {
        assertEquals(31, tf1(100, 100, 900, 100, 900, 900).get(1)[2]);   // a right angle: 0.5 * 63
        // The segment from (-100, -300) to (100, 100) rises 400 over 200 across. It reaches y = 0
        // after 300/400 of the way, at x = -100 + 150 = 50.
        List<int[]> in = tf1(-100, -300, 100, 100), out = tf1(100, 100, -100, -300);
        assertEquals(2, in.size());
        assertAt(50, 0, in.get(0));                                      // enters through the top edge
        assertEquals(2, out.size());
        assertAt(50, 0, out.get(1));                                     // and leaves there
        assertEquals(0, tf1(500, -100, 500, -50).size());                // both above the canvas
        assertEquals(0, tf1(-100, 500, -50, 500).size());                // both left of it
        // The slope is 200/1200. At x = 0, y is 400 + 100/6 ≈ 417; at x = 1000, y is 400 + 1100/6
        // ≈ 583.
        List<int[]> across = tf1(-100, 400, 1100, 600);
        assertEquals(2, across.size());
        assertAt(0, 417, across.get(0));
        assertAt(1000, 583, across.get(1));
        // Points 0 and 1 are where the vertical segment enters at the bottom and leaves at the
        // top. The third segment, (500, -1000) to (600, 300), re-enters at y = 0, where x = 500 +
        // 100·1000/1300 ≈ 577.
        assertAt(577, 0, tf1(500, 1100, 500, -1000, 600, 300).get(2));  // re-entry after spanning it
    }

    @Test
    public void tfFileHoldsTheSequenceAndAdvancesTheProgressBar() {
        Scene withPattern = new Scene();
        withPattern.setChannelByteList(Arrays.asList(10, 20));
        withPattern.setPattrenAJsonStr(LINE);
        Scene plain = new Scene();
        plain.setChannelByteList(Arrays.asList(30));
        List<SceneItem> items = new ArrayList<>();
        // Builds two items of 5000 ms with two plays each. Only the second, plain scene is locked.
        for (Scene scene : new Scene[]{withPattern, plain}) {
            SceneItem item = new SceneItem();
            item.setScene(scene);
            item.setPlayTime(5000);
            item.setPlayCount(2);
            item.setLockState(scene == plain);
            items.add(item);
        }
        SceneSequence sequence = new SceneSequence();
        sequence.setSceneItemList(items);
        // A horizontal-style bar keeps a maximum and progress that can be read back.
        ProgressBar bar = new ProgressBar(RuntimeEnvironment.getApplication(), null, android.R.attr.progressBarStyleHorizontal);

        byte[] tf = protocol.getTFFileData(sequence, bar);

        // For two items, both the maximum and the final progress are 3.
        assertEquals(3, bar.getMax());
        assertEquals(3, bar.getProgress());
        assertEquals("TF1", new String(tf, 0, 3));
        // Bytes 4 to 9 are three 16-bit little-endian values: 2, 1 and 1. The first matches the
        // item count.
        assertArrayEquals(new byte[]{2, 0, 1, 0, 1, 0}, Arrays.copyOfRange(tf, 4, 10));
        assertEquals(2, tf[16]);   // relation value of item 1: the next item is locked
        int pointBytes = protocol.getSendSceneDatas(withPattern).get(2).length - 10;
        // The file is 10 head bytes, 14 + 2 for the item with two channels, 14 + 1 for the item
        // with one, 2 more, and the pattern's point bytes. So each item costs 14 bytes plus one
        // per channel.
        assertEquals(10 + (14 + 2) + (14 + 1) + 2 + pointBytes, tf.length);
    }
}
