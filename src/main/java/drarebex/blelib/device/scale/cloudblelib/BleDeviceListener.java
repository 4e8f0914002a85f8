package drarebex.blelib.device.scale.cloudblelib;

import java.util.List;

/**
 * called when the device sends values
 */
public interface BleDeviceListener {
        /**
         * call when connected
         *
         * @param deviceName
         */
        void onConnected(String deviceName);

        /**
         * call when disconnected
         *
         * @param deviceName device name
         */
        void onDisconnected(String deviceName);

        /**
         * call when received device data
         *
         * @param deviceName device name
         * @param serviceUUID Service UUID
         * @param data       aray bytes type data
         */
        void onReceivedValue(String deviceName, String serviceUUID, byte[] data);

        /**
         * @param deviceName  device name
         * @param serviceUUID Service UUID
         * @param data        Characteristic Value
         * @param isSuccess   is success write Characteristic Value
         */
        void onWriteValue(String deviceName, String serviceUUID, byte[] data, boolean isSuccess);

        /**
         * @param deviceName  device name
         * @param serviceUUID Service UUID
         * @param data        Characteristic Value
         * @param isSuccess   is success read Characteristic Value
         */
        void onReadValue(String deviceName, String serviceUUID, byte[] data, boolean isSuccess);


        /**
         * @param count number of queried users
         * @param data  queried users
         */
        <T> void onQueryUsered(int count, List<T> data);
}
