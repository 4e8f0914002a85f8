package drarebex.blelib.scan;

/**
 * Reads fields out of an advertisement (a list of length, type, data structures).
 */
public class ScannerServiceParser {
    private static final int MANUFACTURER_SPECIFIC_DATA = 0xFF;

    /**
     * @return the manufacturer specific data, or null when the advertisement has none
     */
    public static byte[] decodeManufacturer(byte[] scanRecord) {
        if (scanRecord == null) {
            return null;
        }
        int i = 0;
        while (i < scanRecord.length) {
            int length = scanRecord[i] & 0xFF;
            if (length == 0 || i + length >= scanRecord.length) {
                return null;
            }
            if ((scanRecord[i + 1] & 0xFF) == MANUFACTURER_SPECIFIC_DATA) {
                byte[] data = new byte[length - 1];
                System.arraycopy(scanRecord, i + 2, data, 0, length - 1);
                return data;
            }
            i += length + 1;
        }
        return null;
    }
}
