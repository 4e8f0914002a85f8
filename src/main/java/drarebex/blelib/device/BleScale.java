/*
 * Bridges three scale protocol helpers (BroadCastCloudProtocolUtils, BleCloudProtocolUtils and
 * QiHooProtocolUtils) to app listeners through one shared instance. init stores the context, and
 * start() attaches the connect-state and data listeners of each helper. Raw frames arrive as JSON
 * objects from the two cloud helpers and as hex strings from QiHooProtocolUtils. They are turned
 * into tempWeight messages for live readings and finalWeight messages for results, delivered as
 * DrarebexBleData or QiHooBleData. The shared userInfo feeds BMI, body metrics and user sync on
 * every path, so a listener setter must have supplied it before weighing. Fields such as
 * tmpWeight, isReceive and sendTime carry state between frames, and a disconnect resets some of
 * them.
 */
package drarebex.blelib.device;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.xshq.spring.utils.CouStru;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;

import org.joda.time.DateTime;

import drarebex.blelib.device.scale.cloudblelib.BleCloudProtocolUtils;
import drarebex.blelib.device.scale.cloudbroadcastlib.BroadCastCloudProtocolUtils;
import drarebex.blelib.device.scale.qihoo.QiHooProtocolUtils;
import drarebex.blelib.model.QiHooBleData;
import drarebex.blelib.model.DrarebexBleData;
import drarebex.blelib.model.UserInfo;
import drarebex.blelib.utils.CountWeight;
import drarebex.blelib.utils.DivisionUtil;
import drarebex.blelib.utils.HexUtil;
import drarebex.blelib.utils.MetricalData;
import drarebex.blelib.utils.ToastUtil;

public class BleScale {
    private static BleScale mInstance;
    private static final String TAG = "BleScale";
    /**
     * Public flag read by the F6 handler: while it is true, each user-query reply deletes the
     * reported user and asks for the next one. The handler clears it once a reply carries FF at
     * bytes 2–3.
     */
    public static boolean isDeleteAllUser = false;
    private Context mContext;
    private onRefreshData mOnRefreshData;
    /**
     * Raw weight from the last stable type-80 frame, or -1 after an unstable frame. Type-82
     * compares it with a new result to skip a repeat within one weighing.
     */
    private int tmpWeight;
    /**
     * Raw pound reading kept from the last stable type-80 frame, or -1 when unstable. Type-82 uses
     * it to rebuild kilograms when Unit is 2 or 3.
     */
    private int tmplbWeight;
    /**
     * Shared by every protocol path and replaced by either listener setter. Several
     * QiHooProtocolUtils handlers and saveWeightData dereference it without a null check.
     */
    private UserInfo userInfo;
    /**
     * Bound to the main looper, so timerOutRunnable runs on the UI thread whichever thread posts
     * it.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private BluetoothAdapter blueAdapter = BluetoothAdapter.getDefaultAdapter();
    private boolean isReceive;
    private boolean isReceive2;
    /**
     * Zero means user info has not been pushed for the current BLE cloud connection. The first
     * type-80 frame sends it and sets 5, and a disconnect puts it back to 0.
     */
    private int SendBodyInfoTimes = 0;
    private boolean sendUser;
    private boolean isStable;
    private boolean isSave;
    private String finalWeight;
    private String finalBmi;
    private String finalDivision = "-1";
    private boolean sendTime;
    public Timer TimerOne;
    public Timer TimerTwo;
    private boolean isScan = true;
    private GetDrarebexBleData mGetDrarebexBleData;
    /**
     * Unit code from the last type-80 frame. It stays null until one arrives, which keeps the
     * pound-to-kilogram step in type-82 switched off.
     */
    private Integer Unit;
    private boolean saveOnlyWeightFinish = false;
    /**
     * Set by a type-82 result with Sys 00 and cleared by every type-80 frame. This lets the same
     * weight be reported again only after a new live reading.
     */
    private boolean haveReciveFinalWeight = false;
    private final int SCAN_PERIOD = 4000;
    private int WeightUnit;
    boolean isUnitChanged;

    /**
     * Lazily builds the one instance. It is synchronized so two threads calling at the same moment
     * cannot each create one.
     */
    public static synchronized BleScale getInstance() {
        if (mInstance == null) {
            mInstance = new BleScale();
        }
        return mInstance;
    }

    /**
     * Must be called before any other use, because start() relies on mContext to register the
     * receiver and to reach QiHooProtocolUtils.
     */
    public void init(Context context) {
        mContext = context;
        start();
    }

    private void start() {
        // Broadcast frames go to the listener built by getOnDisplayData. From the connect state,
        // only a drop is acted on, by setting isScan.
        BroadCastCloudProtocolUtils.getInstance().setOnDisplayDATA(getOnDisplayData());
        BroadCastCloudProtocolUtils.getInstance().setOnConnectState(new BroadCastCloudProtocolUtils.OnConnectState() {
            @Override
            public void OnState(boolean bool) {
                if (!bool) {
                    isScan = true;
                }
            }
        });
        //蓝牙Sdk
        BleCloudProtocolUtils.getInstance().init(mContext).setOnConnectState(new BleCloudProtocolUtils.OnConnectState() {
            @Override
            public void OnState(boolean b) {
                Log.e("info", b + "");
                // On connect, user info is sent at once and again 3000 ms later. On disconnect,
                // the send counter returns to 0 so the next type-80 frame pushes the user again.
                if (b) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            BleScale.this.SendUserInfo();
                        }

                    }, 3000);
                    BleScale.this.SendUserInfo();
                } else {
                    SendBodyInfoTimes = 0;
                    isScan = true;
                }
            }
        });
        // Receives the SDK data action and Bluetooth adapter on/off changes, using the filter from
        // makeGattUpdateIntentFilter.
        mContext.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
        isScan = true;
        initListerens();
        /**
         * 奇虎
         */
        getQihooConnectState();
        getQihooData();

    }

    /**
     * State for isIfStable: the weight seen most recently and how many times in a row it has
     * repeated.
     */
    int tempWeightForStable;
    int tempWeightCount;

    /**
     * Counts consecutive identical non-zero weights and reports stability after more than four
     * repeats. For example, readings 700, 700, 700, 700, 700, 700 take the count 0, 1, 2, 3, 4, 5,
     * and the sixth sets isStable and returns true. A zero or a different weight resets the count.
     * When the threshold is not reached, the flag passed in is returned unchanged, so a frame the
     * scale already marked stable still yields true.
     */
    private boolean isIfStable(boolean isIfStable, final Integer tempWeight) {
        if (tempWeightForStable == tempWeight && tempWeight != 0) {
            tempWeightCount++;
        } else {
            tempWeightCount = 0;
            tempWeightForStable = tempWeight;
        }
        if (tempWeightCount > 4) {
            isStable = true;
            isIfStable = true;
        }
        return isIfStable;
    }


    /**
     * Builds the broadcast listener. Every frame becomes a tempWeight message, and a stable frame
     * with positive impedance also becomes a finalWeight message.
     */
    private BroadCastCloudProtocolUtils.OnDisplayDATA getOnDisplayData() {

        BroadCastCloudProtocolUtils.OnDisplayDATA listener = new BroadCastCloudProtocolUtils.OnDisplayDATA() {
            @Override
            public void OnDATA(JSONObject Json) {
                Log.e("BCinfo===", Json.toString());


                // Values are cast straight from the JSON. A missing key or a value of another type
                // throws here (ClassCastException or NullPointerException on unboxing), and the
                // frame is lost.
                boolean IfStable = (boolean) Json.get("IfStable");
                Integer ZuKang = (Integer) Json.get("ZuKang");
                // Division arrives as text one higher than the code DivisionUtil takes, so "3"
                // becomes "2".
                String division = Integer.valueOf((String) Json.get("Division")) - 1 + "";


                // Weight is divided by 10 before DivisionUtil rounds it by division. The BMI below
                // is computed from that rounded kilogram value and userInfo.
                Float weight = (Float) Json.get("Weight") / 10;
                float lbWeight = Float.valueOf(DivisionUtil.getWeightByDivision(Integer.valueOf(division), weight)) * 22.046227F;

                Integer unit = (Integer) Json.get("unit");
                String tempBMI = String.format(Locale.ENGLISH, "%.1f", MetricalData.CountBmi(String.valueOf(DivisionUtil.getWeightByDivision(Integer.valueOf(division), weight)), userInfo));

                if (mGetDrarebexBleData != null) {
                    DrarebexBleData drarebexBleData = new DrarebexBleData();
                    drarebexBleData.msg = "tempWeight";
                    drarebexBleData.tempWeight.tempStatus = IfStable;
                    drarebexBleData.tempWeight.tempUnit = "" + unit;
                    // Division 2 rounds the pound value built from lbWeight. Other divisions
                    // derive pounds from weight/10 to one decimal through CountWeight.
                    if (division.equals("2")) {
                        float tempLbWeight = DivisionUtil.getWeightByDivisionLB(Integer.valueOf(division), lbWeight * 1.0f);
                        drarebexBleData.tempWeight.tempLbWeight = "" + tempLbWeight;
                    } else {

                        String lb = CountWeight.getLbWeight("%.1f", weight / 10);
                        drarebexBleData.tempWeight.tempLbWeight = "" + lb;
                    }
                    drarebexBleData.tempWeight.tempKgWeight = "" + DivisionUtil.getWeightByDivision(Integer.valueOf(division), weight);
                    drarebexBleData.tempWeight.tempDivision = "" + division;
                    drarebexBleData.tempWeight.tempBMI = tempBMI;
                    mGetDrarebexBleData.onReciveBleData(drarebexBleData);
                }


                // A full result is built only for a stable frame with positive impedance. Each
                // such frame builds one, so a run of stable frames repeats the result.
                if (IfStable && ZuKang > 0) {
                    // Weight, unit and division are read again from the same JSON and give the
                    // same values as above.
                    Float weight1 = (Float) Json.get("Weight") / 10;
                    Integer unit1 = (Integer) Json.get("unit");
                    String division1 = Integer.valueOf((String) Json.get("Division")) - 1 + "";
                    MetricalData metricalData;
                    String tempWeightKg = String.valueOf(DivisionUtil.getWeightByDivision(Integer.valueOf(division1), weight1));
                    String tempLb;
                    BigDecimal tempLbWeight = new BigDecimal(weight1 / 100).setScale(1, BigDecimal.ROUND_HALF_UP);
                    // With unit 2 and a division other than 2, the one-decimal pound text is
                    // turned back into kilograms with the factor 0.4535924. Otherwise, the
                    // division-rounded kilograms are used as they are.
                    if (unit1.equals(2) && !division1.equals("2")) {
                        float tempLbWeight1 = Float.valueOf(CountWeight.getLbWeight("%.1f", weight1 / 10));
                        tempLb = tempLbWeight1 * 0.4535924f + "";
                    } else {
                        tempLb = tempWeightKg;
                    }
                    String tmpSaveWeight = tempLb;
                    String finalLbWeight = tmpSaveWeight;
                    String tempImpedance = new BigDecimal(ZuKang).toString();

                    // Only the user, the impedance and the weight are passed; every other argument
                    // is null.
                    metricalData = new MetricalData(userInfo, "", tempImpedance, finalLbWeight, null, null, null, null, null, null, null, null, null, null);


                    Calendar calendar = Calendar.getInstance();
                    long l = calendar.getTimeInMillis();


                    long time = l / 1000;

                    // The message is filled from MetricalData getters. BMI, unit and time are not
                    // set on this path.
                    if (mGetDrarebexBleData != null) {
                        DrarebexBleData drarebexBleData = new DrarebexBleData();
                        drarebexBleData.msg = "finalWeight";
                        drarebexBleData.finalWeight.finalStatus = true;
                        drarebexBleData.finalWeight.finalKgWeight = "" + metricalData.getWeightKG();
                        drarebexBleData.finalWeight.finalFat = "" + metricalData.getFat();
                        drarebexBleData.finalWeight.finalSubFat = "" + metricalData.getSubfat();
                        drarebexBleData.finalWeight.finalImpedance = "" + metricalData.getZuKang();
                        drarebexBleData.finalWeight.finalMoisture = "" + metricalData.getMoisture();
                        drarebexBleData.finalWeight.finalMuscles = "" + metricalData.getMuscles();
                        drarebexBleData.finalWeight.finalMusclesWeight = "" + metricalData.getMuscleWeight();
                        drarebexBleData.finalWeight.finalBone = "" + metricalData.getBone();
                        drarebexBleData.finalWeight.finalBMR = "" + metricalData.getBMR();
                        drarebexBleData.finalWeight.finalHearRate = "" + metricalData.getHeartRate();
                        drarebexBleData.finalWeight.finalDivision = "" + division1;
                        drarebexBleData.finalWeight.finalVisceralFat = metricalData.getVisceralFat();
                        drarebexBleData.finalWeight.finalPhysicalAge = metricalData.getBodyAge();
                        drarebexBleData.finalWeight.finalBoneWeight = metricalData.getBoneWeight();
                        drarebexBleData.finalWeight.finalProtein = metricalData.getProtein();
                        drarebexBleData.finalWeight.finalAMR = metricalData.getAMR();
                        drarebexBleData.finalWeight.finalBodyScore = metricalData.getBodyScore();
                        drarebexBleData.finalWeight.finalBodyType = metricalData.getBodyType();
                        mGetDrarebexBleData.onReciveBleData(drarebexBleData);
                    }

                }
            }
        };
        return listener;
    }


    /**
     * Routes BLE cloud frames to BleCloudOnDisplayDATA, which handles types 80, 82 and 88.
     */
    private void initListerens() {


        BleCloudProtocolUtils.getInstance().setOnDisplayDATA(BleCloudOnDisplayDATA);


    }

    /**
     * 发送用户信息
     */

    public void SendUserInfo() {
        // Nothing is sent unless a user is set, isConnect() returns 2 and a pin is present.
        if (userInfo == null) return;
        if (BleCloudProtocolUtils.getInstance().isConnect() == 2 && userInfo.getPin() != null) {

            Log.i("SendUserInfo", "同步指令已发送");
            // Sex 2 is sent as 0 and any other value as 1. Weight is sent in tenths, so "65.5"
            // becomes 655.
            BleCloudProtocolUtils.getInstance().AddUserInfo(userInfo.pin,
                    userInfo.getSex() == 2 ? 0 : 1,
                    new BigDecimal(userInfo.getHeight()).setScale(0, BigDecimal.ROUND_HALF_UP).intValue(),
                    userInfo.getAge(),
                    userInfo.getActivity(),
                    userInfo.getUnit(),
                    (int) (Float.valueOf(userInfo.getWeightNoNull()) * 10));
        }
    }


    /**
     * Only the adapter state action has a case, and it takes no action. The SDK data action,
     * though registered, matches no case.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            switch (action) {

                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    //蓝牙状态
                    break;

            }
        }
    };

    private IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.drarebex.ble.sdk.ACTION_DATA");
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        return intentFilter;
    }


    /**
     * Shifts the instant by the difference of the raw offsets, so daylight saving is not applied.
     * Going from UTC+8 to UTC+0, the offset is 28,800,000 ms and the time moves back eight hours.
     * A null date returns null.
     */
    public Date changeTimeZone(Date date, TimeZone oldZone, TimeZone newZone) {
        Date dateTmp = null;
        if (date != null) {
            int timeOffset = oldZone.getRawOffset() - newZone.getRawOffset();
            dateTmp = new Date(date.getTime() - timeOffset);
        }
        return dateTmp;
    }


    public void getQihooConnectState() {
        QiHooProtocolUtils.getInstance(mContext).setOnConnectState(onConnectState);
    }

    /**
     * On connect, the key bytes are sent first, then a mode-0 sync of the user's pin if a user is
     * set. A drop clears sendUser and sets isScan.
     */
    QiHooProtocolUtils.OnConnectState onConnectState = new QiHooProtocolUtils.OnConnectState() {
        @Override
        public void OnState(boolean connect) {
            if (connect) {
                QiHooProtocolUtils.getInstance(mContext).sendKey(QiHooProtocolUtils.sendBleKeyByte);
                if (userInfo != null)
                    QiHooProtocolUtils.getInstance(mContext).syncUserInfo(0,  userInfo.pin);
            } else {
                sendUser = false;
                isScan = true;

            }

        }
    };


    /**
     * Handles QiHooProtocolUtils frames: str is the command code and Data the hex payload, read in
     * two-character byte positions.
     */
    private void getQihooData() {

        QiHooProtocolUtils.getInstance(mContext).setOnDisplayDATA(new QiHooProtocolUtils.OnDisplayDATA() {
            @Override
            public void OnDATA(String str, String Data) {
                Log.e("info===bledata", Data);

                switch (str) {
                    case "FE": {//用户同步状态
                        sendUser = false;
                        sendTime = false;

                        // Of these chained checks, the status byte must equal 04 for the user to
                        // be synced again; every other status skips the resync.
                        if (!Data.substring(0, 2).equals("00") && !Data.substring(0, 2).equals("01") && !Data.substring(0, 2).equals("02") && !Data.substring(0, 2).equals("03") && Data.substring(0, 2).equals("04")) {
                            QiHooProtocolUtils.getInstance(mContext).syncUserInfo(0, userInfo.pin);

                        }

                        QiHooBleData qiHooBleData = new QiHooBleData();
                        qiHooBleData.msg = "sysUserInfo";
                        // Bytes 0–1 hold the sync status and bytes 2–5 the four hex digits of the
                        // pin.
                        qiHooBleData.sysUserInfo.sysUser = Data.substring(0, 2);
                        qiHooBleData.sysUserInfo.pin = Data.substring(2, 6);
                        if (mGetQihooBleData != null) {
                            mGetQihooBleData.onReciveBleData(qiHooBleData);
                        }
                        break;
                    }
                    case "FD": {//实时体重
                        // A live frame after a saved result re-sends the user and clears isReceive
                        // and isReceive2, so the next FC result can be saved.
                        if (isReceive || isReceive2) {
                            QiHooProtocolUtils.getInstance(mContext).syncUserInfo(0, userInfo.pin);
                        }
                        isReceive = false;
                        isReceive2 = false;
                        QiHooBleData qiHooBleData = new QiHooBleData();
                        qiHooBleData.msg = "tempWeight";
                        qiHooBleData.tempWeight.tempUnit = Data.substring(0, 2);
                        // The weight is four hex digits scaled by 10/100. For example, "02EE" is
                        // 750, which becomes 7500/100 = 75.0.
                        qiHooBleData.tempWeight.tempKgWeight = "" + Integer.parseInt(Data.substring(4, 8), 16) * 10f / 100f;
                        // A status byte of 01 marks the live reading as stable.
                        if (Data.substring(2, 4).equals("01")) {
                            qiHooBleData.tempWeight.tempStatus = true;
                        } else {
                            qiHooBleData.tempWeight.tempStatus = false;
                        }
                        if (mGetQihooBleData != null) {
                            mGetQihooBleData.onReciveBleData(qiHooBleData);
                        }
                        break;
                    }
                    case "FC": {//测量结果
                        Log.e("info====本次测量结果:", str + "data:" + Data);
                        // Only the first FC since the last FE syncs clock and user, because FE
                        // clears sendTime. The year is sent with 2000 taken off, and the month
                        // counts from 1 because Calendar months count from 0.
                        if (!sendTime) {
                            sendTime = true;
                            Calendar calendar = Calendar.getInstance();
                            int year = calendar.get(Calendar.YEAR) - 2000;
                            int month = calendar.get(Calendar.MONTH) + 1;
                            int day = calendar.get(Calendar.DAY_OF_MONTH);
                            int hour = calendar.get(Calendar.HOUR_OF_DAY);
                            int minute = calendar.get(Calendar.MINUTE);
                            int second = calendar.get(Calendar.SECOND);
                            QiHooProtocolUtils.getInstance(mContext).syncTime(year, month, day, hour, minute, second);
                            QiHooProtocolUtils.getInstance(mContext).syncUserInfo(0, userInfo.pin);
                        }
                        // Kept as the weight times 10 and divided by 100 on save. For example,
                        // "02EE" gives 7500, which is passed as 75.0. A zero weight falls through
                        // with no message.
                        float tempWeight = Integer.parseInt(Data.substring(4, 8), 16) * 10;
                        if (tempWeight > 0) {
                            // An impedance of FFFF, or FF in either leading byte, marks a failed
                            // measurement, which is reported with finalStatus false.
                            if (!Data.substring(8, 12).equals("FFFF") && !Data.substring(0, 2).equals("FF") && !Data.substring(2, 4).equals("FF")) {
                                // isReceive stops repeats of one result from being saved twice,
                                // until an FD frame clears it.
                                if (!isReceive) {
                                    isReceive = true;
                                    String dataTime = new DateTime().toString("yyyy/MM/dd HH:mm:ss");
                                    float impedance = Integer.parseInt(Data.substring(8, 12), 16);
                                    saveWeightData(impedance, tempWeight / 100f, dataTime, false, Data.substring(0, 2));
                                }
                                break;
                            }
                            //数据无效，测量失败
                            QiHooBleData qiHooBleData = new QiHooBleData();
                            qiHooBleData.msg = "finalWeight";
                            qiHooBleData.finalWeight.finalStatus = false;
                            if (mGetQihooBleData != null) {
                                mGetQihooBleData.onReciveBleData(qiHooBleData);
                            }
                            return;
                        }
                        break;
                    }
                    case "FB": {//历史数据
                        // FF in the first byte ends the history transfer. The message goes out
                        // without haveHisData.
                        if (Data.substring(0, 2).equals("FF")) {
                            QiHooBleData qiHooBleData = new QiHooBleData();
                            qiHooBleData.msg = "sysHistoryData";
                            if (mGetQihooBleData != null) {
                                mGetQihooBleData.onReciveBleData(qiHooBleData);
                            }
                            return;
                        }
                        // Only 24-character records are parsed. The next record is requested
                        // before this one is decoded, so a record with zero weight still moves the
                        // transfer on.
                        if (Data.length() == 24) {
                            QiHooProtocolUtils.getInstance(mContext).syncHistoryData(1, userInfo.pin);
                            float tempWeight = Integer.parseInt(Data.substring(6, 10), 16) * 10;
                            if (tempWeight > 0) {
                                float impedance = Integer.parseInt(Data.substring(10, 14), 16);
                                // Month, day, hour, minute and second come as BCD bytes. The year
                                // is the phone's current year because the record holds none.
                                String dataTime = new DateTime().toString("yyyy") + "/" + getTime(Data, 14, 16)
                                        + "/" + getTime(Data, 16, 18) + " "
                                        + getTime(Data, 18, 20) + ":" + getTime(Data, 20, 22)
                                        + ":" + getTime(Data, 22, 24);
                                // History records pass flag true and unit "0", so saveWeightData
                                // tags them sysHistoryData.
                                saveWeightData(impedance, tempWeight / 100f, dataTime, true, "0");
                            }
                        }
                        break;
                    }
                    case "FA": {//同步时间结果
                        QiHooBleData qiHooBleData = new QiHooBleData();
                        qiHooBleData.msg = "sysTime";
                        // Only the success code 01 reaches the listener; any other reply is
                        // dropped.
                        if (Data.substring(0, 2).equals("01")) {
                            qiHooBleData.sysTime.sysTimeSuccess = true;
                            if (mGetQihooBleData != null) {
                                mGetQihooBleData.onReciveBleData(qiHooBleData);
                            }
                        }
                        break;
                    }
                    case "F6": {//查询用户
                        QiHooBleData qiHooBleData = new QiHooBleData();
                        qiHooBleData.msg = "queryUser";
                        qiHooBleData.queryUser.userCount = Data.substring(0, 2);
                        if (mGetQihooBleData != null) {
                            mGetQihooBleData.onReciveBleData(qiHooBleData);
                        }
                        // FF at bytes 2–3 ends the delete loop before the check below runs.
                        if (Data.substring(2, 4).equals("FF")) {
                            isDeleteAllUser = false;
                        }
                        // While deleting, the pin at bytes 4–7 is removed with mode 2 and user 1
                        // is queried again, which brings the next F6 reply.
                        if (isDeleteAllUser) {
                            QiHooProtocolUtils.getInstance(mContext).syncUserInfo(2, Data.substring(4, 8));
                            QiHooProtocolUtils.getInstance(mContext).getUserInfo(1);
                        }
                        break;
                    }
                    case "FF": {
                        QiHooBleData qiHooBleData = new QiHooBleData();
                        qiHooBleData.msg = "otherData";
                        qiHooBleData.otherData.secretData = "success";
                        // The raw payload is shown on screen, and the listener receives a fixed
                        // success marker.
                        ToastUtil.showToast(mContext, "终于收到03FF" + Data);
                        if (mGetQihooBleData != null) {
                            mGetQihooBleData.onReciveBleData(qiHooBleData);
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Decodes two hex digits as BCD through HexUtil and adds a leading zero when the text is one
     * character, so "7" becomes "07". The same decode runs up to three times for one value.
     */
    private String getTime(String Data, int start, int end) {
        return HexUtil.bcd2Str(HexUtil.hexStringToBytes(Data.substring(start, end)))
                .length() < 2 ? "0" + HexUtil.bcd2Str(HexUtil.hexStringToBytes(Data.substring(start, end))) : HexUtil.bcd2Str(HexUtil.hexStringToBytes(Data.substring(start, end)));
    }

    /**
     * Builds one result from a weight in kilograms and a raw impedance. Flag true marks a history
     * record and false a live one. Every body metric comes from CouStru with the user's height,
     * age and sex and is then rounded.
     */
    private void saveWeightData(float impedance, float tempWeight, String dataTime, boolean flag, String tempUnit) {
        QiHooBleData qiHooBleData = new QiHooBleData();
        if (flag) {
            qiHooBleData.msg = "sysHistoryData";
            qiHooBleData.sysHistoryData.haveHisData = true;
        } else {
            qiHooBleData.msg = "finalWeight";
        }

        qiHooBleData.finalWeight.finalStatus = true;
        qiHooBleData.finalWeight.finalDataTime = dataTime;
        qiHooBleData.finalWeight.finalUnit = tempUnit;
        qiHooBleData.finalWeight.finalKgWeight = "" + tempWeight;
        qiHooBleData.finalWeight.finalImpedance = "" + impedance;


        // userInfo must be set here, because both history and live results read age, height and
        // sex from it.
        int userAge = userInfo.getAge();
        int userHeight = userInfo.getHeight();
        int userSex = userInfo.sex;


        float fat = CouStru.CountGetFat(impedance, tempWeight, userHeight, userAge, userSex);
        // Rounds to one decimal, so 18.26 becomes round(182.6) = 183, giving 18.3.
        float tempFat = Math.round(fat * 10) / 10f;
        // Fat below 5 is reported as 5; type-82 applies the same floor.
        if (tempFat < 5) {
            tempFat = 5;
        }
        qiHooBleData.finalWeight.finalFatRate = "" + tempFat;

        // Height is in centimetres. 75 kg at 175 cm gives 75 / (1.75 × 1.75) ≈ 24.49, which rounds
        // to 24.5.
        float tempBMI = tempWeight / ((userHeight / 100f) * (userHeight / 100f));
        float bmi = Math.round(tempBMI * 10) / 10f;
        qiHooBleData.finalWeight.finalBMI = "" + bmi;

        float moisture = CouStru.CountGetMoisture(impedance, tempWeight, userHeight, userAge, userSex);
        float tempMoisture = Math.round(moisture * 10) / 10f;
        qiHooBleData.finalWeight.finalMoisture = "" + tempMoisture;

        float muscle = CouStru.CountGetMuscle(impedance, tempWeight, userHeight, userAge, userSex);
        float tempMuscle = Math.round(muscle * 10) / 10f;
        qiHooBleData.finalWeight.finalMuscles = "" + tempMuscle;
        // Rate as a percentage of weight, taken from the rounded rate and not rounded itself.
        float tempMusclesWeight = tempMuscle * tempWeight / 100f;
        qiHooBleData.finalWeight.finalMusclesWeight = "" + tempMusclesWeight;

        float boneMass = CouStru.CountGetBoneMass(impedance, tempWeight, userHeight, userAge, userSex);
        float tempBonemass = Math.round(boneMass * 10) / 10f;
        qiHooBleData.finalWeight.finalBone = "" + tempBonemass;
        float tempBoneWeight = tempBonemass * tempWeight;
        qiHooBleData.finalWeight.finalBoneWeight = "" + tempBoneWeight;

        float bmr = CouStru.CountGetBMR(impedance, tempWeight, userHeight, userAge, userSex);
        // BMR, AMR, protein, body score and body type are rounded to whole numbers; the other
        // values keep one decimal.
        float tempBMR = Math.round(bmr);
        qiHooBleData.finalWeight.finalBMR = "" + tempBMR;


        float subFat = CouStru.CountGetSubFat(impedance, tempWeight, userHeight, userAge, userSex);
        float tempSubFat = Math.round(subFat * 10) / 10f;
        qiHooBleData.finalWeight.finalSubFat = "" + tempSubFat;

        float skeletalMuscle = CouStru.CountGetSkeletalMuscle(impedance, tempWeight, userHeight, userAge, userSex);
        float tempSkeletalmuscle = Math.round(skeletalMuscle * 10) / 10f;
        qiHooBleData.finalWeight.finalSkeletalMuscle = "" + tempSkeletalmuscle;


        float visceralFat = CouStru.CountGetVisceralFat(impedance, tempWeight, userHeight, userAge, userSex);
        float tempVisceralFat = Math.round(visceralFat * 10) / 10f;
        qiHooBleData.finalWeight.finalVisceralFat = "" + tempVisceralFat;

        float physicalage = CouStru.CountGetBodyAge(impedance, tempWeight, userHeight, userAge, userSex);
        float tempPhysicalage = Math.round(physicalage * 10) / 10f;
        qiHooBleData.finalWeight.finalPhysicalAge = "" + tempPhysicalage;
        // AMR is always computed with activity level 2, not the user's own activity value.
        int activity = 2;

        float amr = CouStru.CountGetAMR(impedance, tempWeight, userHeight, userAge, userSex, activity);
        float tempAmr = Math.round(amr);
        qiHooBleData.finalWeight.finalAMR = "" + tempAmr;

        float protein = CouStru.CountGetProtein(impedance, tempWeight, userHeight, userAge, userSex);
        float tempProtein = Math.round(protein);
        qiHooBleData.finalWeight.finalProtein = "" + tempProtein;

        float bodyScore = CouStru.CountGetBodyScore(impedance, tempWeight, userHeight, userAge, userSex);
        float tempBodyScore = Math.round(bodyScore);
        qiHooBleData.finalWeight.finalBodyScore = "" + tempBodyScore;

        float bodyType = CouStru.CountGetBodyType(impedance, tempWeight, userHeight, userAge, userSex);
        float tempBodyType = Math.round(bodyType);
        qiHooBleData.finalWeight.finalBodyType = "" + tempBodyType;
        // The whole result goes out as one message, and only if a listener is set.
        if(mGetQihooBleData!=null){
            mGetQihooBleData.onReciveBleData(qiHooBleData);
        }

    }

    //超时倒计时
    int outTimer = 8;
    /**
     * Counts outTimer down from 8 once per second by re-posting itself on mHandler, and stops
     * re-posting at 0. Type-80 and type-82 frames set the count back to 8 and remove pending
     * posts.
     */
    Runnable timerOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (outTimer > 0) {
                outTimer--;
                Log.e("outTimer", outTimer + "");
                mHandler.postDelayed(timerOutRunnable, 1000);
            } else if (!saveOnlyWeightFinish && finalWeight == null){
            }
        }
    };

    public void setOnRefreshData(onRefreshData onRefreshData) {
        mOnRefreshData = onRefreshData;
    }

    /**
     * 收蓝牙之后的回调
     */

    public interface onRefreshData {
        void onRefresh(String weight, String impedance, int mode);

        void onFailed();

        void connectState(boolean connect);
    }

    /**
     * 收蓝牙之后的回调
     */

    public interface GetDrarebexBleData {

        void onReciveBleData(DrarebexBleData DrarebexBleDataJson);

    }


    /**
     * Sets the listener for the two cloud protocols and replaces the shared userInfo. Whichever of
     * this and setOnGetQihooBleData runs last decides the user for every protocol.
     */
    public void setOnGetDrarebexBleData(GetDrarebexBleData GetQihooBleData, UserInfo Info) {
        userInfo = Info;
        mGetDrarebexBleData = GetQihooBleData;
    }


    private GetQihooBleData mGetQihooBleData;

    /**
     * 收蓝牙之后的回调
     */

    public interface GetQihooBleData {

        void onReciveBleData(QiHooBleData qiHooBleDataJson);

    }


    /**
     * Sets the listener for QiHooProtocolUtils results and replaces the same shared userInfo used
     * by the cloud paths.
     */
    public void setOnGetQihooBleData(GetQihooBleData GetQihooBleData, UserInfo Info) {
        mGetQihooBleData = GetQihooBleData;
        userInfo = Info;
    }


    /**
     * Dispatches BLE cloud frames on Type: 82 is a result, 88 a heart rate, 80 a live weight.
     * Other types are ignored.
     */
    BleCloudProtocolUtils.OnDisplayDATA BleCloudOnDisplayDATA= new BleCloudProtocolUtils.OnDisplayDATA() {
        @Override
        public void OnDATA(final JSONObject Json) {
            String typ = Json.getString("Type");
            switch (typ) {
                case "82": {//测量结果
                    String Sys = Json.getString("Sys");
                    // Sys FF is a failed measurement. The listener gets finalStatus false and no
                    // values.
                    if (Sys.equals("FF")) {
                        if (mGetDrarebexBleData != null) {
                            DrarebexBleData drarebexBleData = new DrarebexBleData();
                            drarebexBleData.msg = "finalWeight";
                            drarebexBleData.finalWeight.finalStatus = false;
                            mGetDrarebexBleData.onReciveBleData(drarebexBleData);
                        }
                        break;
                    }
                    // Values are cast straight from the JSON, so each key must be present with the
                    // expected type, or the frame throws.
                    Integer Weight = (Integer) Json.get("Weight");
                    Integer Fat = (Integer) Json.get("Fat");
                    Integer ZuKang = (Integer) Json.get("ZuKang");
                    Integer Moisture = (Integer) Json.get("Moisture");
                    Integer Muscles = (Integer) Json.get("Muscles");
                    Integer Bone = (Integer) Json.get("Bone");
                    Integer BMR = (Integer) Json.get("BMR");
                    Long dateTime = (Long) Json.get("DateTime");
                    Integer heartRate = (Integer) Json.get("heartRate");
                    Integer division = (Integer) Json.get("division");

                    //丢弃时间戳异常的数据
                    try {
                        // The parse uses the default time zone. If it fails, the record is
                        // processed anyway.
                        long startTime = new SimpleDateFormat("yyyy-MM-dd").parse("2010-01-01").getTime();
                        long currentTime = System.currentTimeMillis();
                        if (currentTime * 1000 - startTime < dateTime) return;
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // Any accepted result restarts the countdown at 8, clears finalWeight and
                    // finalBmi, and cancels a pending timeout post.
                    outTimer = 8;
                    finalWeight = null;
                    finalBmi = null;
                    mHandler.removeCallbacks(timerOutRunnable);
                    if (Sys.equals("00")) {
                        // Within one weighing, a Sys 00 result with the same raw weight as the
                        // last one is ignored. A type-80 frame clears haveReciveFinalWeight and
                        // lifts this.
                        if (tmpWeight == Weight && haveReciveFinalWeight) return;
                        tmpWeight = Weight;
                        haveReciveFinalWeight = true;
                        saveOnlyWeightFinish = true;
                        isStable = false;
                    }
                    Log.e("GetWeight======", String.valueOf(Weight));
                    //kg
                    String tempWeightKg;
                    // Without a division, the raw weight is in tenths rounded half-up, so 653
                    // becomes "65.3".
                    if (!division.equals(-1)) {
                        tempWeightKg = String.valueOf(DivisionUtil.getWeightByDivision(division.intValue(), Weight.intValue()));
                    } else {
                        tempWeightKg = new BigDecimal((Weight) / 10f).setScale(1, BigDecimal.ROUND_HALF_UP).toString();
                    }
                    Log.e("WeightKG======", String.valueOf(tempWeightKg));

                    if (!division.equals(-1)) {
                        // When the scale shows pounds (Unit 2 or 3) and a stable pound reading was
                        // kept, kilograms are rebuilt from it. For example, 1440 gives 1440 ×
                        // 0.4535924 / 10 ≈ 65.32.
                        if (Unit != null && (Unit == 2 || Unit == 3) && tmplbWeight != -1)
                            tempWeightKg = String.valueOf(tmplbWeight * 0.4535924f / 10);
                    } else {
                        if (Unit != null && (Unit == 2 || Unit == 3) && tmplbWeight != -1)
                            tempWeightKg = String.valueOf(tmplbWeight * 0.4535924f / 10);
                    }

                    // Fat is in tenths of a percent. Only 40–600 (4.0 % to 60.0 %) produces a
                    // message; other values send nothing.
                    if (Fat >= 40 && Fat <= 600) {
                        String tempFat = new BigDecimal(Fat / 10f).setScale(1, BigDecimal.ROUND_HALF_UP).toString();
                        String tempImpedance = new BigDecimal(ZuKang).toString();
                        String tempMoisture = new BigDecimal(Moisture / 10f).setScale(1, BigDecimal.ROUND_HALF_UP).toString();
                        String tempMuscles = new BigDecimal(Muscles / 10f).setScale(1, BigDecimal.ROUND_HALF_UP).toString();
                        String tempBone = new BigDecimal(Bone / 10f).setScale(1, BigDecimal.ROUND_HALF_UP).toString();
                        String tempBMR = String.valueOf(BMR);
                        if (tempBone == null && Bone > 0) {
                            tempBone = new BigDecimal(Bone / 10f).setScale(1, BigDecimal.ROUND_HALF_UP).toString();
                        }

                        if (tempMuscles == null && Muscles > 0) {
                            tempMuscles = new BigDecimal(Muscles / 10f).setScale(1, BigDecimal.ROUND_HALF_UP).toString();
                        }

                        if (tempMoisture == null && Moisture > 0) {
                            tempMoisture = new BigDecimal(Moisture / 10f).setScale(1, BigDecimal.ROUND_HALF_UP).toString();
                        }

                        if (tempBMR == null && BMR > 0) {
                            tempBMR = new BigDecimal(BMR).setScale(0, BigDecimal.ROUND_HALF_UP).toString();
                        }

                        if (tempFat == null && Fat > 0) {
                            tempFat = new BigDecimal(Fat / 10f).setScale(1, BigDecimal.ROUND_HALF_UP).toString();
                        }

                        MetricalData metricalData;
                        // A division or heart rate of -1 is passed as null.
                        metricalData = new MetricalData(userInfo, "", tempImpedance, tempWeightKg, null, tempFat, tempMoisture, tempMuscles, tempBone, tempBMR, null, null, (division.equals(-1) ? null : String.valueOf(division)), heartRate.equals(-1) ? null : String.valueOf(heartRate));

                        if (mGetDrarebexBleData != null) {
                            DrarebexBleData drarebexBleData = new DrarebexBleData();
                            drarebexBleData.msg = "finalWeight";
                            drarebexBleData.finalWeight.finalUnit = "00";
                            drarebexBleData.finalWeight.finalStatus = true;
                            drarebexBleData.finalWeight.finalKgWeight = "" + metricalData.getWeightKG();
                            drarebexBleData.finalWeight.finalBMI = "" + metricalData.getBmi();
                            float tempFat1 = Float.valueOf(metricalData.getFat());
                            // The displayed fat is floored at 5, matching saveWeightData.
                            if (tempFat1 < 5) {
                                drarebexBleData.finalWeight.finalFat = "5";
                            } else {
                                drarebexBleData.finalWeight.finalFat = "" + metricalData.getFat();
                            }
                            drarebexBleData.finalWeight.finalSubFat = "" + metricalData.getSubfat();
                            drarebexBleData.finalWeight.finalImpedance = "" + metricalData.getZuKang();
                            drarebexBleData.finalWeight.finalMoisture = "" + metricalData.getMoisture();
                            drarebexBleData.finalWeight.finalMuscles = "" + metricalData.getMuscles();
                            drarebexBleData.finalWeight.finalMusclesWeight = "" + metricalData.getMuscleWeight();
                            drarebexBleData.finalWeight.finalBone = "" + metricalData.getBone();
                            drarebexBleData.finalWeight.finalBMR = "" + metricalData.getBMR();
                            // The frame's DateTime number is passed through unformatted.
                            drarebexBleData.finalWeight.finalDataTime = "" + dateTime;
                            drarebexBleData.finalWeight.finalHearRate = "" + metricalData.getHeartRate();
                            drarebexBleData.finalWeight.finalDivision = "" + division;
                            // finalRow carries the raw Sys code, so listeners can tell the kind of
                            // record.
                            drarebexBleData.finalWeight.finalRow = Sys;
                            drarebexBleData.finalWeight.finalVisceralFat = metricalData.getVisceralFat();
                            drarebexBleData.finalWeight.finalPhysicalAge = metricalData.getBodyAge();
                            drarebexBleData.finalWeight.finalBoneWeight = metricalData.getBoneWeight();
                            drarebexBleData.finalWeight.finalProtein = metricalData.getProtein();
                            drarebexBleData.finalWeight.finalAMR = metricalData.getAMR();
                            drarebexBleData.finalWeight.finalBodyScore = metricalData.getBodyScore();
                            drarebexBleData.finalWeight.finalBodyType = metricalData.getBodyType();
                            mGetDrarebexBleData.onReciveBleData(drarebexBleData);

                        }
                    }
                    break;
                }
                case "88": {//体脂信息
                    if (mGetDrarebexBleData != null) {
                        DrarebexBleData drarebexBleData = new DrarebexBleData();
                        drarebexBleData.msg = "finalWeight";
                        drarebexBleData.finalWeight.finalStatus = true;
                        // The heart rate arrives as hex text, so "48" becomes 72.
                        Integer heartRate = Integer.valueOf(Json.getString("heartRate"), 16);
                        drarebexBleData.finalWeight.finalHearRate = "" + heartRate;
                        mGetDrarebexBleData.onReciveBleData(drarebexBleData);
                    }
                    break;
                }
                case "80": {//实时测体重
                    // A live frame starts a new weighing, so the next type-82 result is not
                    // treated as a repeat.
                    haveReciveFinalWeight = false;
                    boolean IfStable = (boolean) Json.get("IfStable");
                    Integer Weight = (Integer) Json.get("Weight");
                    Integer lbWeight = (Integer) Json.get("lbWeight");
                    Unit = Integer.valueOf((String) Json.get("Unit"));
                    String division = (String) Json.get("division");

                    isStable = IfStable;
                    // An unstable frame drops the kept weights to -1, re-arms saveOnlyWeightFinish
                    // and cancels the timeout. A stable frame keeps both raw weights for type-82.
                    if (!IfStable) {
                        tmpWeight = -1;
                        tmplbWeight = -1;
                        saveOnlyWeightFinish = false;
                        isStable = false;
                        mHandler.removeCallbacks(timerOutRunnable);
                    } else {
                        tmpWeight = Weight;
                        tmplbWeight = lbWeight;
                    }

                    if (mGetDrarebexBleData != null) {
                        DrarebexBleData drarebexBleData = new DrarebexBleData();
                        drarebexBleData.msg = "tempWeight";
                        drarebexBleData.tempWeight.tempStatus = IfStable;
                        drarebexBleData.tempWeight.tempUnit = "" + Unit;
                        float tempLbWeight = DivisionUtil.getWeightByDivisionLB(Integer.valueOf(division), lbWeight * 1.0f);
                        drarebexBleData.tempWeight.tempLbWeight = "" + tempLbWeight;
                        drarebexBleData.tempWeight.tempKgWeight = "" + DivisionUtil.getWeightByDivision(Integer.valueOf(division), Weight);
                        drarebexBleData.tempWeight.tempDivision = "" + division;
                        String tempBMI = String.format(Locale.ENGLISH, "%.1f", MetricalData.CountBmi(String.valueOf(DivisionUtil.getWeightByDivision(Integer.valueOf(division), Weight)), userInfo));
                        drarebexBleData.tempWeight.tempBMI = tempBMI;

                        mGetDrarebexBleData.onReciveBleData(drarebexBleData);
                    }
                    // The consecutive-repeat count is updated only after the listener has received
                    // the live reading.
                    boolean ifStable = isIfStable(IfStable, Weight);


                    // User info is pushed on the first live frame after connecting, and the
                    // counter is set to 5 below.
                    if (SendBodyInfoTimes == 0) SendUserInfo();

                    // With a stable reading and finalWeight set, the code either stops if a
                    // weight-only save finished, or restarts the 8-second countdown.
                    if (ifStable && !TextUtils.isEmpty(finalWeight)) {
                        if (saveOnlyWeightFinish) {
                            mHandler.removeCallbacks(timerOutRunnable);
                            return;
                        }
                        SendBodyInfoTimes=5;
                        tmpWeight    =-1;
                        outTimer = 8;
                        mHandler.removeCallbacks(timerOutRunnable);
                        mHandler.post(timerOutRunnable);
                        return;
                    }
                    // Every other frame also sets the counter to 5 and resets tmpWeight to -1, so
                    // a stable weight kept above lasts only for this frame.
                    SendBodyInfoTimes=5;
                    tmpWeight    =-1;


                    break;
                }
            }
        }
    };
}
