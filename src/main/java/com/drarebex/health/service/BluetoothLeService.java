package com.drarebex.health.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.drarebex.health.application.MyApp;
import com.drarebex.health.ble.command.Command;
import com.drarebex.health.ble.command.CommandFactory;
import com.drarebex.health.event.BroadCastEvent;
import com.drarebex.health.event.ConnectEvet;
import com.drarebex.health.event.FatCloudEvent;

import org.greenrobot.eventbus.EventBus;

import drarebex.blelib.device.scale.cloudblelib.BleCloudViseBluetooth;
import drarebex.blelib.device.scale.cloudblelib.SimpleBleDeviceListener;
import drarebex.blelib.scan.ScannerServiceParser;

/**
 * The connection to the bound scale (MyApp.mDevice), bound by MyApp for the life of the process.
 * It finds the scale by scanning, connects over GATT and hands every notification to the screens as
 * ACTION_DATA_AVAILABLE, its bytes as dash-joined hex in EXTRA_DATA; a cloud scale's whole frames
 * also go out as FatCloudEvent. A scale that only advertises (type 9) is listened to instead, each
 * reading posted as BroadCastEvent.
 */
public class BluetoothLeService extends Service {
    private static final String TAG = "BluetoothLeService";
    private static final String PREFIX = "com.supra_elektronik.BodyMonitor.";
    public static final String ACTION_GATT_CONNECTED = PREFIX + "ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = PREFIX + "ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = PREFIX + "ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_DATA_AVAILABLE = PREFIX + "ACTION_DATA_AVAILABLE";
    public static final String EXTRA_DATA = PREFIX + "EXTRA_DATA";
    /** Without an advertisement for this long, a listened-to scale counts as gone. */
    private static final long ADVERT_TIMEOUT = 10000;

    /**
     * BluetoothProfile.STATE_DISCONNECTED, STATE_CONNECTING or STATE_CONNECTED.
     */
    public int mConnectionState = BluetoothProfile.STATE_DISCONNECTED;

    private final IBinder mBinder = new LocalBinder();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private final BleCloudViseBluetooth mScale = new BleCloudViseBluetooth();
    private CommandFactory mCommandFactory = new CommandFactory();
    private OnServiceDisplayStatus mOnServiceDisplayStatus;
    private boolean mScanning;
    /** The address of the advertising scale listened to, or null. */
    private String mListenAddress;

    public interface OnServiceDisplayStatus {
        void OnStatus(String message);
    }

    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Finds the Bluetooth adapter.
     *
     * @return false when the device has none
     */
    public boolean initialize() {
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }
        mScale.initialize(this);
        mScale.addDeviceListener(new SimpleBleDeviceListener() {
            @Override
            public void onConnected(String address) {
                setState(BluetoothProfile.STATE_CONNECTED);
            }

            @Override
            public void onDisconnected(String address) {
                setState(BluetoothProfile.STATE_DISCONNECTED);
            }

            @Override
            public void onReceivedValue(String address, String serviceUUID, byte[] data) {
                received(data);
            }
        });
        return true;
    }

    public int ismConnect() {
        return mConnectionState;
    }

    public boolean isConnect() {
        return mConnectionState == BluetoothProfile.STATE_CONNECTED;
    }

    public void setOnServiceDisplayStatus(OnServiceDisplayStatus listener) {
        mOnServiceDisplayStatus = listener;
        if (listener != null) {
            listener.OnStatus(isConnect() ? "result-status-connect" : "result-status-disconnect");
        }
    }

    private static boolean isAdvertising(int deviceType) {
        return deviceType == 9;
    }

    /**
     * Looks for the bound scale and connects to it when found (true), or stops looking (false).
     */
    public void scanLeDevice(boolean enable) {
        if (!enable) {
            stopScan();
            return;
        }
        if (MyApp.mDevice == null || isConnect()) {
            return;
        }
        if (isAdvertising(MyApp.mDevice.getDeviceType())) {
            connect(MyApp.mDevice.getDeviceAddress());
        } else {
            startScan();
        }
    }

    /**
     * Keeps the bound scale in reach: looks for it again unless it is connected.
     */
    public void keepScaleAndScan() {
        if (!isConnect() && MyApp.mDevice != null) {
            scanLeDevice(true);
        }
    }

    /**
     * Connects to the scale at the address, or, for a scale that only advertises, listens to it.
     * Calling it again while connected or connecting changes nothing.
     */
    public boolean connect(String address) {
        if (address == null || mBluetoothAdapter == null) {
            return false;
        }
        if (MyApp.mDevice != null && isAdvertising(MyApp.mDevice.getDeviceType())) {
            if (!address.equals(mListenAddress)) {
                mListenAddress = address;
                startScan();
                setState(BluetoothProfile.STATE_CONNECTED);
            }
            watchAdvertisements();
            return true;
        }
        if (mScale.ismConnect() == BluetoothProfile.STATE_DISCONNECTED || !address.equals(mScale.getAddress())) {
            mConnectionState = BluetoothProfile.STATE_CONNECTING;
        }
        return mScale.connect(address);
    }

    public void disconnect() {
        stopScan();
        if (mListenAddress != null) {
            mListenAddress = null;
            mHandler.removeCallbacks(mAdvertTimeout);
            setState(BluetoothProfile.STATE_DISCONNECTED);
        } else {
            mScale.disconnect();
        }
    }

    public void WriteChar(byte[] buf) {
        mScale.writeCharacteristic(buf);
    }

    /**
     * Queues the frame behind those still being written.
     */
    public void addWriteChar(byte[] buf) {
        mScale.writeCharacteristic(buf);
    }

    /**
     * Asks an older fat scale for the stored records of the user set in SynchronizeHis.
     */
    public void WriteChar2() {
        mScale.writeCharacteristic(BluetoothBuffer.SynchronizeHis);
        mScale.writeCharacteristic(BluetoothBuffer.SynchronizeHis2);
    }

    /**
     * Sends a cloud scale the user's profile.
     *
     * @param pin    the user's slot, 4 digits
     * @param sex    0 female, 1 male
     * @param weight whole kg
     */
    public void AddUserInfo(String pin, int sex, int height, int age, int activity, int unit, int weight) {
        mScale.AddUserInfo(pin, sex, age, height, activity, unit, weight);
    }

    /**
     * Asks a cloud scale for the user's stored records.
     */
    public void sysHistoryData(String pin) {
        mScale.DataCommunBuffer(pin);
    }

    private void setState(int state) {
        boolean changed = mConnectionState != state;
        mConnectionState = state;
        if (state == BluetoothProfile.STATE_CONNECTED) {
            stopScanUnlessListening();
            if (changed) {
                broadcast(ACTION_GATT_CONNECTED);
                broadcast(ACTION_GATT_SERVICES_DISCOVERED);
                EventBus.getDefault().post(new ConnectEvet());
            }
        } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
            mCommandFactory = new CommandFactory();
            broadcast(ACTION_GATT_DISCONNECTED);
        }
        if (changed && mOnServiceDisplayStatus != null && state != BluetoothProfile.STATE_CONNECTING) {
            mOnServiceDisplayStatus.OnStatus(isConnect() ? "result-status-connect" : "result-status-disconnect");
        }
    }

    private void broadcast(String action) {
        sendBroadcast(new Intent(action).setPackage(getPackageName()));
    }

    /**
     * Every notification goes to the screens as hex; a cloud scale's frames, once whole, also as
     * commands.
     */
    private void received(byte[] data) {
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            hex.append(String.format("%02X", b)).append('-');
        }
        sendBroadcast(new Intent(ACTION_DATA_AVAILABLE).putExtra(EXTRA_DATA, hex.toString()).setPackage(getPackageName()));
        if (MyApp.mDevice == null || (MyApp.mDevice.getDeviceType() != 7 && MyApp.mDevice.getDeviceType() != 8)) {
            return;
        }
        try {
            mCommandFactory.receiveValue(data);
        } catch (RuntimeException e) {
            Log.w(TAG, "broken frame", e);
            mCommandFactory = new CommandFactory();
            return;
        }
        for (Command command : mCommandFactory.getCommands()) {
            EventBus.getDefault().post(new FatCloudEvent(command));
        }
        mCommandFactory.clear();
    }

    private void startScan() {
        if (!mScanning && mBluetoothAdapter != null) {
            mScanning = mBluetoothAdapter.startLeScan(mLeScanCallback);
        }
    }

    private void stopScan() {
        if (mScanning) {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            mScanning = false;
        }
    }

    private void stopScanUnlessListening() {
        if (mListenAddress == null) {
            stopScan();
        }
    }

    private void watchAdvertisements() {
        mHandler.removeCallbacks(mAdvertTimeout);
        mHandler.postDelayed(mAdvertTimeout, ADVERT_TIMEOUT);
    }

    private final Runnable mAdvertTimeout = new Runnable() {
        @Override
        public void run() {
            disconnect();
        }
    };

    private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, final byte[] scanRecord) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    found(device, scanRecord);
                }
            });
        }
    };

    private void found(BluetoothDevice device, byte[] scanRecord) {
        String address = device.getAddress();
        if (mListenAddress != null) {
            if (address.equalsIgnoreCase(mListenAddress)) {
                watchAdvertisements();
                advertised(address, ScannerServiceParser.decodeManufacturer(scanRecord));
            }
        } else if (mScanning && MyApp.mDevice != null && address.equalsIgnoreCase(MyApp.mDevice.getDeviceAddress())) {
            stopScan();
            connect(address);
        }
    }

    /**
     * Reads an advertised reading: after the 2-byte model id come the division plus one, the
     * weight in hundredths of a kg (2 bytes), the impedance (2 bytes), a nibble A when stable and a
     * nibble with the unit, and a byte with the low 8 bits of the sum of the others.
     */
    private void advertised(String address, byte[] manufacturerData) {
        if (manufacturerData == null || manufacturerData.length < 9) {
            return;
        }
        int sum = 0;
        for (int i = 2; i < manufacturerData.length - 1; i++) {
            sum += manufacturerData[i] & 0xFF;
        }
        if ((byte) sum != manufacturerData[manufacturerData.length - 1]) {
            return;
        }
        int division = (manufacturerData[2] & 0xFF) - 1;
        int weight = (manufacturerData[3] & 0xFF) << 8 | (manufacturerData[4] & 0xFF);
        int impedance = (manufacturerData[5] & 0xFF) << 8 | (manufacturerData[6] & 0xFF);
        boolean stable = (manufacturerData[7] & 0xF0) == 0xA0;
        int unit = manufacturerData[7] & 0x0F;
        EventBus.getDefault().post(new BroadCastEvent(new BroadCastDataBean(weight, impedance, division, unit, stable, address)));
    }
}
