package drarebex.blelib.model;

import android.bluetooth.BluetoothDevice;

import java.util.Comparator;

import drarebex.blelib.IBleDevice;

/**
 * A scale found by a scan: the device, its advertisement, signal strength and the type that its
 * name gives. Two are equal when their addresses are.
 */
public class BleDevice implements IBleDevice {

    /**
     * Scale families; each lists, dash-joined and lower case, the advertised names it covers.
     */
    public enum DeviceType {
        NullScale(""),
        BroadWeightScale("if_b7"),
        BroadFatScaleAC("if_b7"),
        BroadBodyScale("if_b7"),
        BroadFatScaleDC("if_b7"),
        BleWeightScale("drarebex body-drarebex body_a-ifit scale"),
        BleFatScaleAC("drarebex fat-drarebex fat2-drarebex fat_a-ble to uart_2"),
        BleFatScaleDC("drarebex fat-drarebex fat2-ble to uart_2"),
        BleFatSuperScale("drarebex fat_s-drarebex fat pro"),
        BleFatHeartScale("drarebex heart"),
        BleFatSuperScale2("drarebex cloud-if_b2-if_b6-if_b2a-if_b6a");

        public String BroadCasterName;

        DeviceType(String broadCasterName) {
            BroadCasterName = broadCasterName;
        }
    }

    /**
     * How the app talks to the scale: the cloud frames over GATT, advertisements only, the older
     * 8-byte frames over GATT, or the QiHoo protocol.
     */
    public enum ProtocolType {
        BLE_DEFAULT, BROAD_DEFAULT, BLE_OLD, BLE_QiHoo
    }

    /**
     * Strongest signal first.
     */
    public static final Comparator<BleDevice> Comparator = new Comparator<BleDevice>() {
        @Override
        public int compare(BleDevice a, BleDevice b) {
            return Integer.compare(b.rssi, a.rssi);
        }
    };

    private BluetoothDevice bluetoothDevice;
    private byte[] broadCast;
    private int rssi;
    private String manuData = "";
    private DeviceType deviceType = DeviceType.NullScale;
    private int oldDeviceType = -1;

    public BleDevice() {
    }

    public BleDevice(BluetoothDevice bluetoothDevice, byte[] scanRecord, int rssi) {
        this.bluetoothDevice = bluetoothDevice;
        this.broadCast = scanRecord;
        this.rssi = rssi;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }

    public byte[] getBroadCast() {
        return broadCast;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    /**
     * @param manuData the manufacturer data as hex, the 2-byte model id first
     */
    public void setManuData(String manuData) {
        this.manuData = manuData == null ? "" : manuData;
    }

    public String getRawManuData() {
        return manuData;
    }

    /**
     * @return the model id and the rest of the manufacturer data, as hex
     */
    public String[] getManuData() {
        int split = Math.min(4, manuData.length());
        return new String[]{manuData.substring(0, split), manuData.substring(split)};
    }

    public String getModelID() {
        return getManuData()[0];
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * @param type the app's device type, as ScanActivity sorts names into them
     */
    public void setOldDeivceType(int type) {
        this.oldDeviceType = type;
    }

    /**
     * @return null until a type is known
     */
    public ProtocolType getProtocolType() {
        switch (oldDeviceType) {
            case -1:
                return null;
            case 7:
            case 8:
                return ProtocolType.BLE_DEFAULT;
            case 9:
                return ProtocolType.BROAD_DEFAULT;
            default:
                return ProtocolType.BLE_OLD;
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BleDevice && bluetoothDevice != null && ((BleDevice) o).bluetoothDevice != null
                && bluetoothDevice.getAddress().equals(((BleDevice) o).bluetoothDevice.getAddress());
    }

    @Override
    public int hashCode() {
        return bluetoothDevice == null ? 0 : bluetoothDevice.getAddress().hashCode();
    }
}
