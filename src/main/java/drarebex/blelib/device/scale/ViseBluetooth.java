/*
 * Holds one GATT connection at a time. connect opens it, a successful connection starts service
 * discovery, and discovery picks the two characteristics and writes the notification descriptor;
 * only the success of that write marks the link connected. Outgoing values pass through a queue so
 * that only one characteristic write is in flight, and each write callback sends the next chunk.
 * Losing the link, by callback or by disconnect, closes the GATT object and drops queued writes.
 * initialize must succeed before connect, which otherwise returns false.
 */
package drarebex.blelib.device.scale;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import drarebex.blelib.device.scale.cloudblelib.BleDeviceListener;
import drarebex.blelib.utils.BleLog;

/**
 * A GATT link to one scale: connects, finds its notify and write characteristics (fff1 and fff2
 * of service fff0, else the first of each kind), turns notifications on and writes in chunks of
 * 20 bytes, one at a time. The state changes and the received values reach the subclass on the
 * main thread.
 */
public abstract class ViseBluetooth {
    private static final String TAG = "ViseBluetooth";
    public static final UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC_NOTIFY_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC_WRITE_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    private static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    protected Context mContext;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    private String mBluetoothDeviceAddress;
    /**
     * Goes from DISCONNECTED to CONNECTING in connect, to CONNECTED only in onDescriptorWrite, and
     * back to DISCONNECTED in lost.
     */
    private int mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
    private BluetoothGattCharacteristic mNotifyCharacteristic;
    private BluetoothGattCharacteristic mWriteCharacteristic;
    /**
     * Its monitor also guards mWriting, which is true while a chunk has been handed to the stack
     * and its write callback is pending.
     */
    private final LinkedList<byte[]> mWriteQueue = new LinkedList<>();
    private boolean mWriting;
    private final List<BleDeviceListener> mListeners = new ArrayList<>();
    /**
     * GATT callbacks arrive on a binder thread, and every listener and subclass callback is posted
     * through this handler to the main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * @param state BluetoothProfile.STATE_CONNECTED once notifications are on, STATE_DISCONNECTED
     *              when the link is lost or refused
     */
    protected abstract void onStatus(int state);

    protected abstract void onReceived(byte[] value);

    public boolean initialize(Context context) {
        mContext = context;
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = manager == null ? null : manager.getAdapter();
        if (mBluetoothAdapter == null) {
            BleLog.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }
        return true;
    }

    /**
     * Connects to the address, unless a link to it is made or being made.
     */
    public synchronized boolean connect(String address) {
        if (mBluetoothAdapter == null || address == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            BleLog.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        // A repeated call for an address that is connecting or connected leaves that link alone.
        // Any other address closes the current GATT first, so only one stays open.
        if (address.equals(mBluetoothDeviceAddress) && mConnectionState != BluetoothProfile.STATE_DISCONNECTED) {
            return true;
        }
        close();
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        mBluetoothDeviceAddress = address;
        mConnectionState = BluetoothProfile.STATE_CONNECTING;
        // autoConnect is false, so the stack makes a single direct attempt, and the result arrives
        // in mGattCallback.
        mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback);
        return true;
    }

    /**
     * @param deviceId ends in the 12 hex digits of the address, e.g. "A1B2C3D4E5F6"
     */
    public boolean connectDeviceId(String deviceId) {
        if (deviceId == null || deviceId.length() < 12) {
            return false;
        }
        // checkBluetoothAddress accepts only uppercase hex, hence toUpperCase: "SCALE0a1b2c3d4e5f"
        // keeps "0a1b2c3d4e5f" and becomes "0A:1B:2C:3D:4E:5F".
        String id = deviceId.substring(deviceId.length() - 12).toUpperCase();
        StringBuilder address = new StringBuilder();
        for (int i = 0; i < 12; i += 2) {
            address.append(i == 0 ? "" : ":").append(id, i, i + 2);
        }
        return connect(address.toString());
    }

    public void disconnect() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
        }
        // lost closes the GATT at once. When the stack later reports the disconnection, its call
        // to lost finds the state DISCONNECTED with no GATT and returns, so listeners hear of the
        // loss only once.
        lost();
    }

    /**
     * Releases the GATT and forgets the characteristics and queued chunks, but leaves the state
     * and address as they are; lost sets the state before calling this.
     */
    public void close() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
        mNotifyCharacteristic = null;
        mWriteCharacteristic = null;
        synchronized (mWriteQueue) {
            mWriteQueue.clear();
            mWriting = false;
        }
    }

    public int ismConnect() {
        return mConnectionState;
    }

    public String getAddress() {
        return mBluetoothDeviceAddress;
    }

    /**
     * Queues the value, cut into chunks of 20 bytes.
     *
     * @return false when no link is ready to write
     */
    public boolean writeCharacteristic(byte[] value) {
        synchronized (mWriteQueue) {
            if (mWriteCharacteristic == null || mBluetoothGatt == null || value == null) {
                return false;
            }
            // A 45-byte value becomes chunks of 20, 20 and 5 bytes; an empty array queues nothing
            // and still returns true.
            for (int i = 0; i < value.length; i += 20) {
                mWriteQueue.add(Arrays.copyOfRange(value, i, Math.min(value.length, i + 20)));
            }
            // While a write is pending, the new chunks wait for onCharacteristicWrite to call
            // writeNext.
            if (!mWriting) {
                writeNext();
            }
            return true;
        }
    }

    private void writeNext() {
        synchronized (mWriteQueue) {
            byte[] chunk = mWriteQueue.poll();
            // An empty queue or a closed link ends the run with mWriting false, so the next
            // writeCharacteristic starts a new run.
            mWriting = chunk != null && mWriteCharacteristic != null;
            if (mWriting) {
                mWriteCharacteristic.setValue(chunk);
                // A refused write drops the rest of the queue, since no write callback will come
                // to advance it.
                if (!mBluetoothGatt.writeCharacteristic(mWriteCharacteristic)) {
                    BleLog.w(TAG, "write refused");
                    mWriteQueue.clear();
                    mWriting = false;
                }
            }
        }
    }

    public void addDeviceListener(BleDeviceListener listener) {
        mListeners.add(listener);
    }

    public void removeDeviceListener(BleDeviceListener listener) {
        mListeners.remove(listener);
    }

    private void lost() {
        if (mConnectionState == BluetoothProfile.STATE_DISCONNECTED && mBluetoothGatt == null) {
            return;
        }
        mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
        close();
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Listeners are iterated over a copy, so a listener may add or remove listeners
                // from within its callback.
                for (BleDeviceListener l : new ArrayList<>(mListeners)) {
                    l.onDisconnected(mBluetoothDeviceAddress);
                }
                onStatus(BluetoothProfile.STATE_DISCONNECTED);
            }
        });
    }

    private BluetoothGattCharacteristic find(BluetoothGatt gatt, UUID uuid, int properties) {
        BluetoothGattService service = gatt.getService(SERVICE_UUID);
        // The characteristic with the given UUID in the fff0 service is preferred. Otherwise the
        // first characteristic of any service that has any of the requested property bits is
        // taken.
        if (service != null && service.getCharacteristic(uuid) != null) {
            return service.getCharacteristic(uuid);
        }
        for (BluetoothGattService s : gatt.getServices()) {
            for (BluetoothGattCharacteristic c : s.getCharacteristics()) {
                if ((c.getProperties() & properties) != 0) {
                    return c;
                }
            }
        }
        return null;
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            BleLog.i(TAG, "status: " + status + " newState: " + newState);
            // The state stays CONNECTING while services are being discovered.
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
                lost();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            mNotifyCharacteristic = find(gatt, CHARACTERISTIC_NOTIFY_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
            mWriteCharacteristic = find(gatt, CHARACTERISTIC_WRITE_UUID, BluetoothGattCharacteristic.PROPERTY_WRITE
                    | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE);
            BluetoothGattDescriptor config = mNotifyCharacteristic == null ? null
                    : mNotifyCharacteristic.getDescriptor(CLIENT_CONFIG_UUID);
            // The link needs a write characteristic and a notify characteristic that carries the
            // 0x2902 configuration descriptor. Turning notification on locally is not enough until
            // that descriptor is written, which completes in onDescriptorWrite.
            if (status != BluetoothGatt.GATT_SUCCESS || mWriteCharacteristic == null || config == null
                    || !gatt.setCharacteristicNotification(mNotifyCharacteristic, true)) {
                BleLog.w(TAG, "no scale service");
                disconnect();
                return;
            }
            config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            if (!gatt.writeDescriptor(config)) {
                disconnect();
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                disconnect();
                return;
            }
            // Only here is the link reported as connected, so listeners learn of it once
            // notifications are on.
            mConnectionState = BluetoothProfile.STATE_CONNECTED;
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (BleDeviceListener l : new ArrayList<>(mListeners)) {
                        l.onConnected(mBluetoothDeviceAddress);
                    }
                    onStatus(BluetoothProfile.STATE_CONNECTED);
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // The value is copied because the characteristic's buffer can be overwritten by the
            // next notification before the posted runnable runs on the main thread.
            final byte[] value = characteristic.getValue() == null ? null : characteristic.getValue().clone();
            if (value == null) {
                return;
            }
            final String uuid = characteristic.getService() == null ? null : characteristic.getService().getUuid().toString();
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (BleDeviceListener l : new ArrayList<>(mListeners)) {
                        l.onReceivedValue(mBluetoothDeviceAddress, uuid, value);
                    }
                    onReceived(value);
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Every status advances the queue, so a failed chunk is skipped, not retried.
            writeNext();
        }
    };
}
