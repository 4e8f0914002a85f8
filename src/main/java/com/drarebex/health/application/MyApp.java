/*
 * Holds app-wide state that screens read and write through static fields: the current user and
 * device, unit choices, curve flags and shared date formats. On start it loads saved settings from
 * the sp preferences and restores the selected user and default device from the database. It also
 * starts copying bundled images on a background thread and binds to BluetoothLeService, whose
 * instance appears in mBluetoothLeService once connected. The static helpers turn weights into
 * numbers or text for selectWeightUnit: 1 means pounds, 2 means stones and pounds, and any other
 * value means kilograms.
 */
package com.drarebex.health.application;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.drarebex.health.dao.Ble_DeviceDAO;
import com.drarebex.health.dao.DAOFactory;
import com.drarebex.health.dao.User_InfoDAO;
import com.drarebex.health.entity.BleDevice;
import com.drarebex.health.entity.CountWeight;
import com.drarebex.health.entity.UserInfo;
import com.drarebex.health.entity.UserRecord;
import com.drarebex.health.service.BluetoothLeService;
import com.testin.agent.TestinAgent;
import com.util.File.ImageFromAssetsFile;
import com.util.Unit.TransFormUnit;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class MyApp extends Application {

    /**
     * Every format uses Locale.ENGLISH, so the output does not change with the device locale.
     */
    public static final DateFormat defaultDF_FR = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
    public static final DateFormat defaultDF = new SimpleDateFormat(
            "yyyy-MM-dd", Locale.ENGLISH);
    public static final DateFormat defaultDF2 = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    public static final DateFormat month = new SimpleDateFormat(
            "MM", Locale.ENGLISH);
    public static final DateFormat time = new SimpleDateFormat(
            "HH:mm", Locale.ENGLISH);
    public static final DateFormat time2 = new SimpleDateFormat(
            "HH:mm:ss", Locale.ENGLISH);
    public static final DateFormat timeHour = new SimpleDateFormat(
            "yyyy-MM-dd HH", Locale.ENGLISH);
    public static final DateFormat date = new SimpleDateFormat(
            "dd-MM", Locale.ENGLISH);
    public static final DateFormat year = new SimpleDateFormat(
            "yyyy-MM", Locale.ENGLISH);

    /**
     * Null until onServiceConnected runs and null again after a disconnect, so callers must check
     * it before use.
     */
    public static BluetoothLeService mBluetoothLeService;
    /**
     * Replaced from the database in onCreate and set to null when no default user is saved.
     * getTargetUnitData checks for null, but getTargetDiffWeight reads it directly.
     */
    public static UserInfo mUser = new UserInfo();
    public static BleDevice mDevice;
    public static boolean isMeasure_noSync;
    public static boolean IsForeignVersion = true;
    public static boolean IsNewApp = false;
    public static boolean IsSyncing = false;
    /**
     * When 0, kilogram text shows the stored value as it is; any other value formats kilograms
     * with two decimals.
     */
    public static int division = 0;
    public static boolean IsopExpand = false;
    public static int selectWeightUnit;
    public static int selectDistanceUnit;
    public static boolean NoSync = false;

    public static float temp_weight = -100;

    // default curve select config
    public static boolean weightCurve;
    public static boolean fatCurve;
    public static boolean fatWeiCurve;
    public static boolean boneCurve;
    public static boolean proteinCurve;
    public static boolean moistureCurve;
    public static boolean muscleCurve;
    public static boolean uviCurve;
    public static boolean bmiCurve;
    public static boolean bmrCurve;
    public static boolean amrCurve;
    public static boolean heartCurve;

    public static void setmUser(UserInfo mUserADD) {
        mUser = mUserADD;
    }

    public static void setmDevice(BleDevice mDevice) {
        MyApp.mDevice = mDevice;
    }

    public static BleDevice getmDevice() {
        return mDevice;
    }

    /**
     * Reads the pound or kilogram value already stored in the record instead of converting, so
     * only selectWeightUnit decides which one is returned.
     */
    public static float RecordUnitKgLb(UserRecord data) {
        float a = 0;
        switch (selectWeightUnit) {
            case 1:
            case 2:
                a = data.getWeight().getLbWeight();
                break;
            default:
                a = data.getWeight().getKgWeight();
                break;
        }
        return a;
    }

    /**
     * Takes a kilogram value. Units 1 and 2 both return pounds, never stones.
     */
    public static float NormalUnitKgLb(float weight) {
        float a = 0;
        switch (selectWeightUnit) {
            case 1:
            case 2:
                a = TransFormUnit.kgTolb(weight);
                break;
            default:
                a = weight;
                break;
        }
        return a;
    }

    public static String getUnitData(float data, boolean IsUnit) {
        // The value is scaled by 10, made positive and truncated, then divided back. This drops
        // the sign and cuts to one decimal without rounding: -72.36 becomes 723.6, then 723, then
        // 72.3. IsUnit only decides whether a space goes before each unit.
        BigDecimal bdl = new BigDecimal(data * 10);
        bdl = bdl.abs();
        int iValue = bdl.intValue();
        String Data = null;
        switch (selectWeightUnit) {
            case 1:
                Data = TransFormUnit.kgTolb((float) iValue / 10)
                        + (IsUnit ? " lb" : "lb");
                break;
            case 2:
                String thiData[] = TransFormUnit
                        .kgTostlb((float) iValue / 10);
                Data = thiData[0] + (IsUnit ? " st" : "st") + thiData[1]
                        + (IsUnit ? " lb" : "lb");
                break;
            default:
                // The truncated value is rounded half-up to one decimal, so float noise such as
                // 72.2999 prints as 72.3.
                BigDecimal b = new BigDecimal((float) iValue / 10);
                float f1 = b.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                Data = f1 + (IsUnit ? " kg" : "kg");
                break;
        }
        return Data;
    }

    /**
     * Unlike the float overload, this uses the pound and kilogram values already held in
     * CountWeight, and only the kilogram case looks at division.
     */
    public static String getUnitData(CountWeight data, boolean IsUnit) {
        String Data = 0 + (IsUnit ? " kg" : "kg");
        switch (selectWeightUnit) {
            case 1:
                Data = data.getLbWeight() + (IsUnit ? " lb" : "lb");
                break;
            case 2:
                String thiData[] = TransFormUnit.lbTostlb(data.getLbWeight());
                Data = thiData[0] + " st" + thiData[1] + " lb";
                break;
            default:
                if (division == 0) {
                    Data = data.getKgWeight() + (IsUnit ? " kg" : "kg");
                } else {
                    DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.ENGLISH));
                    Data = df.format(data.getKgWeight()) + (IsUnit ? " kg" : "kg");
                }
                break;
        }
        return Data;
    }

    /**
     * The sign of the difference is dropped in every unit, so being above or below the target
     * gives the same text. The division parameter, not the static field, picks one or two decimals
     * for kilograms.
     */
    public static String getTargetDiffWeight(BigDecimal thisWeightInKgUnit, BigDecimal thisWeightInLbUnit, int division) {
        String data = null;
        float thisWeight = 0;
        switch (selectWeightUnit) {
            case 1:// lb
                thisWeight = mUser.getTargetWeight().getLbWeight();
                thisWeight = thisWeightInLbUnit.floatValue() - thisWeight;
                data = new BigDecimal(thisWeight).abs().setScale(1, BigDecimal.ROUND_HALF_UP) + " lb";
                break;
            case 2:
                thisWeight = mUser.getTargetWeight().getLbWeight();
                // The target is rebuilt in pounds from its stone and pound parts, then the
                // difference is split. The int cast applies before dividing by 14, so a 30.5 lb
                // difference gives 30/14 = 2 st and 30.5 - 28 = 2.5 lb, printed as 2 st 2.5 lb. A
                // difference of -30.5 gives the same text.
                thisWeight = thisWeightInLbUnit.floatValue() - mUser.getTargetWeight().getStWeight() * 14 - mUser.getTargetWeight().getStlbWeight();
                int st_diff = (int) thisWeight / 14;
                data = Math.abs(st_diff) + " st " + new BigDecimal(thisWeight - st_diff * 14).abs().setScale(1, BigDecimal.ROUND_HALF_UP) + " lb";
                break;
            default:
                if (division == 0) {
                    thisWeight = mUser.getTargetWeight().getKgWeight();
                    thisWeight = thisWeightInKgUnit.floatValue() - thisWeight;
                    data = new BigDecimal(thisWeight).abs().setScale(1, BigDecimal.ROUND_HALF_UP) + " kg";
                } else {
                    thisWeight = mUser.getTargetWeight().getKgWeight();
                    thisWeight = thisWeightInKgUnit.floatValue() - thisWeight;
                    data = new BigDecimal(thisWeight).abs().setScale(2, BigDecimal.ROUND_HALF_UP) + " kg";
                }
                break;
        }
        return data;
    }

    /**
     * Returns null when no user is loaded. Unlike getUnitData, no space ever goes before the unit.
     */
    public static String getTargetUnitData() {
        String data = 0 + "kg";
        if (mUser == null) {
            return null;
        }
        switch (selectWeightUnit) {
            case 1:
                data = mUser.getTargetWeight().getLbWeight() + "lb";
                break;
            case 2:
                data = mUser.getTargetWeight().getStWeight() + "st" + mUser.getTargetWeight().getStlbWeight() + "lb";
                break;
            default:
                if (division == 0) {
                    data = mUser.getTargetWeight().getKgWeight() + "kg";
                } else {
                    DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.ENGLISH));
                    data = df.format(mUser.getTargetWeight().getKgWeight()) + "kg";
                }
                break;
        }
        return data;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        //bug report
        TestinAgent.init(this, "TESTIN_APP_KEY_PLACEHOLDER", "Google Play");

        // The copy runs on its own thread and is not awaited, so its files may not exist yet when
        // onCreate returns.
        ImgCopy();

        //default data from database
        userInfoDAO.queryAll(this);
        if (IsNewApp) {
            Log.i("long", "IsNewApp=true");
        } else {
            Log.i("long", "IsNewApp=false");
        }
        SharedPreferences sp_user = getSharedPreferences("sp", MODE_PRIVATE);
        // Each stored id uses -1 to mean that nothing was saved.
        int DefaultUserid = sp_user.getInt("DefaultUserid", -1);
        int SelectUser = sp_user.getInt("SelectUser", -1);
        int DefaultDeviceid = sp_user.getInt("DefaultDeviceid", -1);

        weightCurve = sp_user.getBoolean("WeightCurve", true);
        fatCurve = sp_user.getBoolean("FatCurve", true);
        fatWeiCurve = sp_user.getBoolean("FatWeiCurve", true);
        boneCurve = sp_user.getBoolean("BoneCurve", true);
        proteinCurve = sp_user.getBoolean("ProteinCurve", true);
        moistureCurve = sp_user.getBoolean("MoistureCurve", true);
        muscleCurve = sp_user.getBoolean("MuscleCurve", true);
        uviCurve = sp_user.getBoolean("UviCurve", true);
        bmiCurve = sp_user.getBoolean("BmiCurve", true);
        bmrCurve = sp_user.getBoolean("BmrCurve", true);
        amrCurve = sp_user.getBoolean("AmrCurve", true);
        heartCurve = sp_user.getBoolean("HeartCurve", true);

        // These three curves are switched off after loading, whatever the stored preference says.
        fatWeiCurve = false;
        proteinCurve = false;
        uviCurve = false;

        selectWeightUnit = sp_user.getInt("SelectWeightUnit", 0);
        // The key is read with the spelling SelectDisntanceUnit, so whatever writes it must use
        // the same spelling.
        selectDistanceUnit = sp_user.getInt("SelectDisntanceUnit", 0);

        // A selected user counts only when a default user exists. With DefaultUserid 5, SelectUser
        // 8 loads user 8 and SelectUser -1 loads user 5. With DefaultUserid -1, mUser is null
        // whatever SelectUser holds.
        if (DefaultUserid != -1) {
            if (SelectUser != -1) {
                mUser = userInfoDAO.queryById(this, SelectUser);
            } else {
                mUser = userInfoDAO.queryById(this, DefaultUserid);
            }
        } else {
            mUser = null;
        }
        if (DefaultDeviceid != -1) {
            mDevice = bleDeviceDAO.queryById(this, DefaultDeviceid);
        } else {
            mDevice = null;
        }
        Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
        // BIND_AUTO_CREATE creates the service if it is not already running. The instance only
        // becomes available later, in onServiceConnected.
        bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
    }

    public ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The cast to LocalBinder requires the service to return that binder type from its
            // bind call.
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) iBinder).getService();
            // A failed initialize is only logged and the instance stays published, so a non-null
            // field does not prove that setup succeeded.
            if (!mBluetoothLeService.initialize()) {
                Log.e("BluetoothLeService", "mBluetoothLeService init Error");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mBluetoothLeService = null;
            Intent gattServiceIntent = new Intent(MyApp.this, BluetoothLeService.class);
            bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
        }
    };

    private void ImgCopy() {
        new Thread() {
            @Override
            public void run() {
                // Each asset name goes to ImageFromAssetsFile in turn on this worker thread, which
                // keeps the asset reads off the main thread.
                ImageFromAssetsFile.getImageFromAssetsFile(MyApp.this, "img_baby.png");
                ImageFromAssetsFile.getImageFromAssetsFile(MyApp.this, "img_female.png");
                ImageFromAssetsFile.getImageFromAssetsFile(MyApp.this, "img_gravida.png");
                ImageFromAssetsFile.getImageFromAssetsFile(MyApp.this, "img_male.png");
                ImageFromAssetsFile.getImageFromAssetsFile(MyApp.this, "img_normal.png");
            }
        }.start();
    }

    /**
     * Field initialisers run when the Application is constructed, before onCreate, so both DAOs
     * are ready there even though they are declared after it.
     */
    User_InfoDAO userInfoDAO = DAOFactory.getUserInfoDAOInstance();
    Ble_DeviceDAO bleDeviceDAO = DAOFactory.getBleDeviceDAOInstance();
}
