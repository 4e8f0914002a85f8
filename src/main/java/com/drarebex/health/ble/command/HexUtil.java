/*
 * Static helpers for moving between integers, hex strings, binary strings and byte arrays, plus
 * UTF-8 encoding and array joining. Hex from algorismToHEXString is upper case and padded to whole
 * bytes, while bytesToHexString and toHexString give lower case.
 */
package com.drarebex.health.ble.command;

import java.io.UnsupportedEncodingException;

public class HexUtil {

    /**
     * 10进制的数,转成16进制的字符串
     *
     * @param n 十进制的数
     * @return 16进制的字符串
     */
    public static String algorismToHEXString(int n) {
        String HEXString = "";
        HEXString =Integer.toHexString(n);
        // Pads odd lengths to whole bytes: 10 gives "a" and then "0A", and 256 gives "0100"; a
        // negative input gives eight two's-complement digits, e.g. -1 gives "FFFFFFFF".
        if (HEXString.length() % 2 == 1) {
            HEXString = "0"+HEXString;
        }
        return HEXString.toUpperCase();
    }

    /**
     *  16进制的字符串，转成10进制整数
     * @param hex 16进制的字符串
     * @return  10进制整数
     */
    public static int hexStringToAlgorism(String hex) {
        hex = hex.toUpperCase();
        int max = hex.length();
        int result = 0;
        // Walks back from the last character, weighting each by 16 to the power of its distance
        // from the end; letters map by subtracting 55, so 'A' is 10. E.g. "1F" gives 15 + 1·16 =
        // 31.
        for (int i = max; i > 0; i--) {
            char c = hex.charAt(i - 1);
            int algorism = 0;
            if (c >= '0' && c <= '9') {
                algorism = c - '0';
            } else {
                algorism = c - 55;
            }
            result += Math.pow(16, max - i) * algorism;
        }
        return result;
    }

    /**
     *把16进制字符串转换成字节数组
     * @param hex
     * @return
     */
    public static byte[] hexStringToBytes(String hex) {
        if (hex == null || hex.equals("")) {
            return null;
        }
        hex = hex.toUpperCase();
        // An odd-length string loses its last character, e.g. "0a1" yields the single byte 0x0A.
        int length = hex.length() / 2;
        char[] hexChars = hex.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return d;
    }

    public static byte charToByte(char c) {
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    /**
     * 字符串转换为ASCII码数组
     */
    public static int[] string2ASCII(String s) {
        if (s == null || "".equals(s)) {
            return null;
        }
        char[] chars = s.toCharArray(); // 把字符中转换为字符数组
        int[] asciiInt = new int[chars.length];
        for (int i = 0; i < chars.length; i++) {
            // Values are UTF-16 code units, so characters outside ASCII give numbers above 127.
            asciiInt[i] = (int) chars[i];
        }
        return asciiInt;
    }

    /**
     * 二进制转十进制
     * @param bString
     * @return
     */
    public static int binaryToAlgorism(String bString) {
        int result = 0;
        int max = bString.length();
        for (int i = max; i > 0; i--) {
            char c = bString.charAt(i - 1);
            // Each character is taken as 0 or 1 by subtracting '0'; e.g. "101" gives 4 + 0 + 1 =
            // 5.
            int algorism = c - '0';
            result += Math.pow(2, max - i) * algorism;
        }
        return result;
    }

    /**
     * 将汉字转换为utf-8byte
     * @param hz
     * @return
     */

    public static byte[] hz2utf(String hz) {
        try {
            return hz.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    //bytes数组连接
    public static byte[] arraycat(byte[] buf1, byte[] buf2) {
        int len1 = buf1 != null ? buf1.length : 0;
        int len2 = buf2 != null ? buf2.length : 0;
        int total = len1 + len2;
        // A null array counts as empty; if both are empty, the result is null rather than a
        // zero-length array.
        byte next[] = (total > 0) ? new byte[total] : null;
        if (len1>0)
            System.arraycopy(buf1, 0, next, 0, len1);
        if (len2>0)
            System.arraycopy(buf2, 0, next, len1, len2);
        return next;
    }

    /**
     *   将字节数组转换为16进制字符串
     * @param src
     * @return
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            // Masking to 0–255 keeps negative bytes to two digits, e.g. (byte) 0xFF gives "ff" and
            // 0x0A gives "0a".
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     * 将16进制byte常量值转换为16进制字符串
     * @param b
     * @return
     */
    public static String toHexString(byte b) {
        // 一个byte为8位，可用两个十六进制位标识
        String s = Integer.toHexString(b & 0xFF);
        if (s.length() == 1) {
            return "0" + s;
        } else {
            return s;
        }
    }


    /**
     * 求和
     */
    public static int getHexValue(String str) {
        int result = 0;
        // Each pair is parsed in base 10 and added, e.g. "1020" gives 10 + 20 = 30; an odd length
        // throws at the last substring.
        for (int i = 0; i < str.length(); i += 2) {
            result += Integer.valueOf(str.substring(i, i + 2));
        }
        return result;
    }
}
