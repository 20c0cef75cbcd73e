/*
 * Builds every request sent to the laser light. getPacket wraps a command number and payload in
 * the 8-byte header and appends CRC16, while the public methods only prepare payloads for it: DMX
 * values, parameters, file-transfer frames and pattern points. Patterns and scenes are turned into
 * points by PatternDatasChangeManager, using the canvas width held by the singleton. getTFFileData
 * assembles a whole scene sequence into the TF card file layout. Methods returning lists give the
 * packets in the order they must be sent.
 */
package com.zenledex.hystagelight.ProtocolLevel;

import android.widget.ProgressBar;

import com.zenledex.hystagelight.BusinessLogicLevel.FilesManager.BaseFilesManager;
import com.zenledex.hystagelight.BusinessLogicLevel.PatternDatasChangeManager;
import com.zenledex.hystagelight.ModelLevel.CanvasScreen;
import com.zenledex.hystagelight.ModelLevel.Graphical;
import com.zenledex.hystagelight.ModelLevel.Scene;
import com.zenledex.hystagelight.ModelLevel.SceneItem;
import com.zenledex.hystagelight.ModelLevel.SceneSequence;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 激光灯通讯协议：组包（带CRC16）
 * 请求帧：[0]0xAA [1]命令 [2]0（APP发出） [3]0x5A [4-5]数据长度(小端) [6]状态0 [7]0 [8..]数据 [末2]CRC16
 * 应答帧同样布局，[0]0x5A [3]0xAA，[6]为状态（0成功）。
 * 命令：1 版本，2 按键码，3 关灯，4 DMX，5 图案长度，6 图案数据，7 读参数，8 写参数，
 * 16 设备文件信息，17 准备发送文件，18 文件帧，19 删除TF卡文件。
 */
public class LaserLightProtocol {
    private static final int CMD_VERSION = 1, CMD_CONTROLCODE = 2, CMD_CLOSELIGHT = 3, CMD_DMX = 4,
            CMD_PATTERNLENGTH = 5, CMD_PATTERNDATA = 6, CMD_GETPARAS = 7, CMD_SETPARAS = 8,
            CMD_DEVICEFILE = 16, CMD_READYFILE = 17, CMD_FILEFRAME = 18, CMD_DELETETF = 19;
    private static final int HEAD_LENGTH = 8;
    /** 画布未建立时按此边长换算场景图案（场景里存的是比例坐标） */
    private static final int DEFAULT_CANVAS_WIDTH = 1000;

    private static LaserLightProtocol laserLightProtocol;
    /**
     * Changed only by a non-null argument to getInstance; its width is read each time it is
     * needed, so a canvas resized later is picked up.
     */
    private CanvasScreen canvasScreen;

    private LaserLightProtocol() {
    }

    /**
     * 单例；传入非空画布时替换原来的画布，宽度在用时才读取
     */
    public static synchronized LaserLightProtocol getInstance(CanvasScreen canvasScreen) {
        if (laserLightProtocol == null) {
            laserLightProtocol = new LaserLightProtocol();
        }
        if (canvasScreen != null) {
            laserLightProtocol.canvasScreen = canvasScreen;
        }
        return laserLightProtocol;
    }

    private int getCanvasWidth() {
        // Widths of 0 or 1 count as not yet laid out and fall back to 1000.
        return canvasScreen != null && canvasScreen.width > 1 ? canvasScreen.width : DEFAULT_CANVAS_WIDTH;
    }

    /**
     * 组一个请求帧并附加CRC
     */
    private static byte[] getPacket(int command, byte[] datas) {
        // A null payload gives an 8-byte header plus CRC, 10 bytes in all.
        int length = datas == null ? 0 : datas.length;
        // Bytes 2, 6 and 7 stay at the array default 0, which is the sender and status value the
        // header layout expects.
        byte[] packet = new byte[HEAD_LENGTH + length];
        packet[0] = (byte) 0xAA;
        packet[1] = (byte) command;
        packet[3] = 0x5A;
        // Length is stored little endian in 16 bits (300 data bytes give 0x2C, 0x01); bits above
        // 16 are not stored.
        packet[4] = (byte) length;
        packet[5] = (byte) (length >> 8);
        if (length > 0) {
            System.arraycopy(datas, 0, packet, HEAD_LENGTH, length);
        }
        return CRC16.addCrc16Bytes(packet);
    }

    private static byte[] toBytes(List<? extends Number> list) {
        byte[] bytes = new byte[list == null ? 0 : list.size()];
        for (int i = 0; i < bytes.length; i++) {
            // byteValue keeps the low 8 bits, so 200 becomes (byte)0xC8 and 300 becomes 44; a null
            // list gives an empty array.
            bytes[i] = list.get(i).byteValue();
        }
        return bytes;
    }

    /**
     * ByteArrayOutputStream.write(int) keeps only the low byte, so this emits value little endian
     * (0x1234 becomes 0x34, 0x12) and drops bits above 16.
     */
    private static void writeShort(ByteArrayOutputStream out, int value) {
        out.write(value);
        out.write(value >> 8);
    }

    public byte[] getSoftVersionBytes() {
        return getPacket(CMD_VERSION, null);
    }

    /** 数据：3字节文件类型 + 1字节序号 */
    public byte[] getDeviceFileBytes(byte[] nameAndIndex) {
        return getPacket(CMD_DEVICEFILE, nameAndIndex);
    }

    /** 每个通道值一个字节，按通道顺序 */
    public byte[] getDMXDataBytes(List<Integer> dmxList) {
        return getPacket(CMD_DMX, toBytes(dmxList));
    }

    public byte[] getControlCode(byte controlCode) {
        return getPacket(CMD_CONTROLCODE, new byte[]{controlCode});
    }

    public byte[] getCloseLightBytes() {
        return getPacket(CMD_CLOSELIGHT, null);
    }

    public byte[] getDeviceParas() {
        return getPacket(CMD_GETPARAS, null);
    }

    /** 23 字节参数，设备原样回复 */
    public byte[] setDeviceParas(List<Byte> paramterList) {
        return getPacket(CMD_SETPARAS, toBytes(paramterList));
    }

    /** 数据：文件类型名 + 序号0 */
    public byte[] deleteTFFile(String name) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(name.getBytes(), 0, name.length());
        out.write(0);
        return getPacket(CMD_DELETETF, out.toByteArray());
    }

    /**
     * 数据：[8-10]3字节文件名 [11]存储位置 [12-15]文件长度(小端)
     */
    public byte[] getReadyFileBytes(byte[] name, int fileLength, byte storageLocation) {
        // Name at 0..2 (a shorter name leaves zeros, a longer one is cut to 3), storage location
        // at 3, and length at 4..7, so 0x00012345 becomes 45 23 01 00.
        byte[] datas = new byte[8];
        System.arraycopy(name, 0, datas, 0, Math.min(3, name.length));
        datas[3] = storageLocation;
        for (int i = 0; i < 4; i++) {
            datas[4 + i] = (byte) (fileLength >> (8 * i));
        }
        return getPacket(CMD_READYFILE, datas);
    }

    /**
     * 数据：4字节文件名与存储位置 + 帧序(小端，从1开始) + 本帧文件数据
     */
    public byte[] getSendFileBytes(short frameRank, byte[] fileSuffBytes, byte[] frameDatas) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(fileSuffBytes, 0, fileSuffBytes.length);
        // A rank over 32767 is negative as a short, but its low 16 bits are written unchanged, so
        // ranks up to 65535 keep their bit pattern.
        writeShort(out, frameRank);
        out.write(frameDatas, 0, frameDatas.length);
        return getPacket(CMD_FILEFRAME, out.toByteArray());
    }

    /**
     * 图案：命令5（图案数据长度，小端）后跟命令6（tf1 点数据，每点4字节）
     */
    public List<byte[]> getSendPatternOrderDatas(List<Graphical> recList) {
        // Command 5 carries the byte length of the point data, not the point count: 100 points of
        // 4 bytes give 400, sent as 0x90, 0x01.
        byte[] patternDatas = toBytes(new PatternDatasChangeManager(getCanvasWidth()).getPatternData_tf1(recList));
        List<byte[]> list = new ArrayList<byte[]>();
        list.add(getPacket(CMD_PATTERNLENGTH, new byte[]{(byte) patternDatas.length, (byte) (patternDatas.length >> 8)}));
        list.add(getPacket(CMD_PATTERNDATA, patternDatas));
        return list;
    }

    /**
     * 按设备可缓存长度截取命令6的数据（按4字节点对齐），重新组包；放不下时返回null
     */
    public byte[] removeOutCachePatternsDatas(byte[] patternPacket, short canCacheLng) {
        // Payload length is the packet minus the 8 header bytes and the 2 CRC bytes; getPacket
        // computes a fresh CRC for the shortened payload.
        int dataLength = patternPacket.length - HEAD_LENGTH - 2;
        // Rounded down to whole 4-byte points: 400 data bytes with canCacheLng 250 keep 248, while
        // a limit under 4 or a negative short gives null.
        int keep = Math.min(dataLength, canCacheLng) / 4 * 4;
        if (keep <= 0) {
            return null;
        }
        byte[] datas = new byte[keep];
        System.arraycopy(patternPacket, HEAD_LENGTH, datas, 0, keep);
        return getPacket(CMD_PATTERNDATA, datas);
    }

    /** 场景的A、B图案（比例坐标的JSON）还原成画布上的图形 */
    private List<Graphical> getScenePatterns(Scene scene) {
        List<Graphical> list = new ArrayList<Graphical>();
        int width = getCanvasWidth();
        // Pattern A is converted before B, so A's graphics come first; empty strings are skipped,
        // and a JSON error drops only that one pattern.
        for (String json : new String[]{scene.getPattrenAJsonStr(), scene.getPattrenBJsonStr()}) {
            if (!json.equals("")) {
                try {
                    // The same width is passed for both dimensions, treating the canvas as square.
                    list.addAll(BaseFilesManager.getGraphicalList(new JSONArray(json), width, width));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    /**
     * 场景：DMX 通道值，有图案时再加命令5、命令6（A、B图案合在同一个命令6里，且必须在最后）
     */
    public List<byte[]> getSendSceneDatas(Scene scene) {
        List<byte[]> list = new ArrayList<byte[]>();
        // DMX values are always sent first, even when the scene has no pattern.
        list.add(getDMXDataBytes(scene.getChannelByteList()));
        List<Graphical> patterns = getScenePatterns(scene);
        // A and B share one graphics list, so a single command 5/6 pair carries both, after the
        // DMX packet.
        if (patterns.size() > 0) {
            list.addAll(getSendPatternOrderDatas(patterns));
        }
        return list;
    }

    /**
     * TF卡文件（小端）："TF1"，版本1，场景数u16，场景组数u16，图案数u16；
     * 每个场景：播放时间u32，播放次数u16，关联值u16，锁定u8，通道数u8+通道值，图案A序号u16，图案B序号u16（0xFFFF无）；
     * 然后每个图案：点数u16 + tf1 点数据。每写完一个场景或图案进度条前进一格。
     */
    public byte[] getTFFileData(SceneSequence sceneSequence, ProgressBar progressBar) {
        // A null sequence or item list produces a header-only file with zero counts.
        List<SceneItem> items = sceneSequence == null || sceneSequence.getSceneItemList() == null
                ? new ArrayList<SceneItem>() : sceneSequence.getSceneItemList();
        if (sceneSequence != null) {
            // Runs before any item is read, so getRelationValue below sees whatever this updates.
            sceneSequence.updateRelationValue();
        }
        int patternsCount = sceneSequence == null ? 0 : sceneSequence.getPatternsCount();
        if (progressBar != null) {
            // Max is one step per scene plus patternsCount; the loop adds one step per scene and
            // one per non-empty pattern slot.
            progressBar.setMax(items.size() + patternsCount);
            progressBar.setProgress(0);
        }
        PatternDatasChangeManager patternManager = new PatternDatasChangeManager(getCanvasWidth());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayOutputStream patternTable = new ByteArrayOutputStream();
        // The 10-byte header is 'T', 'F', '1', version 1, then three u16 counts.
        out.write('T');
        out.write('F');
        out.write('1');
        out.write(1);
        writeShort(out, items.size());
        writeShort(out, sceneSequence == null ? 0 : sceneSequence.getSceneGroupCount());
        writeShort(out, patternsCount);
        int patternIndex = 0;
        for (SceneItem item : items) {
            // Play time as u32 little endian, written as its low 16 bits and then its high 16
            // bits.
            writeShort(out, item.getPlayTime());
            writeShort(out, item.getPlayTime() >> 16);
            writeShort(out, item.getPlayCount());
            writeShort(out, item.getRelationValue());
            out.write(item.getLockState() ? 1 : 0);
            Scene scene = item.getScene();
            byte[] channels = toBytes(scene == null ? null : scene.getChannelByteList());
            // The channel count is a single byte; write keeps only the low 8 bits of the length.
            out.write(channels.length);
            out.write(channels, 0, channels.length);
            // Slot A, then slot B; an item without a Scene writes two empty slots.
            for (String json : scene == null ? new String[]{"", ""} : new String[]{scene.getPattrenAJsonStr(), scene.getPattrenBJsonStr()}) {
                if (json.equals("")) {
                    // 0xFFFF marks an empty slot, and no pattern-table entry is made for it.
                    writeShort(out, 0xFFFF);
                    continue;
                }
                List<Graphical> graphicals = new ArrayList<Graphical>();
                // A JSON error leaves an empty list, which still gets a table entry with point
                // count 0 and uses up an index.
                try {
                    graphicals = BaseFilesManager.getGraphicalList(new JSONArray(json), getCanvasWidth(), getCanvasWidth());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                byte[] points = toBytes(patternManager.getPatternData_tf1(graphicals));
                // Point count is bytes / 4, since each tf1 point is 4 bytes, so 400 bytes are
                // written as 100.
                writeShort(patternTable, points.length / 4);
                patternTable.write(points, 0, points.length);
                // Indices are assigned in order of appearance, starting at 0 and counting across
                // all scenes, so the same pattern used twice is stored twice.
                writeShort(out, patternIndex++);
                if (progressBar != null) {
                    progressBar.incrementProgressBy(1);
                }
            }
            if (progressBar != null) {
                progressBar.incrementProgressBy(1);
            }
        }
        // The pattern table follows all scene records, and its entries appear in index order.
        byte[] table = patternTable.toByteArray();
        out.write(table, 0, table.length);
        return out.toByteArray();
    }
}
