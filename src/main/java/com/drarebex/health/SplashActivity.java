/*
 * Routes the app at start-up to the next screen using values stored in the "sp" preferences.
 * onCreate quits with a toast when the device lacks Bluetooth or BLE. It sends a missing Open_aPP
 * value to MainActivity and otherwise goes through launch, which on API 23 and above asks for
 * location permissions before firstConnect and below that calls firstConnect directly.
 * firstConnect picks one screen from the saved setup state and finishes this activity. A receiver
 * registered between onResume and onPause, and onActivityResult for request code 2, can each run
 * that routing again.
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
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.util.Page.PageViews;

public class SplashActivity extends BaseActivity {

    private Handler mHandler;
    /**
     * Set once ScanActivity has been started, so a second firstConnect call in the same instance
     * (for example from both the Bluetooth receiver and the permission callback) starts it only
     * once.
     */
    private boolean flag = false;
    /**
     * Null on hardware without Bluetooth; onCreate checks this before anything else uses the
     * adapter.
     */
    private BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final BroadcastReceiver mGattUpdateReceive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // Reads the adapter's current state rather than the broadcast's extra; once
                // Bluetooth is on, routing runs again.
                if (BluetoothAdapter.STATE_ON == adapter.getState()) {
                    firstConnect();
                }
            }
        }
    };
    int open = -1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flag = false;
        mHandler = new Handler();
        PageViews.getInstance().addActivity(SplashActivity.class.getSimpleName(), this);
        if (adapter == null) {
            Toast.makeText(this, R.string.bt_not_supported, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        open = getSharedPreferences("sp", MODE_PRIVATE).getInt("Open_aPP", -1);

        // With no stored marker (-1) the user goes to MainActivity and this screen closes; any
        // stored value continues through launch.
        if (isFirstTimeIntoApp(open)) {
            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        } else {
            launch();
        }
    }

    private void launch() {
        if (isFirstTimeIntoApp(open)) {
            Intent intent = new Intent(SplashActivity.this, PrivacyActivity.class);
            startActivity(intent);
            finish();
        } else {
            // Location permissions are requested at run time from API 23 on; older versions grant
            // them at install, so routing starts at once.
            if (Build.VERSION.SDK_INT >= 23) {
                handlePermission();
            } else {
                firstConnect();
            }
        }
    }

    /**
     * Checks the saved state in a fixed order and opens the first screen whose condition holds:
     * IndexShow true opens IndexActivity; otherwise IsFirstUnit false opens SelectUnitActivity;
     * otherwise DefaultUserid -1 opens AddUserActivity; otherwise DefaultDeviceid -1 opens
     * ScanActivity; otherwise TabActivity opens. For example, IndexShow false, IsFirstUnit true,
     * DefaultUserid 3 and DefaultDeviceid -1 lead to ScanActivity.
     */
    public void firstConnect() {
        SharedPreferences sp = getSharedPreferences("sp", MODE_PRIVATE);
        boolean is_show = sp.getBoolean("IndexShow", false);
        int deviceid = sp.getInt("DefaultDeviceid", -1);
        int userid = sp.getInt("DefaultUserid", -1);
        boolean is_unit = sp.getBoolean("IsFirstUnit", false);
        if (is_show) {
            Intent intent = new Intent();
            intent.setClass(SplashActivity.this, IndexActivity.class);
            startActivity(intent);
        } else {
            if (!is_unit) {
                Intent intent = new Intent();
                intent.setClass(SplashActivity.this, SelectUnitActivity.class);
                startActivity(intent);
            } else {
                if (userid == -1) {
                    Intent intent = new Intent();
                    intent.setClass(SplashActivity.this, AddUserActivity.class);
                    startActivity(intent);
                } else {
                    if (deviceid == -1) {
                        if(!flag){
                            Intent intent = new Intent();
                            intent.setClass(SplashActivity.this, ScanActivity.class);
                            startActivity(intent);
                            flag = true;
                        }
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(SplashActivity.this, TabActivity.class);
                        startActivity(intent);
                    }
                }
            }
        }
        // Runs on every branch, including when flag suppressed the ScanActivity start, so this
        // activity always closes after routing.
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 2 is handled here: RESULT_OK retries launch and any other result
        // closes the splash; other codes are ignored and super is not called.
        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                launch();
            } else {
                finish();
            }
        }
    }


    @Override
    protected void onResume() {
        // Registered here and unregistered in onPause, so Bluetooth state changes reach this
        // activity only while it is in the foreground.
        registerReceiver(mGattUpdateReceive, makeUpdateIntentFilter());
        super.onResume();
    }

    private static IntentFilter makeUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        return intentFilter;
    }

    @Override
    protected void onPause() {
        unregisterReceiver(mGattUpdateReceive);
        super.onPause();
    }


    /**
     * requestEach emits one result per permission name, the fine location last; routing runs once,
     * on that last answer.
     */
    private void handlePermission() {
        // Stays null until a location permission answer decides how to continue
        final Boolean[] result = {null};
        new RxPermissions(this)
                .requestEach(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe(granted -> {
                    // A grant of either location permission marks result as true.
                    if (granted.granted) {
                        switch (granted.name) {
                            case Manifest.permission.ACCESS_COARSE_LOCATION:
                            case Manifest.permission.ACCESS_FINE_LOCATION:
                                result[0] = true;
                                break;
                        }
                    } else if (granted.shouldShowRequestPermissionRationale) {
                        switch (granted.name) {
                            case Manifest.permission.ACCESS_COARSE_LOCATION:
                                result[0] = false;
                                break;
                        }
                    } else {
                        switch (granted.name) {
                            case Manifest.permission.ACCESS_COARSE_LOCATION:
                                result[0] = false;
                                break;
                        }
                    }
                    // result is non-null once the coarse answer has arrived, so firstConnect runs
                    // on the fine answer whether access was granted or not. Coarse granted with
                    // fine denied leaves true, both denied leaves false, and both cases continue.
                    if (null!= result[0] && Manifest.permission.ACCESS_FINE_LOCATION.equals(granted.name)){
                        firstConnect();
                    }
                });
    }


    /**
     * True only for -1, the default that onCreate gets when Open_aPP was never saved.
     */
    private boolean isFirstTimeIntoApp(int open) {
        return open == -1;
    }
}
