/*
 * Acts as one entry point over four scale protocol handlers: BLE cloud, broadcast cloud, older BLE
 * fat and QiHoo. The constructor initialises the handlers and registers callbacks on them. Those
 * callbacks turn raw JSON readings into WeightBean objects and connection changes into integer
 * states, and send both to the registered OnScaleListener list. The device passed to connect is
 * kept in bleDevice, and its protocol type chooses which handler each later user, history, reset,
 * write or disconnect command goes to. init must run before getInstance returns anything but null.
 */
package drarebex.blelib.device.scale;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import drarebex.blelib.device.SSFatBean;
import drarebex.blelib.device.scale.cloudblelib.BleCloudProtocolUtils;
import drarebex.blelib.device.scale.cloudbroadcastlib.BroadCastCloudProtocolUtils;
import drarebex.blelib.device.scale.fatblelib.BleFatProtocolUtils;
import drarebex.blelib.device.scale.qihoo.QiHooProtocolUtils;
import drarebex.blelib.model.BleDevice;
import drarebex.blelib.model.FatMeasure;
import drarebex.blelib.model.SysUserInfo;
import drarebex.blelib.model.WeightBean;
import drarebex.blelib.scan.BleScan;
import drarebex.blelib.scan.SSBleScanCallback;

@Keep
public class ScaleManager {
    /**
     * The connected device. Its protocol type picks the handler for each command, and its
     * Bluetooth address overrides the one in incoming readings. While it is null, commands return
     * without doing anything.
     */
    private BleDevice bleDevice;
    /**
     * Holds the last device type passed to setBroadcast or addDeviceType.
     */
    private BleDevice.DeviceType mDeviceType;
    /**
     * Time in milliseconds of the last fat reading delivered to listeners. It starts at 0, so the
     * first qualifying reading always passes the 10-second check in onWeighting.
     */
    private long recordTime;

    public long getRecordTime() {
        return recordTime;
    }

    public interface onBroadcastScaleListener {
        @Keep
        void onWeighting(WeightBean weightBean);
    }

    /**
     * Listeners notified of replies, weighings and state changes. Duplicates are allowed, so a
     * listener added twice is called twice.
     */
    private List<OnScaleListener> listeners = new ArrayList<>();
    /**
     * Bound to the main looper, so the delayed broadcast opening runs on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private String mConnName = "drarebex fat-drarebex body-drarebex body_a-ifit scale-drarebex heart-ble to uart_2-drarebex fat_s-drarebex fat_a-drarebex fat pro-drarebex cloud-ib_a2-if_b2-if_b6-if_b2a-if_b6aif_b7";

    /**
     * Reply dispatcher built in listenScaleReply. The weighting callback also calls it, so it must
     * be assigned before that callback can fire.
     */
    private BleCloudProtocolUtils.OnDisplayDATA mReplyData;

    /**
     * Builds mReplyData. It maps the JSON "Type" field to a CommandType and forwards the whole
     * JSON text to every listener's onCommandReply.
     */
    private void listenScaleReply(Context context) {
        mReplyData = new BleCloudProtocolUtils.OnDisplayDATA() {
            @Override
            public void OnDATA(JSONObject jsonObject) {
                String Type = jsonObject.getString("Type");
                CommandType commandType = null;
                // contains matches when Type is a substring of the key, so "81" maps to DATA_SYSC.
                // A Type matching none of the three keys leaves commandType null, and listeners
                // still get the reply with a null type. A missing Type makes contains throw
                // NullPointerException.
                if (CommandType.DATA_SYSC.key.contains(Type)) {
                    commandType = CommandType.DATA_SYSC;
                } else if (CommandType.WEIGHT_FINISH.key.contains(Type)) {
                    commandType = CommandType.WEIGHT_FINISH;
                } else if (CommandType.USER_QUERY_ALL.key.contains(Type)) {
                    commandType = CommandType.USER_QUERY_ALL;
                }
                for (OnScaleListener listener : listeners
                ) {
                    listener.onCommandReply(commandType, jsonObject.toJSONString());
                }
            }
        };
        BleCloudProtocolUtils.getInstance().setOnDisplayDATA(mReplyData);
    }

    /**
     * Registers data callbacks on all four handlers. Each source passes a tag to onWeighting: 2
     * for BLE cloud packets typed 89 or 82, 1 for broadcast readings and 0 for other BLE cloud
     * packets.
     */
    private void listenScaleWeighting(Context context) {
        BleCloudProtocolUtils.getInstance().setOnDisplayDATA(new BleCloudProtocolUtils.OnDisplayDATA() {
            @Override
            public void OnDATA(JSONObject jsonObject) {
                String Type = jsonObject.getString("Type");
                // DATA_SYSC and USER_QUERY_ALL packets go only to the reply dispatcher and skip
                // weight parsing. The match here is exact equals, not contains.
                if (CommandType.DATA_SYSC.key.equals(Type) || CommandType.USER_QUERY_ALL.key.equals(Type)) {
                    mReplyData.OnDATA(jsonObject);
                    return;
                }
                if ("89".equals(Type)) {
                    onWeighting(jsonObject, 2);
                } else if ("82".equals(Type)) {
                    onWeighting(jsonObject, 2);
                    mReplyData.OnDATA(jsonObject);
                } else {
                    onWeighting(jsonObject, 0);
                }
            }
        });
        BroadCastCloudProtocolUtils.getInstance().setOnDisplayDATA(new BroadCastCloudProtocolUtils.OnDisplayDATA() {
            @Override
            public void OnDATA(JSONObject jsonObject) {
                onWeighting(jsonObject, 1);
            }
        });
        // Older BLE fat measurements are only logged and are not forwarded to listeners.
        BleFatProtocolUtils.getInstance().setOnDisplayDATA(new BleFatProtocolUtils.OnDisplayDATA() {
            @Override
            public void OnDATA(FatMeasure fatMeasure) {
                Log.e("fatMeasure", fatMeasure.toString());
            }
        });
        // The QiHoo data callback ignores both of its arguments.
        QiHooProtocolUtils.getInstance(context).setOnDisplayDATA(new QiHooProtocolUtils.OnDisplayDATA() {
            @Override
            public void OnDATA(String s, String s1) {
            }
        });
    }

    /**
     * Converts one JSON reading into a WeightBean and notifies listeners, passing the JSON text as
     * the second argument. tag selects the parsing: 2 adds the impedance and body fields and marks
     * the reading as a stable fat test, 1 applies the broadcast division correction, and 0 keeps
     * only the basic fields.
     */
    private void onWeighting(JSONObject jsonObject, int tag) {
        int weight;
        int lbWeight;
        int division;
        int zukang;
        int leftHandImpedance;
        int rightHandImpedance;
        int leftFootImpedance;
        int rightFootImpedance;
        int trunkImpedance;
        int fourImpedance;
        long dateTime;
        int result;
        int bmr;
        int fat;
        String pin;
        String sys;
        int muscle;
        int bone;
        int moisture;
        int unit;
        int heartRate;
        boolean stable;
        String address;

        // Absent numeric fields default to 0 and an absent ifStable defaults to false.
        stable = jsonObject.getBoolean("ifStable") == null ? false : jsonObject.getBoolean("ifStable");
        weight = jsonObject.getInteger("weight") == null ? 0 : jsonObject.getInteger("weight");
        lbWeight = jsonObject.getInteger("lbWeight") == null ? 0 : jsonObject.getInteger("lbWeight");
        // unit, division and zuKang are read as strings, and an empty or missing one gives 0. A
        // non-numeric value makes Integer.valueOf throw NumberFormatException, which escapes this
        // method because it is outside the try block below.
        unit = TextUtils.isEmpty(jsonObject.getString("unit")) ? 0 : Integer.valueOf(jsonObject.getString("unit"));
        division = TextUtils.isEmpty(jsonObject.getString("division")) ? 0 : Integer.valueOf(jsonObject.getString("division"));
        zukang = TextUtils.isEmpty(jsonObject.getString("zuKang")) ? 0 : Integer.valueOf(jsonObject.getString("zuKang"));
        address = TextUtils.isEmpty(jsonObject.getString("address")) ? null : jsonObject.getString("address");


        WeightBean weightBean = new WeightBean(weight, unit, division, lbWeight, zukang, stable);
        // The connected device's address takes priority. The JSON address is used only when no
        // device has been connected.
        if (bleDevice != null) {
            weightBean.setAddress(bleDevice.getBluetoothDevice().getAddress());
        } else {
            weightBean.setAddress(address);
        }
        // A stable reading is marked as a plain weighing. Tag 2 below, or the fat check further
        // down, can change this to SSDataTypeTestFat.
        if (stable) {
            weightBean.setDataType(WeightBean.DataType.SSDataTypeWeigh);
        }

        // Attached for every tag, but filled from the JSON only when tag is 2.
        SSFatBean ssFatBean = new SSFatBean();
        if (tag == 2) {
            weightBean.setDataType(WeightBean.DataType.SSDataTypeTestFat);
            // Tag-2 readings are forced stable regardless of ifStable, so they always take the
            // throttled fat path below.
            weightBean.setStable(true);
            leftHandImpedance = jsonObject.getInteger("leftHandImpedance") == null ? 0 : jsonObject.getInteger("leftHandImpedance");
            rightHandImpedance = jsonObject.getInteger("rightHandImpedance") == null ? 0 : jsonObject.getInteger("rightHandImpedance");
            leftFootImpedance = jsonObject.getInteger("leftFootImpedance") == null ? 0 : jsonObject.getInteger("leftFootImpedance");
            rightFootImpedance = jsonObject.getInteger("rightFootImpedance") == null ? 0 : jsonObject.getInteger("rightFootImpedance");
            trunkImpedance = jsonObject.getInteger("trunkImpedance") == null ? 0 : jsonObject.getInteger("trunkImpedance");
            fourImpedance = jsonObject.getInteger("fourImpedance") == null ? 0 : jsonObject.getInteger("fourImpedance");
            // dateTime is read as a long and defaults to 0L. result, like unit, is parsed from a
            // string.
            dateTime = jsonObject.getLong("dateTime") == null ? 0L : jsonObject.getLong("dateTime");
            result = TextUtils.isEmpty(jsonObject.getString("result")) ? 0 : Integer.valueOf(jsonObject.getString("result"));
            pin = TextUtils.isEmpty(jsonObject.getString("pin")) ? null : jsonObject.getString("pin");
            sys = TextUtils.isEmpty(jsonObject.getString("sys")) ? null : jsonObject.getString("sys");
            fat = jsonObject.getInteger("fat") == null ? 0 : jsonObject.getInteger("fat");
            moisture = jsonObject.getInteger("moisture") == null ? 0 : jsonObject.getInteger("moisture");
            muscle = jsonObject.getInteger("muscles") == null ? 0 : jsonObject.getInteger("muscles");
            bone = jsonObject.getInteger("bone") == null ? 0 : jsonObject.getInteger("bone");
            bmr = jsonObject.getInteger("BMR") == null ? 0 : jsonObject.getInteger("BMR");
            heartRate = jsonObject.getInteger("heartRate") == null ? 0 : jsonObject.getInteger("heartRate");
            ssFatBean.setMoisture(moisture);
            ssFatBean.setMuscles(muscle);
            ssFatBean.setBone(bone);
            ssFatBean.setBMR(bmr);
            ssFatBean.setHeartRate(heartRate);
            ssFatBean.setFat(fat);
            ssFatBean.setSys(sys);
            ssFatBean.setPin(pin);
            ssFatBean.setResult(result);
            ssFatBean.setDateTime(dateTime);
            ssFatBean.setLeftHandImpedance(leftHandImpedance);
            ssFatBean.setRightHandImpedance(rightHandImpedance);
            ssFatBean.setLeftFootImpedance(leftFootImpedance);
            ssFatBean.setRightFootImpedance(rightFootImpedance);
            ssFatBean.setTrunkImpedance(trunkImpedance);
            ssFatBean.setFourImpedance(fourImpedance);
        }
        weightBean.setSsFatBean(ssFatBean);
        if (tag == 1) {
            // For broadcast readings the division is lowered by one, and when it reaches 0 or
            // below the weight is divided by 10. Example: division 1 and weight 652 become
            // division 0 and weight 65.2.
            weightBean.setDivision(weightBean.getDivision() - 1);
            if (weightBean.getDivision() <= 0) weightBean.setWeightKG(weightBean.getWeightKG() / 10.0f);
        }
        // The try wraps the listener loops. An exception from one listener is printed, and the
        // listeners after it are skipped for this reading.
        try {
            // Fat measurements are reported at most once every 10 seconds
            if ((zukang > 0 && stable) || (weightBean.isStable() && weightBean.getDataType() == WeightBean.DataType.SSDataTypeTestFat)) {
                // A qualifying reading is one with impedance above 0 while stable, or a stable fat
                // test. One inside the window is dropped, not delayed. Example: if one passes at
                // time T and recordTime becomes T, a second at T+4 s is dropped and a third at
                // T+11 s passes.
                if (System.currentTimeMillis() - recordTime > 10000) {
                    recordTime = System.currentTimeMillis();
                    // Readings that qualified through impedance alone, including tag-0 ones, are
                    // relabelled as fat tests here.
                    weightBean.setDataType(WeightBean.DataType.SSDataTypeTestFat);
                    for (OnScaleListener listener : listeners
                    ) {
                        listener.onWeighting(weightBean, jsonObject.toJSONString());
                    }
                }
            } else {
                // Readings that do not qualify, such as unstable live weights, reach listeners
                // every time without throttling.
                for (OnScaleListener listener : listeners
                ) {
                    listener.onWeighting(weightBean, jsonObject.toJSONString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes connection changes from all four handlers into the single onState method.
     */
    private void listenScaleState(Context context) {
        BleCloudProtocolUtils.getInstance().setOnConnectState(new BleCloudProtocolUtils.OnConnectState() {
            @Override
            public void OnState(boolean state) {
                onState(state);
            }
        });
        BleFatProtocolUtils.getInstance().setOnConnectState(new BleFatProtocolUtils.OnConnectState() {
            @Override
            public void OnState(boolean state) {
                onState(state);
            }
        });
        BroadCastCloudProtocolUtils.getInstance().setOnConnectState(new BroadCastCloudProtocolUtils.OnConnectState() {
            @Override
            public void OnState(boolean state) {
                onState(state);
            }
        });
        QiHooProtocolUtils.getInstance(context).setOnConnectState(new QiHooProtocolUtils.OnConnectState() {
            @Override
            public void OnState(boolean state) {
                onState(state);
            }
        });
    }

    /**
     * Maps the boolean to listener states: true becomes 2 and false becomes 0. No other value is
     * sent from here.
     */
    private void onState(boolean state) {
        try {
            int tag = state ? 2 : 0;
            for (OnScaleListener listener : listeners
            ) {
                listener.onScaleState(tag);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private Context mContext;

    /**
     * Handlers are initialised before callbacks are attached. listenScaleReply must run before
     * listenScaleWeighting because the weighting callback calls mReplyData. QiHooProtocolUtils is
     * only obtained with the context, with no init call.
     */
    private ScaleManager(Context context) {
        mContext = context;
        BleCloudProtocolUtils.getInstance().init(context);
        BroadCastCloudProtocolUtils.getInstance().init(context);
        BleFatProtocolUtils.getInstance().init(context);
        QiHooProtocolUtils.getInstance(context);
        listenScaleState(context);
        listenScaleReply(context);
        listenScaleWeighting(context);
    }

    private BleScan bleScan;

    @Keep
    private static ScaleManager mScaleManager;

    @Keep
    public static void init(Context context) {
        // Lazy singleton: only the first call's context is kept, and later calls are ignored.
        if (mScaleManager == null) mScaleManager = new ScaleManager(context);
    }

    /**
     * Registers an all-users callback on the BLE cloud handler that does nothing with the list it
     * receives.
     */
    public void onUserCallback() {
        BleCloudProtocolUtils.getInstance().setOnAllUsers(new BleCloudProtocolUtils.OnAllUsers() {
            @Override
            public void OnShow(ArrayList<SysUserInfo> SysUserInfos, boolean ifDel) {

            }
        });
    }

    @Keep
    public static ScaleManager getInstance() {
        return mScaleManager;
    }

    ;

    @Keep
    public BleScan getBleScan(SSBleScanCallback ssBleScanCallback) {
        // Creates a new BleScan on each call and replaces the stored one.
        bleScan = BleScan.newInstance(ssBleScanCallback);
        return bleScan;
    }

    public void setBleScan(BleScan bleScan) {
        this.bleScan = bleScan;
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            BroadCastCloudProtocolUtils.getInstance().openBroadcast();
        }
    };

    /**
     * Debounces broadcast opening: any pending request is cancelled and a new one is scheduled
     * 2000 ms later. Calls 1 s apart therefore lead to a single opening, 2 s after the last call.
     */
    public void openBroadcast() {
        if (mHandler != null) {
            mHandler.removeCallbacks(runnable);
            mHandler.postDelayed(runnable, 2000);
        }
    }

    /**
     * Cancels a pending opening before disconnecting, so a scheduled open cannot fire after close.
     */
    public void closeBroadcast() {
        if (mHandler != null) {
            mHandler.removeCallbacks(runnable);
        }
        BroadCastCloudProtocolUtils.getInstance().Disconnect();
    }

    @Keep
    public void addUser(String UserNo, int isMan, int Age, int Height, int Active, int isCalcula, int Unit) {
        if (bleDevice == null || bleDevice.getProtocolType() == null) return;
        switch (bleDevice.getProtocolType()) {
            case BLE_DEFAULT:
                BleCloudProtocolUtils.getInstance().AddUserInfo(UserNo, isMan, Age, Height, Active, isCalcula, Unit);
                break;
            case BLE_OLD:
                // The argument order differs from addUser's own: Age, Height, then isMan.
                BleFatProtocolUtils.getInstance().SendTestFatInfo(Age, Height,isMan, Integer.valueOf(UserNo));
                break;
        }

    }

    @Keep
    public enum CommandType {
        @Keep
        DATA_SYSC(1, "81"),
        @Keep
        USER_QUERY_ALL(2, "87"),
        @Keep
        WEIGHT_FINISH(3, "82");
        @Keep
        public int id;
        @Keep
        public String key;

        CommandType(int id, String key) {
            this.key = key;
            this.id = id;
        }
    }

    ;

    /**
     * Sets the broadcast handler's device type and returns this, so calls can be chained.
     */
    public ScaleManager setBroadcast(BleDevice.DeviceType deviceType) {
        this.mDeviceType = deviceType;
        BroadCastCloudProtocolUtils.getInstance().setDeviceType(deviceType);
        return this;
    }

    /**
     * Like setBroadcast, but calls addDeviceType on the broadcast handler instead of replacing its
     * type.
     */
    public ScaleManager addDeviceType(BleDevice.DeviceType deviceType) {
        this.mDeviceType = deviceType;
        BroadCastCloudProtocolUtils.getInstance().addDeviceType(deviceType);
        return this;
    }

    @Keep
    public void connect(BleDevice bleDevice) {
        // The device is stored even when its protocol type is null; later commands then do
        // nothing. BLE_QiHoo is not connected here.
        this.bleDevice = bleDevice;
        // A null argument throws NullPointerException here, after the field has already been set
        // to null.
        if (bleDevice.getProtocolType() == null) return;
        switch (bleDevice.getProtocolType()) {
            case BLE_DEFAULT:
                BleCloudProtocolUtils.getInstance().Connect(bleDevice.getBluetoothDevice().getAddress());
                break;
            case BROAD_DEFAULT:
                BroadCastCloudProtocolUtils.getInstance().Connect(bleDevice.getBluetoothDevice().getAddress());
                break;
            case BLE_OLD:
                BleFatProtocolUtils.getInstance().Connect(bleDevice.getBluetoothDevice().getAddress());
                break;
        }
    }

    /**
     * Connects from a scan result. It reuses the stored BleDevice if there is one, so fields that
     * sort does not set keep their values from the previous device. It then classifies the device
     * by name and advertisement data and connects it.
     */
    public void connect(BluetoothDevice device, byte[] data) {
        if (bleDevice == null) bleDevice = new BleDevice();
        bleDevice.setBluetoothDevice(device);
        sort(device, data);
        connect(bleDevice);
    }

    /**
     * Sets the old device type from the advertised name, then the DeviceType from each type's
     * BroadCasterName list. Unknown names return early and leave both unchanged.
     */
    private void sort(BluetoothDevice device, byte[] data) {
        if ("DRAREBEX BODY".equals(device.getName()) || "IFit Scale".equals(device.getName())) {
            Log.e("BluetoothLeService", String.format(Locale.ENGLISH, "%02X", data[11]).trim() + "::" + String.format(Locale.ENGLISH, "%02X", data[12]));
            // %02X prints a negative byte as its unsigned value, so (byte) 0xFF gives "FF". Bytes
            // 11 and 12 equal to FF and AA select old type 1, and anything else selects 5. For
            // this name group, data must hold at least 13 bytes.
            if (String.format(Locale.ENGLISH, "%02X", data[11]).trim().equalsIgnoreCase("FF") && String.format(Locale.ENGLISH, "%02X", data[12]).trim().equalsIgnoreCase("AA")) {
                bleDevice.setOldDeivceType(1);
            } else {
                bleDevice.setOldDeivceType(5);
            }
        } else if ("BLE to UART_2".equals(device.getName()) || "DRAREBEX FAT".equals(device.getName()) || "DRAREBEX FAT2".equals(device.getName()) || "DRAREBEX FAT_A".equals(device.getName())) {
            bleDevice.setOldDeivceType(2);
        } else if ("DRAREBEX Heart".equals(device.getName())) {
            bleDevice.setOldDeivceType(3);
        } else if ("DRAREBEX FAT_S".equals(device.getName()) || "DRAREBEX FAT PRO".equals(device.getName())) {
            bleDevice.setOldDeivceType(4);
        } else if ("DRAREBEX BODY_A".equals(device.getName())) {
            bleDevice.setOldDeivceType(6);
        } else if ("drarebex cloud-if_b2-if_b6-if_b2a-if_b6a".contains(device.getName().toLowerCase())) {
            bleDevice.setOldDeivceType(8);
        } else if ("if_b7 ".contains(device.getName().toLowerCase())) {
            bleDevice.setOldDeivceType(9);
        } else {
            return;
        }
        // The checks below have no else, so when several lists contain the name, the last match
        // wins. NullScale remains if none matches.
        BleDevice.DeviceType deviceType = BleDevice.DeviceType.NullScale;
        String deviceName = device.getName().toLowerCase();
        if (BleDevice.DeviceType.BroadWeightScale.BroadCasterName.toLowerCase().contains(deviceName))//分析广播名字，确定设备是否支持
            deviceType = BleDevice.DeviceType.BroadWeightScale;
        if (BleDevice.DeviceType.BroadFatScaleAC.BroadCasterName.toLowerCase().contains(deviceName))//分析广播名字，确定设备是否支持
            deviceType = BleDevice.DeviceType.BroadFatScaleAC;
        if (BleDevice.DeviceType.BroadBodyScale.BroadCasterName.toLowerCase().contains(deviceName))//分析广播名字，确定设备是否支持
            deviceType = BleDevice.DeviceType.BroadBodyScale;
        if (BleDevice.DeviceType.BroadFatScaleDC.BroadCasterName.toLowerCase().contains(deviceName))//分析广播名字，确定设备是否支持
            deviceType = BleDevice.DeviceType.BroadFatScaleDC;

        if (BleDevice.DeviceType.BleWeightScale.BroadCasterName.toLowerCase().contains(deviceName))//分析广播名字，确定设备是否支持
            deviceType = BleDevice.DeviceType.BleWeightScale;
        if (BleDevice.DeviceType.BleFatScaleAC.BroadCasterName.toLowerCase().contains(deviceName))//分析广播名字，确定设备是否支持
            deviceType = BleDevice.DeviceType.BleFatScaleAC;
        if (BleDevice.DeviceType.BleFatScaleDC.BroadCasterName.toLowerCase().contains(deviceName))//分析广播名字，确定设备是否支持
            deviceType = BleDevice.DeviceType.BleFatScaleDC;
        if (BleDevice.DeviceType.BleFatSuperScale.BroadCasterName.toLowerCase().contains(deviceName))//分析广播名字，确定设备是否支持
            deviceType = BleDevice.DeviceType.BleFatSuperScale;
        if (BleDevice.DeviceType.BleFatHeartScale.BroadCasterName.toLowerCase().contains(deviceName))//分析广播名字，确定设备是否支持
            deviceType = BleDevice.DeviceType.BleFatHeartScale;
        if (BleDevice.DeviceType.BleFatSuperScale2.BroadCasterName.toLowerCase().contains(deviceName))//分析广播名字，确定设备是否支持
            deviceType = BleDevice.DeviceType.BleFatSuperScale2;
        bleDevice.setDeviceType(deviceType);
    }

    private boolean limit(BleDevice bleDevice) {
        // True only when the model ID is exactly "8001". A null ID gives false.
        return "8001".equals(bleDevice.getModelID());
    }

    @Keep
    public void disconnect() {
        // bleDevice is kept after disconnecting, so later commands still choose its handler.
        if (bleDevice == null || bleDevice.getProtocolType() == null) return;
        switch (bleDevice.getProtocolType()) {
            case BLE_DEFAULT:
                BleCloudProtocolUtils.getInstance().Disconnect();
                break;
            case BROAD_DEFAULT:
                BroadCastCloudProtocolUtils.getInstance().Disconnect();
                break;
            case BLE_OLD:
                BleFatProtocolUtils.getInstance().Disconnect();
                break;
            case BLE_QiHoo:
                QiHooProtocolUtils.getInstance(mContext).Disconnect();
                break;
        }
    }

    /**
     * Raw write for BLE_DEFAULT and BLE_OLD devices, returning the handler's result. It returns
     * false with no device or any other protocol type.
     */
    public boolean writeCharacteristic(byte[] bs) {
        if (bleDevice == null || bleDevice.getProtocolType() == null) return false;
        switch (bleDevice.getProtocolType()) {
            case BLE_DEFAULT:
                return BleCloudProtocolUtils.getInstance().writeCharacteristic(bs);
            case BLE_OLD:
                return BleFatProtocolUtils.getInstance().writeCharacteristic(bs);
        }
        return false;
    }

    public boolean isConnect() {
        // Only the BLE cloud and broadcast handlers are consulted. The result is true if either
        // reports STATE_CONNECTED.
        return BleCloudProtocolUtils.getInstance().isConnect() == BluetoothProfile.STATE_CONNECTED
                || BroadCastCloudProtocolUtils.getInstance().isConnect() == BluetoothProfile.STATE_CONNECTED;
    }

    @Keep
    public void sycHistoryData(String UserNo, boolean ifAll) {
        if (bleDevice == null || bleDevice.getProtocolType() == null) return;
        switch (bleDevice.getProtocolType()) {
            case BLE_DEFAULT:
                if (bleDevice.getDeviceType() == BleDevice.DeviceType.BleFatSuperScale2) {
                    if (ifAll)
                        BleCloudProtocolUtils.getInstance().SendDataCommunAll2(UserNo);
                    else BleCloudProtocolUtils.getInstance().SendDataCommun2(UserNo);
                } else {
                    if (ifAll)
                        BleCloudProtocolUtils.getInstance().SendDataCommunAll(UserNo);
                    else BleCloudProtocolUtils.getInstance().SendDataCommun(UserNo);
                }
                break;
            case BLE_OLD:
                if (ifAll)
                    BleFatProtocolUtils.getInstance().SendDataCommun(Integer.valueOf(UserNo));
                else
                    BleFatProtocolUtils.getInstance().SendDataCommun(Integer.valueOf(UserNo));
                break;
        }
    }

    @Keep
    public void queryAllUser() {
        if (bleDevice == null || bleDevice.getProtocolType() == null) return;
        switch (bleDevice.getProtocolType()) {
            case BLE_DEFAULT:
                BleCloudProtocolUtils.getInstance().QueryAllUserInfo();
                break;
        }
    }

    @Keep
    public void deleteUser(String UserNo) {
        if (bleDevice == null || bleDevice.getProtocolType() == null) return;
        switch (bleDevice.getProtocolType()) {
            case BLE_DEFAULT:
                BleCloudProtocolUtils.getInstance().DelUserInfo(UserNo);
                break;
        }
    }

    @Keep
    public void resetScale() {
        if (bleDevice == null || bleDevice.getProtocolType() == null) return;
        switch (bleDevice.getProtocolType()) {
            case BLE_DEFAULT:
                BleCloudProtocolUtils.getInstance().ResetBuffer();
                break;
            case BLE_QiHoo:
                BleCloudProtocolUtils.getInstance().ResetBuffer();
                break;
        }
    }

    @Keep
    public interface OnScaleListener<T> {
        @Keep
        void onCommandReply(CommandType commandType, String
                jsonStr);

        @Keep
        void onWeighting(WeightBean weightBean, T t);

        @Keep
        void onScaleState(int state);
    }

    @Keep
    public <T> void addOnScaleListener(OnScaleListener<T> onScaleListener) {
        listeners.add(onScaleListener);
    }

    @Keep
    public <T> void removeOnScaleListener(OnScaleListener<T> onScaleListener) {
        listeners.remove(onScaleListener);
    }

}
