/*
 * Gives every BleDeviceListener callback a default that logs, so subclasses override only the
 * events they need. Payload bytes are logged as hex, connect and disconnect events log the device
 * name, and onQueryUsered does nothing.
 */
package drarebex.blelib.device.scale.cloudblelib;

import android.util.Log;

import java.util.List;

import drarebex.blelib.utils.HexUtil;

/**
 * simple mode , print data
 */
public abstract class SimpleBleDeviceListener implements BleDeviceListener {
        private static final String TAG = "SimpleBleDeviceListener";
        /**
         * Defaults to false, so nothing is logged until isLog(true) is called.
         */
        boolean log;

        @Override
        public void onConnected(String deviceName) {
                log(deviceName);
        }

        @Override
        public void onDisconnected(String deviceName) {
                log(deviceName);
        }

        @Override
        public void onReceivedValue(String deviceName, String serviceUUID, byte[] data) {
                log(HexUtil.bytesToHexString(data));
        }

        @Override
        public void onWriteValue(String deviceName, String serviceUUID, byte[] data, boolean isSuccess) {
                log(HexUtil.bytesToHexString(data));
        }

        @Override
        public void onReadValue(String deviceName, String serviceUUID, byte[] data, boolean isSuccess) {
                log(HexUtil.bytesToHexString(data));
        }

        @Override
        public <T> void onQueryUsered(int count, List<T> data) {
        }

        /**
         * Writes at info level under TAG, and only while logging is enabled.
         */
        void log(String msg) {
                if (log) {
                        Log.i(TAG, msg);
                }
        }

        public void isLog(boolean log) {
                this.log = log;
        }
}
