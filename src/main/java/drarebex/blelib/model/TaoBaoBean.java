/*
 * Splits a hex string of manufacturer advertising data into fixed-width fields, then decrypts the
 * payload and reads a scale reading from it. The constructor does all the work: it slices the
 * string, reverses the byte order of the header fields with sort, and calls CRC_Decrypt.
 * CRC_Decrypt hands secret plus random, random, mData and CRC to CRCUtils and unpacks the returned
 * bytes into pid, weight, impedance and flag bits. If the input is too short, or the plaintext has
 * seven bytes or fewer, those fields keep their null or zero defaults.
 */
package drarebex.blelib.model;

import android.support.annotation.NonNull;

import drarebex.blelib.utils.CRCUtils;
import drarebex.blelib.utils.HexUtil;

public class TaoBaoBean {
    String companyID;
    String VID;
    String fmask;
    String productID;
    String mac;
    String random;
    String mData;
    String CRC;

    String secret ;


    int weight;
    int impedance;
    int unit;
    int division;
    int ifStateble;
    String pid;
    String tmp;
    String temp_plains;


    /**
     * 一般解法，先直接传递给封装类
     */
    public TaoBaoBean(String manufactureIdHex,String apiSecret) {
        // Layout by hex-character offset: 0–4 company, 4–6 VID, 6–8 fmask, 8–12 product, 12–24
        // MAC, 24–30 random, 30 up to the last two characters payload, and the last two CRC. With
        // exactly 32 characters the payload is empty.
        if (manufactureIdHex != null && manufactureIdHex.length() >= 32) {
            secret = apiSecret;
            companyID = sort(manufactureIdHex.substring(0, 4));
            VID = sort(manufactureIdHex.substring(4, 6));
            fmask = sort(manufactureIdHex.substring(6, 8));
            productID = sort(manufactureIdHex.substring(8, 12));
            mac = sort(manufactureIdHex.substring(12, 24).toLowerCase());
            // Unlike the header fields, random and the payload keep the order in which they were
            // received.
            random = manufactureIdHex.substring(24, 30);
            mData = manufactureIdHex.substring(30, manufactureIdHex.length() - 2);
            CRC = manufactureIdHex.substring(manufactureIdHex.length() - 2, manufactureIdHex.length());
            // Runs last because it reads secret, random, mData and CRC, which are set just above.
            CRC_Decrypt();
            }
    }

    /**
     * 按两个字符一组倒序排列
     */
    @NonNull
    private String sort(String str) {
        // Walks from the end in two-character steps, so "A1B2C3" becomes "C3B2A1". With an odd
        // length the first character is dropped.
        int q = str.length();
        StringBuilder result = new StringBuilder();
        while (q >= 2) {
            int l = q - 2;
            result.append(str.substring(l, q));
            q = l;
        }
        return result.toString();
    }

    private void CRC_Decrypt() {

        byte[] turn_plains = CRCUtils.CRC_Decrypt(secret + random, random, mData, CRC);
        // Index 6 is read below, so at least seven plaintext bytes are required.
        if (turn_plains != null && turn_plains.length > 6) {
            temp_plains = HexUtil.bytesToHexString(turn_plains);
            pid = HexUtil.toHexString(turn_plains[1]) + HexUtil.toHexString(turn_plains[0]);
            // Little-endian 16-bit value: the hex of byte 3 followed by byte 2 is parsed base 16,
            // so bytes 0x10, 0x27 give 0x2710 = 10000.
            weight = Integer.valueOf(HexUtil.toHexString(turn_plains[3]) + HexUtil.toHexString(turn_plains[2]),16);
            impedance = Integer.valueOf(HexUtil.toHexString(turn_plains[5]) + HexUtil.toHexString(turn_plains[4]),16);
            tmp=byteToBit(turn_plains[6]);
           // getBooleanArray puts bit 7 at index 0, so unit is bit 7, division is bit 6 and
           // ifStateble is bit 4 of byte 6.
           byte[] bs= getBooleanArray(turn_plains[6]);
           unit =bs[0];
           division =bs[1];
           ifStateble =bs[3];
        }
    }


    /**
     * int转byte（低位在前）
     */
    public byte[] intToByte(int res) {
        // Little-endian: 0x12345678 gives {0x78, 0x56, 0x34, 0x12}.
        byte[] targets = new byte[4];

        targets[0] = (byte) (res & 0xff);// 最低位
        targets[1] = (byte) ((res >> 8) & 0xff);// 次低位
        targets[2] = (byte) ((res >> 16) & 0xff);// 次高位
        targets[3] = (byte) (res >>> 24);
        return targets;
    }

    public static byte[] getBooleanArray(byte b)
    {
        byte[] array = new byte[8];
        for (int i = 7; i >= 0; i--)
        {
            array[i] = (byte)(b & 1);
            b = (byte) (b >> 1);
        }
        return array;
    }

    /**
     * Most significant bit first. Masking each shift with 1 keeps negative bytes to single digits,
     * so 0x85 gives "10000101".
     */
    public static String byteToBit(byte b) {
        return ""
                + (int) ((b >> 7) & 0x1) + (int) ((b >> 6) & 0x1)
                + (int) ((b >> 5) & 0x1) + (int) ((b >> 4) & 0x1)
                + (int) ((b >> 3) & 0x1) + (int) ((b >> 2) & 0x1)
                + (int) ((b >> 1) & 0x1) + (int) ((b >> 0) & 0x1);
    }


    public String getCompanyID() {
        return companyID;
    }

    public String getVID() {
        return VID;
    }

    public String getFmask() {
        return fmask;
    }

    public String getProductID() {
        return productID;
    }

    public String getMac() {
        return mac;
    }

    public String getRandom() {
        return random;
    }

    public String getmData() {
        return mData;
    }

    public String getCRC() {
        return CRC;
    }

    @Override
    public String toString() {
        return "TaoBaoBean{" +
                "companyID='" + companyID + '\'' +
                ", VID='" + VID + '\'' +
                ", fmask='" + fmask + '\'' +
                ", productID='" + productID + '\'' +
                ", mac='" + mac + '\'' +
                ", random='" + random + '\'' +
                ", mData='" + mData + '\'' +
                ", CRC='" + CRC + '\'' +
                ", secret='" + (secret == null ? null : "***") + '\'' +
                ", weight=" + weight +
                ", impedance=" + impedance +
                ", unit=" + unit +
                ", division=" + division +
                ", ifStateble=" + ifStateble +
                ", pid='" + pid + '\'' +
                ", tmp='" + tmp + '\'' +
                ", temp_plains='" + temp_plains + '\'' +
                '}';
    }
}
