/*
 * Runs Bluetooth LE scans through the adapter's startLeScan and reports them to an
 * SSBleScanCallback. A start first checks that the adapter is on and, from API 23, that location
 * permission is granted and a location provider is enabled. Each result is posted as a message to
 * a handler on a private HandlerThread, which classifies the device by its name and delivers it to
 * the callback. One pending stopRunnable ends the scan: it is scheduled scanTime after the start
 * and moved to 5 seconds after each result.
 */
package drarebex.blelib.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.util.List;
import java.util.Locale;

import drarebex.blelib.model.BleDevice;
import drarebex.blelib.permission.PermissionUtils;
import drarebex.blelib.permission.Utils;

public class BleScan {

    private final static String TAG = "BleScan";
    /**
     * Shared instance: the one-argument newInstance reuses it, while the two-argument form
     * replaces it.
     */
    private static BleScan instance;
    private SSBleScanCallback mSSBleScanCallback;
    private BluetoothAdapter mBtAdapter;
    private Handler mHandler;
    private HandlerThread scanThread;
    private boolean isScan;
    /**
     * Outcome of the last permission answer, returned by requestPermission.
     */
    private boolean isGrant;
    private BluetoothAdapter.LeScanCallback mLeScanCallback;
    /**
     * Milliseconds; zero or less schedules no stop at start, but the first result still schedules
     * one 5 seconds later.
     */
    private int scanTime = 1000 * 10;
    private int scanMode = 2;


    /**
     * The thread is started before initHandler because the handler is built on that thread's
     * looper.
     */
    private BleScan(SSBleScanCallback callback, String myName) {
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        mSSBleScanCallback = callback;
        scanThread = new HandlerThread(myName);
        scanThread.start();
        initHandler();
        mLeScanCallback = GetLeScanCallback();
    }

    /**
     * The first call creates the instance with thread name "new"; later calls return it unchanged
     * and ignore the callback argument.
     */
    public static synchronized BleScan newInstance(SSBleScanCallback callback) {
        if (instance == null) {
            instance = new BleScan(callback, "new");
        }
        return instance;
    }

    /**
     * Always builds a fresh scanner with its own thread. The earlier instance is not destroyed
     * here.
     */
    public static synchronized BleScan newInstance(SSBleScanCallback callback, String myName) {
        instance = new BleScan(callback, myName);
        return instance;
    }

    /**
     * quitSafely stops the looper after already-due messages run; later results then find the
     * thread dead and stop the scan.
     */
    public void destroy() {
        scanThread.quitSafely();
    }

    /**
     * The given time is kept for later calls to the no-argument form.
     */
    public synchronized void scanStartDevice(int scanTime) {

        this.scanTime = scanTime;
        prepare();
    }

    public synchronized void scanStartDevice() {
        prepare();
    }

    /**
     * Stores the value and returns this so the call can be chained.
     */
    public BleScan setHighScanMode(int scanMode){
        this.scanMode=scanMode;
        return this;
    }

    public boolean isScan() {
        return isScan;
    }

    /**
     * Clears isScan first. If the adapter is off, it returns before stopLeScan, cancelling the
     * pending stop and calling onScanStop. stopLeScan needs the same callback object that started
     * the scan, which is why it is kept in a field.
     */
    public synchronized void scanStopDevice() {
        isScan = false;
        if (!mBtAdapter.isEnabled()) {
            return;
        }
        if (mLeScanCallback == null) {
            mLeScanCallback = GetLeScanCallback();
        }
        mBtAdapter.stopLeScan(mLeScanCallback);
        if (mHandler != null) {
            mHandler.removeCallbacks(stopRunnable);
        }

        if (mSSBleScanCallback != null) {
            mSSBleScanCallback.onScanStop();
        }
    }

    /**
     * Checks run in this order, and each failure ends the start. A disabled adapter reports
     * ERROR_TYPE_BLUE and a missing location provider reports ERROR_TYPE_LOCATION. A permission
     * failure is reported from inside requestPermission.
     */
    private void prepare() {
        if (!mBtAdapter.isEnabled()) {
            if (mSSBleScanCallback != null) {
                mSSBleScanCallback.onScanFail(SSBleScanCallback.ERROR_TYPE_BLUE);
            }
            return;
        }

        if (Build.VERSION.SDK_INT >= 23) {
            if (!requestPermission()) {
                return;
            }
            if (!checkLocationServer()) {
                if (mSSBleScanCallback != null) {
                    mSSBleScanCallback.onScanFail(SSBleScanCallback.ERROR_TYPE_LOCATION);
                }
                return;
            }
        }

        if (mSSBleScanCallback != null) {
            mSSBleScanCallback.onScanStartPrepare();
        }
        doScan();
    }

    private Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            scanStopDevice();
        }
    };

    /**
     * The earlier posting is removed before reposting so only one stop is pending.
     */
    private void doScan() {

        lowVersionScan();
        isScan = true;
        if (mHandler != null && scanTime > 0) {
            mHandler.removeCallbacks(stopRunnable);
            mHandler.postDelayed(stopRunnable, scanTime);
        }
    }

    private void lowVersionScan() {
        if (mLeScanCallback == null) {
            mLeScanCallback = GetLeScanCallback();
        }
        mBtAdapter.startLeScan(mLeScanCallback);
    }

    private boolean requestPermission() {
        // returned[0] is false while request() is still running. If onGranted fires then, no
        // restart happens and this call returns true. If it fires later, returned[0] is true, so
        // the callback restarts the scan itself, while this call had already returned false.
        final boolean[] returned = new boolean[1];

        PermissionUtils.permission("android.permission-group.LOCATION")
                .callback(new PermissionUtils.FullCallback() {
                    @Override
                    public void onGranted(List<String> permissionsGranted) {
                        isGrant = true;
                        if (returned[0]) {
                            scanStartDevice();
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissionsDeniedForever,
                                         List<String> permissionsDenied) {
                        // Opens the app's settings screen only when some permission is listed.
                        // onScanFail is reported either way.
                        if (permissionsDeniedForever.size() > 0 || permissionsDenied.size() > 0) {
                            Toast.makeText(Utils.getApp(), "定位权限没有获得允许，该功能无法使用", Toast.LENGTH_LONG).show();
                            Intent localIntent = new Intent();
                            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                            localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            localIntent.setData(Uri.fromParts("package",
                                    Utils.getApp().getPackageName(), null));
                            Utils.getApp().startActivity(localIntent);
                            isGrant = false;
                        }
                        if (mSSBleScanCallback != null) {
                            mSSBleScanCallback.onScanFail(SSBleScanCallback.ERROR_TYPE_PERMISSION);
                        }
                    }
                }).request();
        returned[0] = true;
        return isGrant;
    }

    private boolean checkLocationServer() {
        LocationManager locationManager = (LocationManager) Utils.getApp().getSystemService(Context.LOCATION_SERVICE);

        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // Either the GPS or the network provider being enabled is enough.
        return gps || network;
    }

    /**
     * Each call builds a new callback object, so the field must hold the one passed to
     * startLeScan.
     */
    private BluetoothAdapter.LeScanCallback GetLeScanCallback() {
        return new BluetoothAdapter.LeScanCallback() {
            @Override
            @Keep
            public void onLeScan(BluetoothDevice devices, int rssi, byte[] scanRecord) {
                Log.e(TAG, "currentThread GetLeScan" + Thread.currentThread().getId() + " name" + Thread.currentThread().getName());
                handlerResult(rssi, scanRecord, devices);
            }
        };
    }

    private void handlerResult(int rssi, byte[] scanRecord, BluetoothDevice device) {
        try {
            // A dead or missing scan thread cannot take the message, so the scan is stopped
            // instead.
            if (scanThread == null || !scanThread.isAlive()) {
                scanStopDevice();
                return;
            }
            mHandler.removeCallbacks(stopRunnable);
            // Every result moves the stop to 5 seconds later, overriding scanTime. With scanTime
            // 10000 and a last result at 2 seconds, the scan stops at 7 seconds.
            mHandler.postDelayed(stopRunnable, 5000L);
            mHandler.sendMessage(mHandler.obtainMessage(0, new BleDevice(device, scanRecord, rssi)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initHandler() {
        // Runs on scanThread, so all callback results arrive on that thread.
        mHandler = new Handler(scanThread.getLooper()) {

            @Override
            public void handleMessage(Message msg) {
                BleDevice ssBleDevice = (BleDevice) msg.obj;
                byte[] broadcast = ssBleDevice.getBroadCast();
                BluetoothDevice bluetoothDevice = ssBleDevice.getBluetoothDevice();

                byte[] manuData = ScannerServiceParser.decodeManufacturer(broadcast);

                // Unnamed devices are reported as NullScale before manufacturer data is set, so
                // their manuData is never filled.
                if (TextUtils.isEmpty(bluetoothDevice.getName())) {
                    ssBleDevice.setDeviceType(BleDevice.DeviceType.NullScale);
                    if (mSSBleScanCallback != null) {
                        mSSBleScanCallback.onScanResult(ssBleDevice);
                    }
                    return;
                }

                StringBuffer sb = new StringBuffer();
                if (manuData != null) {
                    for (int p = 0, l = manuData.length; p < l; p++) {
                        Byte data = manuData[p];
                        // Each byte becomes two uppercase hex digits with the trailing space
                        // trimmed, so {0x0A, 0xFF} gives "0AFF". Formatter treats negative Byte
                        // values as unsigned for %X.
                        sb.append(String.format("%02X ", data).trim());
                    }
                }
                ssBleDevice.setManuData(sb.toString());

                String devName = bluetoothDevice.getName().toLowerCase(Locale.ENGLISH);
                BleDevice.DeviceType deviceType = BleDevice.DeviceType.NullScale;

                // 依次匹配，后面匹配到的类型覆盖前面的
                if (BleDevice.DeviceType.BroadWeightScale.BroadCasterName.toLowerCase().contains(devName)) {
                    deviceType = BleDevice.DeviceType.BroadWeightScale;
                }
                if (BleDevice.DeviceType.BroadFatScaleAC.BroadCasterName.toLowerCase().contains(devName)) {
                    deviceType = BleDevice.DeviceType.BroadFatScaleAC;
                }
                if (BleDevice.DeviceType.BroadBodyScale.BroadCasterName.toLowerCase().contains(devName)) {
                    deviceType = BleDevice.DeviceType.BroadBodyScale;
                }
                if (BleDevice.DeviceType.BroadFatScaleDC.BroadCasterName.toLowerCase().contains(devName)) {
                    deviceType = BleDevice.DeviceType.BroadFatScaleDC;
                }
                if (BleDevice.DeviceType.BleWeightScale.BroadCasterName.toLowerCase().contains(devName)) {
                    deviceType = BleDevice.DeviceType.BleWeightScale;
                }
                if (BleDevice.DeviceType.BleFatScaleAC.BroadCasterName.toLowerCase().contains(devName)) {
                    deviceType = BleDevice.DeviceType.BleFatScaleAC;
                }
                if (BleDevice.DeviceType.BleFatScaleDC.BroadCasterName.toLowerCase().contains(devName)) {
                    deviceType = BleDevice.DeviceType.BleFatScaleDC;
                }
                if (BleDevice.DeviceType.BleFatSuperScale.BroadCasterName.toLowerCase().contains(devName)) {
                    deviceType = BleDevice.DeviceType.BleFatSuperScale;
                }
                if (BleDevice.DeviceType.BleFatHeartScale.BroadCasterName.toLowerCase().contains(devName)) {
                    deviceType = BleDevice.DeviceType.BleFatHeartScale;
                }
                if (BleDevice.DeviceType.BleFatSuperScale2.BroadCasterName.toLowerCase().contains(devName)) {
                    deviceType = BleDevice.DeviceType.BleFatSuperScale2;
                }

                ssBleDevice.setDeviceType(deviceType);
                if (mSSBleScanCallback != null) {
                    mSSBleScanCallback.onScanResult(ssBleDevice);
                }
            }
        };

    }

}
