/*
 * Stateless static helpers that convert ints, longs and shorts to and from byte arrays in big- or
 * little-endian order. They also cut, merge and overwrite byte arrays, format bytes as hex or bit
 * strings, turn full-width characters into half-width ones, and test strings for being blank.
 * Several of them build on one another: bytesToHexString formats each byte with byteToHex,
 * shortBytesToInt reads through byteToShort, and the little-endian short helpers swap the
 * big-endian result. Most methods do no null or length checks, so a short or null array raises the
 * usual runtime exception.
 */
package com.zenledex.hystagelight.SystemDefinedLevel.Utils;

import java.util.ArrayList;
import java.util.List;

public class System_DataType_Util {
    //int转为hex进制的字符串。
    public static String toHexUpperString(int inHex){
        String strTemp=Integer.toHexString(inHex).toUpperCase();
        // Only single digits are padded: 10 gives "0A" and 255 gives "FF", but 256 gives "100" and
        // -1 gives "FFFFFFFF".
        if(strTemp.length()==1){
            strTemp="0"+strTemp;
        }
        return strTemp;

    }
    //用来将全角转为半角
    public static String ToDBC(String input) {
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            // The full-width space 12288 becomes the ASCII space, 32.
            if (c[i] == 12288) {
                c[i] = (char) 32;
                continue;
            }

            // Full-width forms 65281..65374 shift down by 65248 to ASCII 33..126, so 'Ａ' (65313)
            // becomes 'A' (65).
            if (c[i] > 65280 && c[i] < 65375)
                c[i] = (char) (c[i] - 65248);
        }
        return new String(c);
    }

    /*
     * 从byte数组中取start到end的元素。
     * 输入参数：
     * bSources:原始的byte数组。
     * start：起始的坐标。
     * end：截止的坐标。
     * [return]byte[]数组。
     */
    public static byte[] getPartBytes(byte[] bSources,int start,int end){
        int length=end-start+1;
        byte[] tempBytes=null;
        // The range is inclusive: start 2 and end 4 on a 10-byte array returns 3 bytes. It returns
        // null unless that length is above 0 and strictly below the source length. start is not
        // checked, so a negative value throws.
        if(length>0&&length<bSources.length){
            tempBytes=new byte[length];
            for(int index=start;index<=end;index++){
                tempBytes[index-start]=bSources[index];
            }
        }
        return tempBytes;
    }
    /*
     * 取byte数组中的前N个元素。
     * 输入参数：
     * bSources:源数据。
     * iNum：需要的元素个数。
     * [return]byte[]数组。
     */
    public static byte[] getPartBytes(byte[] bSources,int iNum){
        byte[] tempBytes=null;
        // Returns null when iNum is zero, negative or larger than the source; iNum equal to the
        // source length copies the whole array.
        if(iNum>0&&iNum<=bSources.length){
            tempBytes=new byte[iNum];
            for(int index=0;index<iNum;index++){
                tempBytes[index]=bSources[index];
            }
        }
        return tempBytes;
    }
    /*
     * 将一个byte数组中的内容，从指定的位置开始替换到一个数组。
     * bDero：目标的byte数组。
     * bSour：源byte数组。
     * desstart：在目标数组中的起始位置。
     */
    public static byte[] replacePartBytes(byte[] bDero,byte[] bSour,int desstart){
        byte[] tempBytes=null;
        // The destination array is changed in place and also returned; with dest length 10, source
        // length 3 and start 7, 10 > 10 fails, so nothing is written and the method returns null.
        if(bDero!=null&&bSour!=null&&desstart>=0&&bDero.length>(bSour.length+desstart)){//目标数组的长度要大于源数组长度加上起始位置。
            for(int index=0;index<bSour.length;index++){
                bDero[index+desstart]=bSour[index];
            }
            tempBytes=bDero;
        }
        return tempBytes;
    }
    /*
     * 两个数组合并为一个数组。
     * 输入参数：
     * bFirstPart:前部分的数组。
     * bSecondPart：后部分的数组。
     */
    public static byte[] mergeBytes(byte[] bFirstPart,byte[] bSecondPart){
        // Either argument being null throws; an empty part just leaves the other part as the whole
        // result.
        byte[] bTemp=new byte[bFirstPart.length+bSecondPart.length];
        for(int index=0;index<bTemp.length;index++){
            if(index<bFirstPart.length){
                bTemp[index]=bFirstPart[index];
            }else{
                bTemp[index]=bSecondPart[index-bFirstPart.length];
            }
        }
        return bTemp;
    }

    /*
     * 巧妙实现byte只替换bytes数组中末尾的部分。
     * 输入参数：
     * bDes：要替换到的byte数组。
     * bSource：要替换的数组。
     * [return]替换完的byte[]数组。
     */
    public static byte[] replaceEndBytes(byte[] bDes,byte[] bSource){
        // Source index i lands at bDes.length-1-i, so the source is written in reverse order into
        // the tail: {1,2} into a 4-byte array sets [2]=2 and [3]=1. The array is changed in place,
        // and a source longer than bDes throws.
        for(int iIndex=bSource.length-1;iIndex>=0;iIndex--){
            bDes[bDes.length-1-iIndex]=bSource[iIndex];
        }
        return bDes;
    }
    /*
     * 根据byte[]数组，取定义位置key的long数。
     * 8个内字节组成一个long型的数。
     */
    public static long byteToLong(byte[] b,int key) {
        // Each byte is masked with 0xff before shifting, so a byte like 0x80 adds 0x80 instead of
        // sign-extending into ones in the high bits; reads b[key]..b[key+7] big-endian.
        return ((((long) b[key + 0] & 0xff) << 56) | (((long) b[key + 1] & 0xff) << 48) | (((long) b[key + 2] & 0xff) << 40) |
                (((long) b[key + 3] & 0xff) << 32) | (((long) b[key + 4] & 0xff) << 24) | (((long) b[key + 5] & 0xff) << 16) |
                (((long) b[key + 6] & 0xff) << 8) | (((long) b[key + 7] & 0xff) << 0));
    }
    /*
     * 8个内字节组成一个long型的数。
     */
    public static long byteToLong(byte[] b) {
        return ((((long) b[0] & 0xff) << 56) | (((long) b[1] & 0xff) << 48) | (((long) b[2] & 0xff) << 40) |
                (((long) b[3] & 0xff) << 32) | (((long) b[4] & 0xff) << 24) | (((long) b[5] & 0xff) << 16) |
                (((long) b[6] & 0xff) << 8) | (((long) b[7] & 0xff) << 0));
    }

    /*
     * 拆分一个长整型数为一个8个byte[]的数组（大端）。
     * 方法是一个字节一个字节的赋值。
     */
    public static byte[] longToByte(long number) {
        byte[] b = new byte[8];
        for (int i = 0; i < b.length; i++) {
            // Byte i takes bits 56-8i and up, so 1 gives {0,0,0,0,0,0,0,1}; byteToLong reads it
            // back unchanged.
            b[i] = (byte) (number >> (56 - 8 * i));//最高位保存在最前面
        }
        return b;
    }

    /*
     * byte数组转int，前提条件是byte数组长度为4
     * 输入参数：bRes：输入的byte数组。
     * [return]int转化的数值。
     */
    public static int byteToInt(byte[] bRes) {
        // Reads the first four bytes big-endian and ignores any bytes after them: {0,0,1,0} gives
        // 256.
        int targets = (bRes[0] & 0xff) << 24 | (bRes[1] & 0xff) << 16
                | (bRes[2] & 0xff) << 8 | (bRes[3] & 0xff);
        return targets;
    }
    /*
     * byte数组转int，前提条件是byte数组长度为4，
     * 输入参数：bRes输入的byte数组。key指定的起始位置。
     * [return]int转化的数值。
     */
    public static int byteToInt(byte[] bRes, int key) {
        int targets = (bRes[key + 0] & 0xff) << 24 | (bRes[key + 1] & 0xff) << 16 | (bRes[key + 2] & 0xff) << 8 | (bRes[key + 3] & 0xff);
        return targets;
    }
    /*
     * int 转byte数组，大端模式（高位在前）。
     * 比如十六位进制 0x090f 转化后末两个字节为 09 0f
     */
    public static byte[] intToBytesBigEndian(int value) {
        byte[] byteSrc = new byte[4];
        byteSrc[0] = (byte) (value >> 24);//直接强制转化就好
        byteSrc[1] = (byte) (value >> 16);
        byteSrc[2] = (byte) (value >> 8);
        byteSrc[3] = (byte) (value);
        return byteSrc;
    }
    //用来将int转换为字节小端的形式。
    public static byte[] intToBytesSmallEndian(int number) {
        byte[] result = new byte[4];
        // Little-endian puts the low byte first: 0x090f gives {0x0F,0x09,0x00,0x00}.
        result[0] = (byte) number;
        result[1] = (byte) (number >> 8);
        result[2] = (byte) (number >> 16);
        result[3] = (byte) (number >> 24);
        return result;
    }
    /*
     * byte[]转short（小端）
     */
    public static short byteToShort(byte[] b) {
        // The first byte is the low one: {0x34,0x12} gives 0x1234, which is 4660.
        short i = (short) (((b[0] & 0xff) << 0) | (((b[1] & 0xff) << 8) ));
        return i;
    }
    /*
     * 单个字节转为hex字段。
     */
    public static String byteToHex(byte b) {
        // Masking makes -1 come out as "FF" instead of the eight-digit form.
        String hex = Integer.toHexString(b & 0xFF);//temp&0xFF本质是强制转换byte类型
        if (hex.length() == 1) {//如果是16进制，转化为2个字符的形式。
            hex = '0' + hex;
        }
        hex=hex.toUpperCase();//全部转化为大写
        return hex;
    }
    /*
     * 16进制数字的表现形式。
     * 显式表现为00 01则，发送是0x0001
     */
    public static String bytesToHexString(byte[] src) {
        String hexString = "";
        for (int j = 0; j < src.length; j++) {
            // Each byte is followed by a space, including the last one: {1,(byte)0xAB} gives "01
            // AB ", and an empty array gives "".
            hexString += byteToHex(src[j]) + " ";
        }
        return hexString;
    }
    /*
     * 将两字节合成一个short后转为int。
     * 8bit的byte为(-128-127)，16bit的short为（-32768-32767）
     * short为负数时加上65536,short和int在计算时会自动转化为更大的范围即32bit，所以返回时转为更大范围的int。
     */
    public static int shortBytesToInt(byte[] bytes){
        int iRet=byteToShort(bytes);
        // Bytes {0xFF, 0xFF} read as -1 and return 65535; {0x00, 0x80} read as -32768 and return
        // 32768.
        iRet=iRet<0?iRet+65536:iRet;
        return iRet;
    }
    /*
     * 利用移位操作。
     */
    public static byte[] shortToByteArrayBigEndian(short s) {
        byte[] targets = new byte[2];
        for (int i = 0; i < targets.length; i++) {
            int offset = (targets.length - 1 - i) * 8;
            // Shifting right by 8 and then by 0 puts the high byte first; the mask keeps only the
            // low 8 bits of the sign-extended int.
            targets[i] = (byte) ((s >>> offset) & 0xff);
        }
        return targets;
    }

    public static byte[] shortToByteArraySamllEndian(short s){
        byte[] targets = shortToByteArrayBigEndian(s);
        byte temp;
        // Swapping the two big-endian bytes gives little-endian order: 0x1234 becomes {0x34,0x12}.
        temp=targets[0];
        targets[0]=targets[1];
        targets[1]=temp;
        return targets;
    }

    public static List<Byte> shortToByteListSamllEndian(short s){
        List<Byte> byteList=new ArrayList<Byte>();
        byte[] bytes= shortToByteArraySamllEndian(s);
        for(byte b:bytes){
            byteList.add(b);
        }
        return byteList;
    }
    public static List<Byte> shortToByteListBigEndian(short s){
        List<Byte> byteList=new ArrayList<Byte>();
        byte[] bytes= shortToByteArrayBigEndian(s);
        for(byte b:bytes){
            byteList.add(b);
        }
        return byteList;
    }
    public static byte[] ByteListToByteArray(List<Byte> byteList){
        // A null list returns null; a null element inside the list throws when it is unboxed.
        if(byteList==null){
            return null;
        }
        byte[] bytes=new byte[byteList.size()];
        for(int i=0;i<byteList.size();i++){
            bytes[i]=byteList.get(i);
        }
        return bytes;
    }
    /**
     * 将byte转换为一个长度为8的二进制字符串，每个字符代表一个bit
     */
    public static String byteToBit(byte b) {
        // Bits are written from most to least significant: 5 gives "00000101" and -1 gives
        // "11111111".
        return ""
                + (byte) ((b >> 7) & 0x1) + (byte) ((b >> 6) & 0x1)
                + (byte) ((b >> 5) & 0x1) + (byte) ((b >> 4) & 0x1)
                + (byte) ((b >> 3) & 0x1) + (byte) ((b >> 2) & 0x1)
                + (byte) ((b >> 1) & 0x1) + (byte) ((b >> 0) & 0x1);
    }
    //空判断
    public static boolean isEmptyOrNull(String str){
        if(str==null){
            return true;
        }
        // trim removes the spaces and control characters at each end, so a string that holds only
        // whitespace counts as empty.
        if(str.trim().length()==0){
            return true;
        }
        return false;
    }

}
