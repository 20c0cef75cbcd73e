/*
 * Computes the CRC16 used on every frame. getCrc16 covers a prefix of an array, addCrc16Bytes
 * appends it when a packet is built, and checkCRC tests a received buffer; BLEManager also relies
 * on checkCRC to detect the end of a frame.
 */
package com.zenledex.hystagelight.ProtocolLevel;

/**
 * CRC-16/MODBUS（多项式 0x8005 反射为 0xA001，初值 0xFFFF，"123456789" 的校验值 0x4B37），
 * 低字节在前附在帧尾。
 */
public class CRC16 {
    /** 一帧至少 8 字节包头 + 2 字节CRC，较短的分段不会误判为整帧 */
    private static final int MIN_FRAME_LENGTH = 10;

    public static int getCrc16(byte[] bytes, int length) {
        int crc = 0xFFFF;
        for (int i = 0; i < length; i++) {
            // & 0xFF keeps a negative byte from setting the upper bits: (byte)0x90 adds 0x90, not
            // 0xFFFFFF90.
            crc ^= bytes[i] & 0xFF;
            for (int j = 0; j < 8; j++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
        }
        return crc;
    }

    /** 末尾两字节是前面数据的CRC时为真 */
    public static boolean checkCRC(byte[] bytes) {
        if (bytes == null || bytes.length < MIN_FRAME_LENGTH) {
            return false;
        }
        int n = bytes.length;
        int crc = getCrc16(bytes, n - 2);
        // crc never exceeds 0xFFFF, so crc >> 8 is exactly the high byte compared against the last
        // byte.
        return (bytes[n - 2] & 0xFF) == (crc & 0xFF) && (bytes[n - 1] & 0xFF) == (crc >> 8);
    }

    /** 返回附加了CRC的新数组 */
    public static byte[] addCrc16Bytes(byte[] bytes) {
        int crc = getCrc16(bytes, bytes.length);
        byte[] out = new byte[bytes.length + 2];
        System.arraycopy(bytes, 0, out, 0, bytes.length);
        out[bytes.length] = (byte) crc;
        out[bytes.length + 1] = (byte) (crc >> 8);
        return out;
    }
}
