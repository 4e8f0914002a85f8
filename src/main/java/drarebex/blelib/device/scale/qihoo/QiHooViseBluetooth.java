/*
 * Connects to a BLE device, finds one GATT service with a write and a notify characteristic, and
 * exchanges hex-string frames XORed with the key in QiHooProtocolUtils. Outgoing frames go into
 * mSendDataList through write or syncUserInfo. A 300 ms Timer started by loadStart encodes the
 * head of that queue and resends it until a reply arrives. Notifications are turned into hex in
 * the GATT callback, then passed to dataHandler, decoded, given to the listeners and matched
 * against the queue head, which is removed only when the reply type fits its command byte. A
 * connection goes from connect through service discovery and notification setup to CONNECTED, and
 * a disconnect or error stops the timer, empties the queue and closes the GATT; initialize must
 * run first and only once, since it starts the worker thread that long writes use.
 */
package drarebex.blelib.device.scale.qihoo;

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
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import drarebex.blelib.model.SysUserInfo;
import drarebex.blelib.utils.BleLog;
import drarebex.blelib.utils.HexUtil;

public class QiHooViseBluetooth {
    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private String mBluetoothDeviceAddress;
    private BluetoothGatt mBluetoothGatt;
    private Context mContext;
    private static final String TAG = "BleConnectService";
    /**
     * Holds a BluetoothProfile state: DISCONNECTED (0) at start, CONNECTING after connect, and
     * CONNECTED only once notifications are enabled; the timer writes only in CONNECTED.
     */
    private int mConnectionState = 0;
    public final UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public final UUID CHARACTERISTIC_WRITE_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    public final UUID CHARACTERISTIC_NOTIFY_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    /**
     * Set in onServicesDiscovered and nulled by disconnect and close; a null write characteristic
     * stops both the timer and the split-write loop from writing.
     */
    private BluetoothGattCharacteristic mNOTIFYCharacteristic;
    private BluetoothGattCharacteristic mWriteCharacteristic;
    /**
     * Static, so all instances share one timer, and loadClose on any instance cancels it.
     */
    public static Timer TimerOne;
    /**
     * Outgoing frames as hex strings without separators; synchronized because the timer thread,
     * GATT callbacks and dataHandler all read or change it. The head is resent until dataHandler
     * removes it.
     */
    private List<String> mSendDataList = Collections.synchronizedList(new ArrayList<>());
    private ArrayList<SysUserInfo> userInfos = new ArrayList<>();
    /**
     * Keeps the hex of the first five bytes received, ten characters, across all notifications.
     */
    private StringBuffer stringBuffer = new StringBuffer();
    /**
     * Counts callbacks with status 133 and wraps back to 0 on the fifth.
     */
    private int count133 = 0;
    private int sendCount = 0;
    /**
     * Consecutive failed attempts allowed for one chunk in splitWriteBytes.
     */
    private int maxSendCount = 5;
    /**
     * Runs split writes so their sleeps do not hold up timer ticks; started and bound to
     * workHandler in initialize, and workHandler stays null until then.
     */
    HandlerThread workThread = new HandlerThread("splitThread");
    Handler workHandler;

    /**
     * Cancels and drops the shared timer; does nothing when none is running.
     */
    public void loadClose() {
        if (TimerOne != null) {
            TimerOne.cancel();
            TimerOne = null;
        }
    }

    /**
     * Restarts the sender: cancels any earlier timer, then every 300 ms from now looks at the
     * queue head without removing it. Only dataHandler removes it, on a matching reply, so an
     * unanswered frame is written again on each tick.
     */
    public void loadStart() {
        loadClose();
        TimerOne = new Timer();
        Log.e("info=mSendDataList:", mSendDataList.toString());
        TimerOne.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    if (mSendDataList.size() > 0 && mWriteCharacteristic != null && mConnectionState == BluetoothProfile.STATE_CONNECTED) {
                        {
                            String dataForSend = mSendDataList.get(0);
                            Log.e("info====outBuffer", dataForSend);
                            // Frames holding 030000 are written as queued; all others are XORed
                            // with the send key by decodeBleDataV2, which returns dash-separated
                            // hex, so the dashes are stripped before the bytes are built.
                            if (!dataForSend.contains("030000")) {
                                dataForSend = decodeBleDataV2(dataForSend).replaceAll("-", "");
                            }
                            Log.e("info====outBuffer", dataForSend);
                            byte[] writeBytes = HexUtil.hexStringToBytes(dataForSend);
                            // While a split write is pending on the worker thread, isSending stays
                            // true and ticks skip writing. Frames over 20 bytes go to the worker;
                            // shorter ones are written inline and isSending is cleared at once.
                            if (!isSending) {
                                isSending = true;
                                if (writeBytes.length > 20) {
                                    splitWriteBytes(writeBytes);
                                } else {
                                    mWriteCharacteristic.setValue(writeBytes);
                                    boolean outBufferStates = writeCharacteristic(mWriteCharacteristic);
                                    isSending = false;
                                    Log.e("info====outBufferStates", outBufferStates + "");
                                }
                            }
                        }
                    }
                } catch (Exception mE) {
                    // Any exception, such as an odd-length hex string in decoding or a null
                    // workHandler before initialize, is logged, and the next tick tries again.
                    Log.e("BleException====",mE.toString());
                }
            }
        }, 0,300);
    }

    /**
     * Writes a long frame as at most two chunks on the worker thread: bytes 0 to 19, then length %
     * 20 bytes from offset 20. A 25-byte frame goes out as 20 bytes and then 5. The queue is not
     * touched here, so the frame stays queued until its reply comes.
     */
    private void splitWriteBytes(byte[] writeBytes) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                if (writeBytes.length > 20) {
                    // each chunk is retried up to maxSendCount times while the write characteristic is set
                    int i = 0;
                    int attempts = 0;
                    while (i < 2 && mWriteCharacteristic != null && attempts < maxSendCount) {
                        attempts++;
                        byte[] splitBytes;
                        if (i == 0) {
                            splitBytes = new byte[20];
                            System.arraycopy(writeBytes, i * 20, splitBytes, 0, 20);
                        } else {
                            splitBytes = new byte[writeBytes.length % 20];
                            System.arraycopy(writeBytes, 20, splitBytes, 0, writeBytes.length % 20);
                        }
                        // A chunk counts as sent only when both setValue and writeCharacteristic
                        // return true; otherwise i stays put and the same chunk is tried again
                        // straight away, with no pause.
                        if (mWriteCharacteristic != null && mWriteCharacteristic.setValue(splitBytes)) {
                            if (writeCharacteristic(mWriteCharacteristic)) {
                                try {
                                    // Pauses 100 ms between accepted chunks; an interrupt skips
                                    // i++ and attempts = 0, so the same chunk is written again.
                                    Thread.sleep(100);
                                    i++;
                                    attempts = 0;
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    // Cleared after both chunks are accepted or the retries run out, so the timer
                    // stays blocked until then.
                    isSending = false;
                }
            }
        });

    }

    /**
     * Writes a long frame one byte per write, logging each byte, then removes the queue head.
     * Return values are not checked, no pause is made, and mWriteCharacteristic must be non-null.
     */
    private void splitWriteBytesV2(byte[] writeBytes) {
        if (writeBytes.length > 20) {
            for (int i = 0; i < writeBytes.length; i++) {
                byte[] splitBytes = new byte[]{writeBytes[i]};
                mWriteCharacteristic.setValue(splitBytes);
                writeCharacteristic(mWriteCharacteristic);

                Log.e("info====splitWriteBytes", HexUtil.bytesToHexString(splitBytes));
            }
            mSendDataList.remove(0);
        }
    }

    /**
     * Per-byte XOR where byte i becomes (key + i) XOR byte, with key being sendBleKey read as hex;
     * + binds tighter than ^, so the index is added to the key first. With key 0x10, a byte 0x15
     * at index 2 gives 0x12 ^ 0x15 = 0x07, written as "7" because toHexString does not pad.
     */
    private String decodeBleData(String dataStr) {
        // Undashed input is first cut into dash-separated pairs, so "A55A" and "A5-5A" parse
        // alike; an odd length throws on the last substring.
        if (!dataStr.contains("-")) {
            String temp = "";
            for (int i = 0; i < dataStr.length(); i += 2) {
                temp += dataStr.substring(i, i + 2) + "-";
            }
            dataStr = temp;
        }
        String[] HexStringByte = dataStr.split("-");
        StringBuilder decodeDataBulder = new StringBuilder();
        for (int i = 0; i < HexStringByte.length; i++) {
            decodeDataBulder.append(Integer.toHexString(Integer.parseInt(QiHooProtocolUtils.sendBleKey + "", 16) + i ^ Integer.parseInt(HexStringByte[i], 16)) + "-");
        }
        Log.e("info==keyDecode=", decodeDataBulder.toString());
        return decodeDataBulder.toString();
    }

    /**
     * XORs the frame byte by byte with sendBleKeyByte. XOR undoes itself, so this one call encodes
     * outgoing frames in loadStart and decodes incoming ones in dataHandler. The result is
     * two-digit hex with a dash after every byte, the last one included.
     */
    private String decodeBleDataV2(String dataStr) {
        // 解密
        if (!dataStr.contains("-")) {
            // An odd-length string throws StringIndexOutOfBoundsException on the last pair, before
            // any XOR.
            String temp = "";
            for (int i = 0; i < dataStr.length(); i += 2) {
                temp += dataStr.substring(i, i + 2) + "-";
            }
            dataStr = temp;
        }
        dataStr = dataStr.replaceAll("-", "");
        byte[] data = HexUtil.hexStringToBytes(dataStr);

        String decodeData;
        // Output length is the smaller of the data and key lengths: a frame longer than the key
        // keeps only its first key-length bytes, so with a 4-byte key a 6-byte frame yields 4
        // bytes.
        if (data.length > QiHooProtocolUtils.sendBleKeyByte.length) {
            byte[] decodeDataByte = new byte[QiHooProtocolUtils.sendBleKeyByte.length];
            for (int i = 0; i < QiHooProtocolUtils.sendBleKeyByte.length; i++) {
                decodeDataByte[i] = (byte) (data[i] ^ QiHooProtocolUtils.sendBleKeyByte[i]);
            }
            decodeData = HexUtil.bytesToHexString(decodeDataByte);
        } else {
            byte[] decodeDataByte = new byte[data.length];
            for (int i = 0; i < data.length; i++) {
                decodeDataByte[i] = (byte) (data[i] ^ QiHooProtocolUtils.sendBleKeyByte[i]);
            }
            decodeData = HexUtil.bytesToHexString(decodeDataByte);
        }
        StringBuilder decodeDataBuilder = new StringBuilder();
        for (int i = 0; i < decodeData.length(); i += 2) {
            decodeDataBuilder.append(decodeData.substring(i, i + 2) + "-");
        }
        return decodeDataBuilder.toString();
    }

    /**
     * Must run before connect and only once, because starting the HandlerThread a second time
     * throws; it also creates workHandler, which split writes need. Returns false when there is no
     * BluetoothManager or adapter, and connect then refuses.
     */
    public boolean initialize(Context context) {
        mContext = context;
        workThread.start();
        workHandler = new Handler(workThread.getLooper());
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                BleLog.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            BleLog.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }

        return true;
    }

    /**
     * Opens a GATT connection with autoConnect false only from DISCONNECTED; a call while
     * connecting or connected returns false and leaves the current link alone. The state becomes
     * CONNECTING here and reaches CONNECTED only after discovery and notification setup in the
     * callback. A malformed address makes getRemoteDevice throw IllegalArgumentException, which is
     * not caught.
     */
    public synchronized boolean connect(final String address) {
        if (address == null) {
            return false;
        } else if (mBluetoothAdapter == null || address == null) {
            BleLog.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        } else {
            if (mConnectionState != BluetoothProfile.STATE_DISCONNECTED) {
                return false;
            }
            BluetoothDevice mBluetoothDevice = mBluetoothAdapter.getRemoteDevice(address);
            if (mBluetoothDevice == null) {
                BleLog.w(TAG, "Device not found.  Unable to connect.");
                return false;
            } else {
                mBluetoothGatt = mBluetoothDevice.connectGatt(mContext, false, mGattCallback);
                Log.e("info=====", "ble" + "---connect");
                BleLog.d(TAG, "Trying to create a new connection.");
                mBluetoothDeviceAddress = address;
                mConnectionState = BluetoothProfile.STATE_CONNECTING;
                return true;
            }
        }
    }

    /**
     * Works like connect, but builds the address from the last twelve characters of deviceId, in
     * pairs joined by colons: "XX112233AABBCC" gives "11:22:33:AA:BB:CC". Characters before those
     * twelve are ignored, and an id shorter than twelve throws StringIndexOutOfBoundsException.
     */
    public synchronized boolean connectDeviceId(final String deviceId) {
        if (deviceId == null) {
            return false;
        }
        String address = deviceId.substring(deviceId.length() - 12, deviceId.length() - 10) + ":" + deviceId
                .substring(deviceId.length() - 10, deviceId.length() - 8)
                + ":" + deviceId.substring(deviceId.length() - 8, deviceId.length() - 6) + ":" + deviceId
                .substring(deviceId.length() - 6, deviceId.length() - 4)
                + ":" + deviceId.substring(deviceId.length() - 4, deviceId.length() - 2) + ":" + deviceId
                .substring(deviceId.length() - 2, deviceId.length());
        if (mBluetoothAdapter == null || address == null) {
            BleLog.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        } else {
            if (mConnectionState != BluetoothProfile.STATE_DISCONNECTED) {
                return false;
            }
            BluetoothDevice mBluetoothDevice = mBluetoothAdapter.getRemoteDevice(address);
            if (mBluetoothDevice == null) {
                BleLog.w(TAG, "Device not found.  Unable to connect.");
                return false;
            } else {
                mBluetoothGatt = mBluetoothDevice.connectGatt(mContext, false, mGattCallback);
                BleLog.d(TAG, "Trying to create a new connection.");
                mBluetoothDeviceAddress = address;
                mConnectionState = BluetoothProfile.STATE_CONNECTING;
                return true;
            }
        }
    }

    /**
     * Turns notifications off, drops both characteristics so the timer stops writing, asks the
     * stack to disconnect and marks the state DISCONNECTED at once. The GATT is not closed here;
     * close runs when the callback reports the disconnect.
     */
    public void disconnect() {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            BleLog.w(TAG, "BluetoothAdapter not initialized");
        } else {
            setCharacteristicNotification(mNOTIFYCharacteristic, false);
            mNOTIFYCharacteristic = null;
            mWriteCharacteristic = null;
            mBluetoothGatt.disconnect();
            Log.e("info=====", "gatt" + "---disconnect");
            mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
            isSendBleKey = false;
        }
    }

    /**
     * Releases the GATT client and nulls it, after which readCharacteristic, writeCharacteristic
     * and getSupportedGattServices find no GATT; returns at once when there is none.
     */
    public void close() {
        BleLog.i(TAG, "执行close mBluetoothGatt");
        if (this.mBluetoothGatt == null){
            return;
        }
        setCharacteristicNotification(mNOTIFYCharacteristic, false);
        mNOTIFYCharacteristic = null;
        mWriteCharacteristic = null;
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
            Log.e("info=====", "gatt" + "---close");
        }
        isSendBleKey = false;
    }

    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            BleLog.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        mBluetoothGatt.readCharacteristic(characteristic);
    }

    /**
     * Takes two steps: the local setCharacteristicNotification call, then a write of ENABLE or
     * DISABLE_NOTIFICATION_VALUE into the characteristic's 0x2902 descriptor. The result is that
     * of writeDescriptor, which is false while another GATT operation is pending, so callers
     * retry; a missing descriptor or any exception also gives false.
     */
    public boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        try {
            if (mBluetoothAdapter == null || mBluetoothGatt == null || characteristic == null) {
                BleLog.w(TAG, "BluetoothAdapter not initialized");
                return false;
            }
            mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
            BluetoothGattDescriptor clientConfig = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
            if (clientConfig == null) {
                return false;
            }
            if (enabled) {
                clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            } else {
                clientConfig.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            }
            BleLog.w(TAG, "enabled:" + enabled);
            return mBluetoothGatt.writeDescriptor(clientConfig);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Only enqueues the frame as hex; the timer sends it while connected, and it stays queued
     * until a matching reply removes it. Frames queued before the link is ready are dropped,
     * because onServicesDiscovered clears the queue before starting the timer.
     */
    public void write(byte[] dataByte) {
        mSendDataList.add(HexUtil.bytesToHexString(dataByte));
    }

    /**
     * Builds an eight-byte frame, appends the result of byteCRC16V2 over it and queues the whole.
     * Each int is cut to its low eight bits by the byte cast, so 300 becomes 0x2C. Byte 4 is 0x01,
     * so characters 8 and 9 of the queued hex read "01", which dataHandler pairs with an FE reply.
     */
    public void syncUserInfo(int UserId, int DecryptSN, int DeviceId) {
        {
            byte[] setUnitRTC = new byte[]{(byte) 0xA5, (byte) 0x5A, (byte) 10, (byte) 3, (byte) 1, (byte) UserId, (byte) DecryptSN, (byte) DeviceId};
            byte[] crcData = QiHooProtocolUtils.byteCRC16V2(setUnitRTC);
            byte[] setData = HexUtil.arraycat(setUnitRTC, crcData);
            write(setData);
            BleLog.e("syncUserInfo===" + UserId);
        }
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            BleLog.e(TAG, "status: " + status + " newState: " + newState);
            if (status == 133) {
                Log.e("info===status", status + "");
                count133++;
                if (count133 == 5) {
                    count133 = 0;
                }
            }
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Success with CONNECTED only starts service discovery and returns early, so no
                // status is posted; listeners hear "connect" only after notifications are enabled.
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    BleLog.i(TAG, "Connected to GATT server.");
                    BleLog.i(TAG, "Attempting to start service discovery:" + mBluetoothGatt.discoverServices());
                    return;
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // Stops the sender and empties the queue before closing, so nothing is written
                    // to a dead link and old frames are not resent after a reconnect.
                    loadClose();
                    mSendDataList.clear();
                    mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
                    close();
                    BleLog.i(TAG, "Disconnected from GATT server.");
                }
            } else {
                // Any status other than success is treated as a lost link, whatever newState says.
                BleLog.d(TAG, "onConnectionStateChange received: " + status);
                loadClose();
                mSendDataList.clear();
                mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
                close();
            }
            BleLog.i(TAG, "mConnHandler:mConnectionState" + mConnectionState);
            // Posts the state as msg.what; mConnHandler reacts only to DISCONNECTED and CONNECTED.
            mConnHandler.sendEmptyMessage(mConnectionState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Disconnects unless discovery succeeded and the service exists, and also when either
            // characteristic is missing.
            if (status != BluetoothGatt.GATT_SUCCESS || gatt == null || gatt.getService(SERVICE_UUID) == null) {
                disconnect();
                return;
            }
            mBluetoothGatt = gatt;
            mNOTIFYCharacteristic = gatt.getService(SERVICE_UUID).getCharacteristic(CHARACTERISTIC_NOTIFY_UUID);
            mWriteCharacteristic = gatt.getService(SERVICE_UUID).getCharacteristic(CHARACTERISTIC_WRITE_UUID);
            if (mNOTIFYCharacteristic != null && mWriteCharacteristic != null) {
                // Runs on its own thread because the loop sleeps: up to 20 attempts 50 ms apart,
                // about one second, while enabling fails. Only on success does the state become
                // CONNECTED, the queue get cleared and the timer start; otherwise it disconnects.
                new Thread() {
                    @Override
                    public void run() {
                        boolean isSuccess = false;
                        int count = 20;
                        while (!isSuccess && count > 0) {
                            isSuccess = setCharacteristicNotification(mNOTIFYCharacteristic, true);
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            count--;
                        }
                        if (isSuccess) {
                            mConnectionState = BluetoothProfile.STATE_CONNECTED;
                            mConnHandler.sendEmptyMessage(mConnectionState);
                            mSendDataList.clear();
                            loadStart();
                            BleLog.e("Success");
                        } else {
                            disconnect();
                        }
                    }
                }.start();
            } else {
                disconnect();
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Turns the value into uppercase two-digit hex with a dash after each byte, so {0xA5,
            // 0x5A} becomes "A5-5A-", and passes it to dataHandler as msg.obj for parsing on that
            // handler's thread.
            BleLog.e(TAG, "onCharacteristicChanged：" + HexUtil.bytesToHexString(characteristic.getValue()));
            byte[] data = characteristic.getValue();
            StringBuffer bufferdata = null;
            if (data != null) {
                bufferdata = new StringBuffer(data.length);
                for (byte byteChar : data) {
                    String hexStr = String.format("%02X ", byteChar).trim();
                    bufferdata.append(hexStr + "-");
                    // Filled only while shorter than ten characters and not reset anywhere in this
                    // class, so it keeps the first five bytes received since construction.
                    if (stringBuffer.length() < 10) {
                        stringBuffer.append(hexStr);
                    }
                }
                // reads the length byte; throws while fewer than five bytes have been buffered
                Integer.valueOf(stringBuffer.substring(8, 10), 16);
                Log.e("info====原始数据", bufferdata.toString());
                Message msg = new Message();
                msg.obj = bufferdata.toString();
                dataHandler.sendMessage(msg);
            }
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Log.e(TAG, "onCharacteristicWrite：" + HexUtil.bytesToHexString(characteristic.getValue()) + "  status:" + status);
            if (mOnTestDATA != null) {
                mOnTestDATA.OnDATA("蓝研发送指令", HexUtil.bytesToHexString(characteristic.getValue()));
            }
        }

    };
    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * constructs this object, which must have one, and parsing runs there. The test listener sees
     * each frame before decoding, the key, and the decoded frame.
     */
    Handler dataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                String BData = (String) msg.obj;
                Log.e("info=处理前的数据==", BData);
                if (mOnTestDATA != null) {
                    mOnTestDATA.OnDATA("解密前", BData);
                }
                Log.e("info=处理前的数据==Key", HexUtil.bytesToHexString(QiHooProtocolUtils.sendBleKeyByte));
                if (mOnTestDATA != null) {
                    mOnTestDATA.OnDATA("解密秘钥", HexUtil.bytesToHexString(QiHooProtocolUtils.sendBleKeyByte));
                }
                // frames containing 03FF00 are passed on without decoding
                if (!BData.replaceAll("-", "").contains("03FF00")) {
                    // 解析采集到的字符串
                    BData = decodeBleDataV2(BData);
                }
                // Uppercased so the type byte matches the uppercase case labels below.
                BData = BData.toUpperCase();
                Log.e("info=处理后的数据==", BData);
                if (mOnTestDATA != null) {
                    mOnTestDATA.OnDATA("解密后", BData + "");
                }
                // Element 4, the fifth byte, is the frame type; the payload is elements 5 up to
                // length minus 3, which leaves out the last two bytes. For
                // A5-5A-0A-03-FE-04-01-xx-yy the type is FE and the payload 0401. Frames shorter
                // than five bytes throw here and end in the catch.
                String[] split = BData.split("-");
                String key = split[4];
                Log.e("info=datatype==", key);
                // 得到有效数据
                String temp = "";
                for (int i = 5; i < split.length - 2; i++) {
                    temp += split[i];
                }
                // An FE frame whose payload starts with 04 replaces the whole queue with one
                // syncUserInfo(0, 11, 22) frame. The switch below then sees that frame's 01
                // command byte, removes it and queues it again, so exactly one sync frame remains.
                // An FE frame with no payload throws at temp.substring and skips the listener.
                if (split[4].equals("FE") && temp.substring(0, 2).equals("04")) {
                    mSendDataList.clear();
                    syncUserInfo(0, 11, 22);
                }

                // Gets the type byte and the payload hex without separators.
                if (mOnServiceDisplayDATA != null) {
                    mOnServiceDisplayDATA.OnDATA(split[4], temp);
                }

                // A reply removes the head only when its type pairs with the head's command byte,
                // characters 8 and 9 of the queued hex: FE-01, FB-02, FA-03, F9-04, F8-05, F7-06,
                // F6-07, F5-08, FF-00. Any other reply leaves the head for the timer to resend.
                if (mSendDataList.size() > 0) {
                    switch (split[4]) {
                        case "FE":
                            if (mSendDataList.get(0).substring(8, 10).equals("01")) {
                                mSendDataList.remove(0);
                            }
                            if (temp.substring(0, 2).equals("04")) {
                                syncUserInfo(0, 11, 22);
                            }
                            break;
                        case "FB":
                            if (mSendDataList.get(0).substring(8, 10).equals("02")) {
                                mSendDataList.remove(0);
                            }
                            break;
                        case "FA":
                            if (mSendDataList.get(0).substring(8, 10).equals("03")) {
                                mSendDataList.remove(0);
                            }
                            break;
                        case "F9":
                            if (mSendDataList.get(0).substring(8, 10).equals("04")) {
                                mSendDataList.remove(0);
                            }
                            break;
                        case "F8":
                            if (mSendDataList.get(0).substring(8, 10).equals("05")) {
                                mSendDataList.remove(0);
                            }
                            break;
                        case "F7":
                            if (mSendDataList.get(0).substring(8, 10).equals("06")) {
                                mSendDataList.remove(0);
                            }
                            break;
                        case "F6":
                            if (mSendDataList.get(0).substring(8, 10).equals("07")) {
                                mSendDataList.remove(0);
                            }
                            break;
                        case "F5":
                            if (mSendDataList.get(0).substring(8, 10).equals("08")) {
                                mSendDataList.remove(0);
                            }
                            break;
                        case "FF":
                            if (mSendDataList.get(0).substring(8, 10).equals("00")) {
                                mSendDataList.remove(0);
                                Log.e("secretKey===","removeSendDataList");
                            }
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Also bound to the constructing thread's Looper, so status callbacks arrive there; CONNECTED
     * and DISCONNECTED become "result-status-connect" and "result-status-disconnect", and other
     * states are ignored. isSendBleKey is reset only when a status listener is set.
     */
    Handler mConnHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BluetoothProfile.STATE_DISCONNECTED:
                    if (mOnServiceDisplayStatus != null) {
                        mOnServiceDisplayStatus.OnStatus("result-status-disconnect");
                        isSendBleKey = false;
                    }
                    break;
                case BluetoothProfile.STATE_CONNECTED:
                    if (mOnServiceDisplayStatus != null) {
                        mOnServiceDisplayStatus.OnStatus("result-status-connect");
                    }
                    break;
            }
        }
    };

    /**
     * Returns the raw BluetoothProfile state, which reads CONNECTED only after notifications are
     * set up.
     */
    public int ismConnect() {
        return mConnectionState;
    }

    /**
     * Null before a connection is opened and after close.
     */
    public List<BluetoothGattService> getSupportedGattServices() {
        if (mBluetoothGatt == null) return null;
        return mBluetoothGatt.getServices();
    }

    OnServiceDisplayStatus mOnServiceDisplayStatus = null;

    public interface OnServiceDisplayStatus {
        void OnStatus(String STR);
    }

    public void setOnServiceDisplayStatus(OnServiceDisplayStatus onServiceDisplayStatus) {
        this.mOnServiceDisplayStatus = onServiceDisplayStatus;
    }

    OnServiceDisplayDATA mOnServiceDisplayDATA = null;

    /**
     * Gets the type byte and payload of every frame that dataHandler parses.
     */
    public interface OnServiceDisplayDATA {
        void OnDATA(String STR, String DATA);
    }

    public void setOnServiceDisplayDATA(OnServiceDisplayDATA onServiceDisplayDATA) {
        this.mOnServiceDisplayDATA = onServiceDisplayDATA;
    }

    OnAllUserInfoDATA mOnAllUserInfoDATA = null;

    public interface OnAllUserInfoDATA {
        void OnUsers(ArrayList<SysUserInfo> users, boolean getUserSuccess);
    }

    public void setOnAllUserInfoDATA(OnAllUserInfoDATA onAllUserInfoDATA) {
        this.mOnAllUserInfoDATA = onAllUserInfoDATA;
    }

    OnTestDATA mOnTestDATA = null;

    /**
     * Gets a label and hex string at each decoding stage in dataHandler and after each write
     * callback.
     */
    public interface OnTestDATA {
        void OnDATA(String type, String DATA);
    }

    public void setOnTestDATA(OnTestDATA onTestDATA) {
        this.mOnTestDATA = onTestDATA;
    }

    /**
     * Set by the timer before a write, cleared after an inline write or when the worker finishes a
     * split write; while true, ticks skip writing.
     */
    private boolean isSending = false;
    private boolean isSendBleKey = false;

    /**
     * Returns false when there is no GATT, from the check or from the caught exception, and
     * otherwise the stack's answer, which is false while another GATT operation is still in
     * progress.
     */
    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        try {
            if (mBluetoothGatt == null && characteristic != null) {
                return false;
            }
            return mBluetoothGatt.writeCharacteristic(characteristic);
        } catch (Exception e) {
            return false;
        }
    }
}
