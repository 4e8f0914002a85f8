/*
 * Treats a broadcasting scale as connected by scanning for its advertisements instead of opening a
 * link, filtering them by a target address, one device type or a list of types. connect or
 * openBroadcast fill a countdown and call loadStart, which restarts the scan and a one-second
 * timer. Each matching advertisement with a valid checksum is parsed into a JSONObject and posted
 * to a main-looper handler for the data listener. Matching packets refill the countdown; when it
 * runs out, the timer calls close, which stops scanning, clears the type list and reports
 * disconnection through mConnHandler.
 */
package drarebex.blelib.device.scale.cloudbroadcastlib;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;

import drarebex.blelib.IBleDevice;
import drarebex.blelib.model.BleDevice;
import drarebex.blelib.scan.BleScan;
import drarebex.blelib.scan.SSBleScanCallback;
import drarebex.blelib.utils.LOG;

public class BroadCastCloudViseBluetooth {

    private final static String TAG = BroadCastCloudViseBluetooth.class.getSimpleName();

    /**
     * Member fields
     **/
    private BluetoothManager mBluetoothManager;

    private BluetoothAdapter mBluetoothAdapter;

    private String mBluetoothDeviceAddress;

    /**
     * Set to STATE_CONNECTED as soon as scanning starts, not when a packet arrives, and returned
     * unchanged by ismConnect.
     */
    private int mConnectionState = STATE_DISCONNECTED;

    public static final int STATE_DISCONNECTED = 0x00;
    public static final int STATE_CONNECTING = 0x01;
    public static final int STATE_CONNECTED = 0x02;


    private long SCAN_PERIOD = 10 * 1000;
    /**
     * Countdown in timer ticks: 10 on start, 5 after each matching packet; the scan callback and
     * TimerOne both touch it under mTimesLock.
     */
    private int ConnectTimes = 0;
    private final Object mTimesLock = new Object();
    BleScan bleScan;
    String tmpStr = "";
    int tempZuKang;

    private BleDevice.DeviceType mDeviceType;
    /**
     * Types accepted alongside mDeviceType; close empties this list but leaves mDeviceType, so a
     * later openBroadcast still passes its check if setDeviceType was used.
     */
    private List<BleDevice.DeviceType> mListType = new ArrayList<>();

    public static Timer TimerOne;
    public static Timer TimerTwo;

    ExecutorService executorService;

    public boolean initialize(Context mContext) {
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                LOG.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            LOG.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }
        return true;
    }

    public boolean openBroadcast() {
        // Needs at least one type filter; with none, nothing is started. The method returns false
        // either way.
        if (mDeviceType != null || mListType.size() > 0) {
            ConnectTimes = 10;
            loadStart();
            mConnectionState = STATE_CONNECTED;
            mConnHandler.sendEmptyMessage(mConnectionState);
        }
        return false;
    }


    public synchronized boolean connect(String address) {
        if (address == null) {
            return false;
        }
        if (mBluetoothAdapter == null || address == null) {
            LOG.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;

        }
        // The address only feeds the scan filter; no link is opened, so the state set below means
        // the scan is running.
        mBluetoothDeviceAddress = address;

        ConnectTimes = 10;
        loadStart();
        mConnectionState = STATE_CONNECTED;
        mConnHandler.sendEmptyMessage(mConnectionState);
        return true;
    }

    public void loadStart() {
        // Cancels the previous timers and scan first, so repeated starts do not leave two
        // countdowns ticking.
        loadClose();
        bleScan = BleScan.newInstance(new SSBleScanCallback() {
            @Override
            public void onScanResult(IBleDevice device) {
                BleDevice mDevice = (BleDevice) device;
                // With no address and no type filter, every packet is ignored.
                if (mBluetoothDeviceAddress == null && mDeviceType == null && mListType.isEmpty()) {
                    return;
                }
                // A packet passes if its type is in mListType, equals mDeviceType, or its address
                // matches case-insensitively; a null target address never matches.
                if (!mListType.contains(mDevice.getDeviceType()) && mDeviceType != mDevice.getDeviceType() && !(mDevice.getBluetoothDevice().getAddress().equalsIgnoreCase(mBluetoothDeviceAddress))) {
                    return;
                }
                synchronized (mTimesLock) {
                    // Any matching packet, even one that then fails the length or checksum test,
                    // keeps the session alive: the next ticks see 5 down to 0, and the seventh
                    // sees -1 and closes.
                    ConnectTimes = 5;
                }
                // Index 1 of getManuData is parsed as hex, two characters per byte; at least 14
                // characters (seven bytes) are needed for the fields read below.
                String mm = mDevice.getManuData()[1];
                if (mm.length() < 14)
                    return;
                // Sum of all hex bytes except the last must equal the trailing checksum byte
                byte check = 0;
                // Byte addition wraps modulo 256, and the trailing byte is narrowed the same way
                // before comparing. Example: 01006401F4A1FB sums 01+00+64+01+F4+A1 = 507, which
                // wraps to 0xFB and matches the trailing FB.
                for (int i = 0; i < mm.length() - 2; i += 2) {
                    check += Integer.valueOf(mm.substring(i, i + 2), 16);
                }
                byte tt = (byte) Integer.parseInt(mm.substring(mm.length() - 2, mm.length()), 16);

                if (check == tt) {
                    JSONObject jsonObject = new JSONObject();
                    // Layout by hex character: 0-1 division, 2-5 weight, 6-9 zuKang, character 10
                    // is A when stable, character 11 the unit. For the example above: division
                    // "1", weight 100.0, zuKang 500, ifStable true, unit 1; anything after
                    // character 11 only feeds the checksum.
                    jsonObject.put("division", Integer.valueOf(mm.substring(0, 2), 16) + "");
                    jsonObject.put("weight", Integer.valueOf(mm.substring(2, 6), 16) * 1.0f);
                    jsonObject.put("zuKang", Integer.valueOf(mm.substring(6, 10), 16));
                    jsonObject.put("ifStable", (mm.substring(10, 11).equals("A") ? true : false));
                    jsonObject.put("address", mDevice.getBluetoothDevice().getAddress());
                    jsonObject.put("unit", Integer.valueOf(mm.substring(11, 12), 16));
                    // Sent through the main-looper handler, so OnDATA runs on the main thread.
                    Message msg = new Message();
                    msg.obj = jsonObject;
                    DisplayDATAHandler.sendMessage(msg);
                }
            }
        }, TAG);
        TimerOne = new Timer();
        TimerTwo = new Timer();
        if (bleScan != null)
            bleScan.setHighScanMode(2).scanStartDevice(0);
        // Fires at once, then every second. Starting from 10, the ticks see 10 down to 0, and the
        // twelfth, about 11 s in, sees -1 and calls close unless a packet refilled the count.
        TimerOne.schedule(new TimerTask() {
            @Override
            public void run() {
                boolean expired;
                synchronized (mTimesLock) {
                    expired = ConnectTimes < 0;
                    ConnectTimes--;
                }
                if (expired) {
                    // close runs on this timer's own thread and cancels it, so no further ticks
                    // follow.
                    close();
                }
            }
        }, 0, 1000);
    }

    public void loadClose() {
        if (TimerOne != null) {
            TimerOne.cancel();
            TimerOne = null;
        }
        if (TimerTwo != null) {
            TimerTwo.cancel();
            TimerTwo = null;
        }
        if (bleScan != null)
            bleScan.scanStopDevice();
    }

    /*关闭连接*/
    public synchronized void close() {
        LOG.i(TAG, "执行close mBluetoothGatt");
        loadClose();
        try {
            mBluetoothDeviceAddress = null;
            mConnectionState = STATE_DISCONNECTED;
            mListType.clear();
            mConnHandler.sendEmptyMessage(mConnectionState);
        } catch (Exception e) {
            e.printStackTrace();
            mBluetoothDeviceAddress = null;
            mConnectionState = STATE_DISCONNECTED;
            mConnHandler.sendEmptyMessage(mConnectionState);
        }
    }


    public int ismConnect() {
        return mConnectionState;
    }


    /**
     * 连接状态回调函数
     **/
    OnServiceDisplayStatus mOnServiceDisplayStatus = null;

    public void setOnServiceDisplayStatus(OnServiceDisplayStatus mOnServiceDisplayStatus) {
        this.mOnServiceDisplayStatus = mOnServiceDisplayStatus;
    }

    /**
     * The no-argument Handler constructor binds it to the looper of the thread that created this
     * object; msg.what is the state code, and STATE_CONNECTING has no case.
     */
    Handler mConnHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case STATE_CONNECTED: {
                    if (mOnServiceDisplayStatus != null) {
                        mOnServiceDisplayStatus.OnStatus("result-status-connect");
                    }
                    break;
                }
                case STATE_DISCONNECTED: {
                    if (mOnServiceDisplayStatus != null) {
                        mOnServiceDisplayStatus.OnStatus("result-status-disconnect");
                    }
                    break;
                }
            }
        }

    };

    public interface OnServiceDisplayStatus {
        public void OnStatus(String status);
    }


    /**
     * 主数据 回调函数
     **/
    OnServiceDisplayDATA mOnServiceDisplayDATA = null;

    public void setOnServiceDisplayDATA(OnServiceDisplayDATA mOnServiceDisplayDATA) {
        this.mOnServiceDisplayDATA = mOnServiceDisplayDATA;
    }

    final Handler DisplayDATAHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(android.os.Message msg) {

            if (mOnServiceDisplayDATA != null) {

                mOnServiceDisplayDATA.OnDATA((JSONObject) msg.obj);
            }
        }

    };

    public interface OnServiceDisplayDATA {
        public void OnDATA(JSONObject data);
    }


    public void setDeviceType(BleDevice.DeviceType mDeviceType) {
        this.mDeviceType = mDeviceType;
    }

    public void addDeviceType(BleDevice.DeviceType mDeviceType) {
        this.mListType.add(mDeviceType);
    }

}
