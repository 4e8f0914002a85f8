/*
 * Decides the first screen of the app. onCreate leaves at once on a device without Bluetooth or
 * BLE, asks for Bluetooth to be turned on if it is off, and otherwise calls launch unless this is
 * the first run. launch sends a first-time user to the privacy screen. Otherwise, on Android 6.0
 * and later, it requests the two location permissions before firstConnect, which reads saved flags
 * and opens the next screen. The result of the Bluetooth request, a Bluetooth-on broadcast while
 * this screen is resumed, and a tap on the next text also lead to launch.
 */
package com.drarebex.health;

import activity.ScanActivity;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import drarebex.blelib.utils.BleLog;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

public class MainActivity extends BaseActivity {
    private static final String TAG = "MainActivity";
    /**
     * Null on hardware without Bluetooth; onCreate checks for that before any other use.
     */
    private BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private Handler mHandler;
    /**
     * Holds the stored Open_aPP value; -1, the default when the key is absent, marks a first run.
     * It is set in onCreate before launch reads it.
     */
    int open = -1;
    @BindView(R.id.tv_next)
    TextView tvNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        mHandler = new Handler();

        // 如果adapter为null, 说明不支持Bluetooth
        if (adapter == null) {
            Toast.makeText(this, R.string.bt_not_supported, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // 确保设备支持ble
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        SharedPreferences sharedPreferences = getSharedPreferences("sp", MODE_PRIVATE);
        //判断软件是否是初次打开
        open = sharedPreferences.getInt("Open_aPP", -1);
        //判断蓝牙是否开启
        if (!adapter.isEnabled()) {
            Intent enable = new Intent(
                    BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // Request code 2 is matched in onActivityResult, where the result decides between
            // launch and finishing.
            startActivityForResult(enable, 2);
        } else {
            // On a first run nothing starts here, so the screen waits for a tap on the next text,
            // which leads to the privacy screen.
            if (!isFirstTimeIntoApp(open)) {
                launch();
            }
        }

        tvNext.setOnClickListener(view -> {
            launch();
        });

    }

    /**
     * 启动
     */
    private void launch() {
        //初次打开
        if (isFirstTimeIntoApp(open)) {

            startActivity(new Intent(this, PrivacyActivity.class));
            finish();
        } else {
            // Runtime location permissions exist only from API 23, so older versions go straight
            // to firstConnect.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                handlePermission();
            } else {
                firstConnect();
            }
        }
    }

    private void handlePermission() {

        // A one-element array lets the callback change the flag; null means no location result has
        // set it yet.
        Boolean[] isGetAll = {null};

        //6.0逻辑处理
        RxPermissions rxPermissions = new RxPermissions(MainActivity.this);
        rxPermissions.requestEach(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
        ).subscribe(new Consumer<Permission>() {
            @Override
            public void accept(Permission permission) throws Exception {

                //监听
                if (permission.granted) {
                    //用户已经同意该权限
                    switch (permission.name) {
                        case "android.permission.ACCESS_COARSE_LOCATION":
                        case "android.permission.ACCESS_FINE_LOCATION":
                            isGetAll[0] = true;
                            break;
                        default:
                            break;
                    }

                } else if (permission.shouldShowRequestPermissionRationale) {
                    //用户拒绝了该权限，并且没有选中『不再询问』
                    switch (permission.name) {
                        case "android.permission.ACCESS_COARSE_LOCATION":
                            isGetAll[0] = false;
                            break;
                        default:
                            break;
                    }
                } else {
                    //用户拒绝了该权限，并且选中『不再询问』
                    switch (permission.name) {
                        case "android.permission.ACCESS_COARSE_LOCATION":
                            isGetAll[0] = false;
                            break;

                        default:
                            break;
                    }
                }

                // requestEach emits one Permission for each requested name, and firstConnect
                // starts only on the fine-location emission, once the flag is non-null. Since only
                // null blocks it, a flag of true or false both let the flow go on.
                if (isGetAll[0] != null && Manifest.permission.ACCESS_FINE_LOCATION.equals(permission.name)) {
                    firstConnect();
                }
            }
        });
    }


    public void firstConnect() {
        //根据保存的状态选择要打开的页面

        mHandler.post(new Runnable() {
            @Override
            public void run() {

                SharedPreferences sharedPreferences = getSharedPreferences("sp", MODE_PRIVATE);
                boolean indexShow = sharedPreferences.getBoolean("IndexShow", false);
                int deviceId = sharedPreferences.getInt("DefaultDeviceid", -1);
                int userId = sharedPreferences.getInt("DefaultUserid", -1);
                boolean isFirstUnit = sharedPreferences.getBoolean("IsFirstUnit", false);
                BleLog.e(TAG, "indexShow:" + indexShow + "\ndefaultDeviceid:" + deviceId + "\ndefaultUserid:" + userId);

                // The checks run in a fixed order, and the first that holds wins. IndexShow true
                // opens the introduction. IsFirstUnit false opens unit selection. No default user
                // id opens adding a user. No default device id opens scanning. Otherwise the tab
                // screen opens. For example, a stored user with no stored device leads to the scan
                // screen.
                if (indexShow) {
                    Intent i = new Intent();
                    i.setClass(MainActivity.this, IndexActivity.class);
                    startActivity(i);
                }  else if (!isFirstUnit) {
                    Intent i = new Intent();
                    i.setClass(MainActivity.this, SelectUnitActivity.class);
                    startActivity(i);
                }else if (userId == -1) {
                    Intent i = new Intent();
                    i.setClass(MainActivity.this, AddUserActivity.class);
                    startActivity(i);
                } else if (deviceId == -1) {
                    Intent i = new Intent();
                    i.setClass(MainActivity.this, ScanActivity.class);
                    startActivity(i);
                } else {
                    Intent i = new Intent();
                    i.setClass(MainActivity.this, TabActivity.class);
                    startActivity(i);
                }

                MainActivity.this.finish();
            }
        });

    }

    //蓝牙等打开成功则切换
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        BleLog.e(TAG, requestCode + "\n" + resultCode);
        switch (requestCode) {
            case 2:
                // Any result other than OK, such as the user declining, closes this entry screen.
                if (resultCode == Activity.RESULT_OK) {
                    launch();
                } else {
                    finish();
                }
                break;
        }
    }

    //registers BroadcastReceiver
    @Override
    protected void onResume() {
        // Registered in onResume and unregistered in onPause, so the receiver is active only while
        // this screen is in front; the two calls must stay paired.
        registerReceiver(mGattUpdateReceive, makeUpdateIntentFilter());
        super.onResume();
    }

    private static IntentFilter makeUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        return intentFilter;
    }

    //将BroadcastReceiver取消注册
    @Override
    protected void onPause() {
        unregisterReceiver(mGattUpdateReceive);
        super.onPause();
    }

    private final BroadcastReceiver mGattUpdateReceive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // When Bluetooth turns on, this goes through launch() so the privacy and
                // permission steps still apply.
                if (BluetoothAdapter.STATE_ON == adapter.getState()) {
                    MainActivity.this.launch();
                }
            }
        }
    };


    private boolean isFirstTimeIntoApp(int open) {
        // Any stored value other than -1 counts as an earlier opening.
        if (open != -1) {

            return false;
        }
        return true;
    }
}
