/*
 * Static helpers that convert between numbers, hex, binary and BCD text, and byte arrays, for
 * building and reading byte payloads. The methods are independent and keep no state. Hex output
 * differs in case: algorismToHEXString gives uppercase, while bytesToHexString and toHexString
 * give lowercase.
 */
package drarebex.blelib.utils;

import java.io.UnsupportedEncodingException;

public class HexUtil {

    /**
     * 10转16进制
     *
     * @param radix 被转数字
     * @return 16进制数
     */
    public static String algorismToHEXString(int radix) {
        // Pads to an even number of digits so the result splits into whole bytes. For example, 10
        // gives "a" and then "0A", and 300 gives "012C". Negative input yields the 8-digit two's
        // complement, e.g. -1 gives "FFFFFFFF".
        String result = Integer.toHexString(radix);
        if (result.length() % 2 == 1) {
            result = "0" + result;
        }
        return result.toUpperCase();
    }


    /**
     * 16机制转10进制
     *
     * @param hexString 16进制数
     * @return 10进制数
     */
    public static int hexStringToAlgorism(String hexString) {
        String hexString2 = hexString.toUpperCase();
        int iRet = 0;
        int max = hexString2.length();
        for (int i = max; i > 0; i--) {
            char c = hexString2.charAt(i - 1);
            int algorism = 0;
            // Letters map by c - 55, so 'A' (65) gives 10 and 'F' gives 15. Digits are weighted
            // from the right, e.g. "1F" is 15 + 1*16 = 31.
            if (c >= '0' && c <= '9') {
                algorism = c - '0';
            } else {
                algorism = c - 55;
            }
            // The compound assignment narrows the double sum back to int.
            iRet += Math.pow(16.0, (max - i)) * algorism;
        }
        return iRet;
    }

    /**
     * 16进制字符串转byte数组
     */
    public static byte[] hexStringToBytes(String hexStr) {
        if (hexStr == null || hexStr.equals("")) {
            return null;
        }
        hexStr = hexStr.toUpperCase();
        // An odd trailing character is dropped: "0A1B2" gives {0x0A, 0x1B}.
        int length = hexStr.length() / 2;
        char[] hexChars = hexStr.toCharArray();
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            bytes[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return bytes;
    }

    public static byte charToByte(char c) {
        // Yields -1 cast to byte for a character outside 0-9 and A-F; hexStringToBytes uppercases
        // its input before calling.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    public static int[] string2ASCII(String str) {
        if (str == null || "".equals(str)) {
            return null;
        }

        char[] chars = str.toCharArray();
        int[] asciiArray = new int[chars.length];
        for (int i = 0; i < chars.length; i++) {
            // Stores UTF-16 char values, e.g. "A1" gives {65, 49}.
            asciiArray[i] = chars[i];
        }
        return asciiArray;
    }

    public static int binaryToAlgorism(String binary) {
        int max = binary.length();
        int result = 0;
        for (int i = max; i > 0; i--) {
            char c = binary.charAt(i - 1);
            // Each char counts as c - '0' at a power of 2 set by its position from the right:
            // "101" gives 4 + 0 + 1 = 5.
            int algorism = c - '0';
            result += Math.pow(2, max - i) * algorism;
        }
        return result;
    }

    /**
     * 字符串转为UTF-8字节数组
     */
    public static byte[] hz2utf(String hz) {
        byte[] buff = null;
        try {
            // Returns null if the charset is not supported.
            buff = hz.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            // 编码不支持时返回null
        }
        return buff;
    }

    /**
     * 实现数组的拼接
     */
    public static byte[] arraycat(byte[] bufre, byte[] bufcon) {
        int lenre = 0;
        if (bufre != null) {
            lenre = bufre.length;
        }
        int lencon = 0;
        if (bufcon != null) {
            lencon = bufcon.length;
        }
        byte[] rebytes = null;
        int len = lenre + lencon;
        // Returns null when both inputs are null or empty. Otherwise it copies the first array and
        // then the second, e.g. {1, 2} and null give a new {1, 2}.
        if (len > 0) {
            rebytes = new byte[len];
        }
        if (lenre > 0)
            System.arraycopy(bufre, 0, rebytes, 0, lenre);
        if (lencon > 0)
            System.arraycopy(bufcon, 0, rebytes, lenre, lencon);
        return rebytes;
    }

    /**
     * 转16进制字符串
     */
    public static String bytesToHexString(byte[] bytes) {
        StringBuilder stringBuilder = new StringBuilder("");
        // Returns null, not an empty string, for null or empty input. Output is lowercase with two
        // digits per byte, e.g. {0x0A, (byte) 0xFF} gives "0aff".
        if (bytes == null || bytes.length <= 0) {
            return null;
        }
        for (int i = 0; i < bytes.length; i++) {
            int v = bytes[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     * Convert byte to hex
     */
    public static String toHexString(byte b) {
        // Returns hex String representation of byte b
        String s = Integer.toHexString(b & 0xFF);
        // Masking with 0xFF stops sign extension, so (byte) -1 gives "ff" rather than "ffffffff";
        // a single digit gets a leading 0.
        if (s.length() == 1) {
            return "0" + s;
        } else {
            return s;
        }
    }

    /**
     * 每两个字符作为一个16进制数累加
     */
    public static int getHexValue(String str) {

        int index = 0;
        int result = 0;
        // An odd-length string ends with a substring past the end, which throws
        // StringIndexOutOfBoundsException.
        while (index < str.length()) {
            // The start index is read before index += 2 runs. Each pair is parsed as hex, e.g.
            // "1234" gives 0x12 + 0x34 = 70.
            result += Integer.valueOf(str.substring(index, index += 2), 16);
        }
        return result;
    }

    /**
     * Decimal digits to packed BCD, two digits a byte, with a leading 0 for an odd count: "2024"
     * gives {0x20, 0x24} and "7" gives {0x07}.
     */
    public static byte[] str2Bcd(String digits) {
        if (digits.length() % 2 == 1) {
            digits = "0" + digits;
        }
        byte[] bcd = new byte[digits.length() / 2];
        for (int i = 0; i < bcd.length; i++) {
            // The first digit of each pair goes in the upper four bits and the second in the lower
            // four, each taken as c - '0'.
            bcd[i] = (byte) (((digits.charAt(2 * i) - '0') << 4) | (digits.charAt(2 * i + 1) - '0'));
        }
        return bcd;
    }
}
