/*
 * Hosts the main screen. Six fragments share the R.id.content container, and setTabSelection
 * switches between them in one transaction each, hiding the others except the user fragment, which
 * is removed and rebuilt. onClick maps the menu button ids to tabs and closes the DragLayout
 * drawer. While the activity is in the foreground, a receiver reacts to broadcasts from the BLE
 * service: it refreshes the menu lists, restarts scanning after a disconnect and, when enabled,
 * sends saved weights to Google Fit through a shared static client and
 * UpdateAndVerifyDataTaskWeight. The back key opens an exit dialog, and some activity results are
 * forwarded to the user fragment.
 */
package com.drarebex.health;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.Fitness;
import com.drarebex.health.application.MyApp;
import com.drarebex.health.entity.UserInfo;
import com.drarebex.health.fragment.AlarmFragment;
import com.drarebex.health.fragment.DeviceFragment;
import com.drarebex.health.fragment.ExplanationFragment;
import com.drarebex.health.fragment.HomeFragment;
import com.drarebex.health.fragment.SettingFragment;
import com.drarebex.health.fragment.UserFragment;
import com.util.Page.PageViews;
import com.util.Side.DragLayout;

import java.util.Calendar;

public class TabActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = TabActivity.class.getSimpleName();
    /**
     * Bundle key under which selindex is saved in onSaveInstanceState and read back in onCreate.
     */
    private static final String PRV_SELINDEX = "PREV_SELINDEX";
    private static final String AUTH_PENDING = "auth_state_pending";
    /**
     * Tags under which setTabSelection adds each fragment; the array index equals the tab index,
     * which lets onCreate find the fragments again by tag after the activity is recreated.
     */
    private static final String[] FRAGMENT_TAG = new String[]{"homefrag", "userfrag", "devicefrag", "alarmfrag", "explanfrag", "settingfrag"};

    private static final int REQUEST_OAUTH = 1;
    private GoogleApiClient client;
    /**
     * Static, so the Google Fit client built for the first weight record is kept for later
     * records, even across instances of this activity.
     */
    public static GoogleApiClient mClient = null;
    private static boolean authInProgress = false;
    private MenuView menuView;
    private DragLayout dragLayout;
    private FragmentManager fragmentManager;
    private HomeFragment homeFragment;
    private UserFragment userFragment;
    private DeviceFragment deviceFragment;
    private AlarmFragment alarmFragment;
    private SettingFragment settingFragment;
    private ExplanationFragment explanationFragment;

    public MenuView getMenuView() {
        return menuView;
    }

    public UserFragment getUserFragment() {
        return userFragment;
    }

    public DeviceFragment getDeviceFragment() {
        return deviceFragment;
    }

    public DragLayout getDragLayout() {
        return dragLayout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab);
        PageViews.getInstance().addActivity(TabActivity.class.getSimpleName(), this);
        if (savedInstanceState != null) {
            authInProgress = savedInstanceState.getBoolean(AUTH_PENDING);
        }
        dragLayout = (DragLayout) findViewById(R.id.id_menu);
        if (fragmentManager == null) {
            fragmentManager = getFragmentManager();
        }
        if (savedInstanceState != null) {
            // Restores the saved tab index; with no saved value the current 0 stays.
            selindex = savedInstanceState.getInt(PRV_SELINDEX, selindex);

            // After recreation the FragmentManager brings the fragments back itself, so the fields
            // are refilled by tag instead of adding duplicates.
            homeFragment = (HomeFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG[0]);
            // Held in a local until after hideFragments, because that method removes the user
            // fragment whenever the field is set; leaving the field null here keeps the restored
            // user fragment attached while the others are hidden.
            UserFragment restoredUser = (UserFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG[1]);
            deviceFragment = (DeviceFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG[2]);
            alarmFragment = (AlarmFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG[3]);
            explanationFragment = (ExplanationFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG[4]);
            settingFragment = (SettingFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG[5]);

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            hideFragments(transaction);
            transaction.commit();
            userFragment = restoredUser;
        }
        // Opens the home tab unless a restored user tab is kept for a pending result. init calls
        // homeFragment, which setTabSelection(0) creates when it is null.
        if (userFragment == null || homeFragment == null) {
            setTabSelection(0);
        }
        init();
    }

    /**
     * Builds the side menu and binds it to this activity; it dereferences homeFragment, so it must
     * run after onCreate has restored or created that fragment.
     */
    private void init() {
        menuView = new MenuView();
        menuView.view(this);
        homeFragment.setUserChangeListener(new HomeFragment.OnUserListener() {
            @Override
            public void OnUserChange(UserInfo info) {

            }
        });
    }

    private int selindex = 0;

    /**
     * Hides every fragment, then shows the one for index or adds it on first use; 0 and any index
     * outside 1 to 5 select the home tab. All changes go into one transaction, so the switch
     * appears in a single commit.
     */
    public void setTabSelection(int index) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        switch (index) {
            case 0:
            default:
                if (homeFragment == null) {
                    homeFragment = new HomeFragment();
                    transaction.add(R.id.content, homeFragment, FRAGMENT_TAG[0]);
                } else {
                    transaction.show(homeFragment);
                }
                break;
            case 1:
                // Always true at this point, because hideFragments has just removed the user
                // fragment and cleared the field, so each selection of tab 1 builds a fresh
                // UserFragment. Calling setTabSelection(1) twice removes the first instance and
                // adds a second.
                if (userFragment == null) {
                    userFragment = new UserFragment();
                    transaction.add(R.id.content, userFragment, FRAGMENT_TAG[1]);
                }
                break;
            case 2:
                if (deviceFragment == null) {
                    deviceFragment = new DeviceFragment();
                    transaction.add(R.id.content, deviceFragment, FRAGMENT_TAG[2]);
                } else {
                    transaction.show(deviceFragment);
                }
                break;
            case 3:
                if (alarmFragment == null) {
                    alarmFragment = new AlarmFragment();
                    transaction.add(R.id.content, alarmFragment, FRAGMENT_TAG[3]);
                } else {
                    transaction.show(alarmFragment);
                }
                break;
            case 4:
                if (explanationFragment == null) {
                    explanationFragment = new ExplanationFragment();
                    transaction.add(R.id.content, explanationFragment, FRAGMENT_TAG[4]);
                } else {
                    transaction.show(explanationFragment);
                }
                break;
            case 5:
                if (settingFragment == null) {
                    settingFragment = new SettingFragment();
                    transaction.add(R.id.content, settingFragment, FRAGMENT_TAG[5]);
                } else {
                    transaction.show(settingFragment);
                }
                break;
        }
        transaction.commit();
    }

    /**
     * Hides the other fragments so they keep their state, but removes the user fragment and clears
     * its field, so it is rebuilt the next time it is selected.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (homeFragment != null) {
            transaction.hide(homeFragment);
        }
        if (userFragment != null) {
            transaction.remove(userFragment);
            userFragment = null;
        }
        if (deviceFragment != null) {
            transaction.hide(deviceFragment);
        }
        if (explanationFragment != null) {
            transaction.hide(explanationFragment);
        }
        if (settingFragment != null) {
            transaction.hide(settingFragment);
        }
        if (alarmFragment != null) {
            transaction.hide(alarmFragment);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // A scan restarts only when the service exists and it is disconnected.
        if (MyApp.mBluetoothLeService!=null)
            if (MyApp.mBluetoothLeService.mConnectionState == BluetoothProfile.STATE_DISCONNECTED) {
                Log.i("生命周期", "onResume--->搜索设备连接");
                MyApp.mBluetoothLeService.scanLeDevice(true);
            }
        // Registered on each resume and unregistered in onPause, so service broadcasts are handled
        // only while this activity is in the foreground.
        registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(mGattUpdateReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Handles the actions from makeGattUpdateIntentFilter; the data notification action matches
     * but nothing is done for it.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.supra_elektronik.BodyMonitor.ACTION_DATA_NOTI".equals(action)) {
            } else if ("com.supra_elektronik.BodyMonitor.ACTION_USER_DATA_CHANGE".equals(action)) {
                if (menuView != null) {
                    menuView.NotiUserListView();
                }
            } else if ("com.supra_elektronik.BodyMonitor.ACTION_GATT_DISCONNECTED".equals(action)) { //断开连接
                Log.i("生命周期", "TabActivity--->ACTION_GATT_DISCONNECTED");
                Log.i("生命周期", "disconnect--->搜索设备连接");
                // Clears the global syncing flag before a fresh scan, so a sync cut off by the
                // disconnect is not left marked as running.
                MyApp.IsSyncing = false;
                MyApp.mBluetoothLeService.scanLeDevice(true);
            } else if ("com.supra_elektronik.BodyMonitor.ACTION_DEVICE_NOTI".equals(action)) {
                if (menuView != null) {
                    menuView.NotiDeviceListView();
                }
            } else if ("com.supra_elektronik.BodyMonitor.ACTION_SAVE_RECORD".equals(action)) {
                // Weights go to Google Fit only when ShareGoogleFit is stored as true and the
                // broadcast carries a "Bundle" extra; its "weight" string is passed on unchanged.
                SharedPreferences sp = getSharedPreferences("sp", MODE_PRIVATE);
                boolean ShareGoogleFit = sp.getBoolean("ShareGoogleFit", false);
                if (ShareGoogleFit) {
                    Bundle bundle = intent.getBundleExtra("Bundle");
                    if (bundle != null) {
                        String ss = bundle.getString("weight");
                        buildFitnessClient(ss);
                    }
                }
            }
        }
    };

    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_DATA_NOTI");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_USER_DATA_CHANGE");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_DEVICE_NOTI");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_SAVE_RECORD");
        return intentFilter;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt(PRV_SELINDEX, selindex);
        super.onSaveInstanceState(outState);
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Consumes the back key's down event, and returning true keeps the default back handling
        // from finishing the activity, so the dialog decides instead. Other keys and the up event
        // go to super.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                QuitDialog();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    private void QuitDialog() {

        // Not cancelable, so the dialog closes only through one of its buttons. Confirm stops the
        // BLE scan, calls PageViews exit and finishes; any exception on that path is caught and
        // dropped.
        new AlertDialog.Builder(this).setTitle("").setIcon(null).setCancelable(false)
                .setMessage(R.string.sure_exit)
                .setPositiveButton(R.string.confirm, (dialog, which) -> {
                    try {
                        if (MyApp.mBluetoothLeService != null) {
                            MyApp.mBluetoothLeService.scanLeDevice(false);
                        }
                        PageViews.getInstance().exit();
                        finish();
                    } catch (Exception ex) {
                    }
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                    dialog.dismiss();
                }).create().show();
    }

    /**
     * The first call builds the static client and posts the weight from onConnected once the
     * client connects; later calls reuse the client and post at once. The timestamp is the current
     * time in milliseconds, despite the local variable's name.
     */
    private void buildFitnessClient(final String data) {
        // Create the Google API Client
        if (mClient == null) {
            // enableAutoManage lets Play services connect the client and tie its lifetime to this
            // activity, so no connect call appears here. The weight used in onConnected is the one
            // passed to the call that built the client.
            mClient = new GoogleApiClient.Builder(this)
                    .addApi(Fitness.HISTORY_API)
                    .addScope(new Scope("https://www.googleapis.com/auth/fitness.activity.write"))
                    .addScope(new Scope("https://www.googleapis.com/auth/fitness.body.write"))
                    .addScope(new Scope("https://www.googleapis.com/auth/fitness.location.write"))
                    .addConnectionCallbacks(
                            new GoogleApiClient.ConnectionCallbacks() {
                                @Override
                                public void onConnected(Bundle bundle) {
                                    Log.i(TAG, "Connected!!!");

                                    Calendar cal = Calendar.getInstance();
                                    long noon = cal.getTimeInMillis();
                                    new UpdateAndVerifyDataTaskWeight(TabActivity.this, mClient, noon, data).execute();

                                }

                                @Override
                                public void onConnectionSuspended(int i) {
                                    // Log the reason the connection was lost
                                    if (i == GoogleApiClient.ConnectionCallbacks.CAUSE_NETWORK_LOST) {
                                        Log.i(TAG, "Connection lost.  Cause: Network Lost.");
                                    } else if (i == GoogleApiClient.ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED) {
                                        Log.i(TAG, "Connection lost.  Reason: Service Disconnected");
                                    }
                                }
                            }
                    )
                    .enableAutoManage(this, 0, new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(ConnectionResult result) {
                            Log.i(TAG, "Google Play services connection failed. Cause: " + result.toString());
                        }
                    })
                    .build();
        } else {

            Calendar cal = Calendar.getInstance();
            long noon = cal.getTimeInMillis();
            new UpdateAndVerifyDataTaskWeight(this, mClient, noon, data).execute();
        }
    }


    /**
     * Forwards the results of these request codes to the user fragment.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 1 and the codes 6709 and 9162 go to the user fragment, and all others go to
        // super. If no user fragment exists the call throws a NullPointerException, which the
        // catch prints instead of crashing.
        try {
            switch (requestCode) {
                case REQUEST_OAUTH:
                case 6709:
                case 9162:
                    userFragment.onActivityResult(requestCode, resultCode, data);
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // The side-menu buttons select tabs 0, 3, 4 and 5 and then close the drawer; tabs 1 and 2
        // are not reached from here.
        switch (v.getId()) {
            case R.id.homeBtn:
                setTabSelection(0);
                dragLayout.close();
                break;
            case R.id.alarmBtn:
                setTabSelection(3);
                dragLayout.close();
                break;
            case R.id.explanationBtn:
                setTabSelection(4);
                dragLayout.close();
                break;
            case R.id.settingBtn:
                setTabSelection(5);
                dragLayout.close();
                break;
            default:
                break;
        }
    }

    /**
     * The View parameter gives the signature that an XML onClick attribute needs; the method only
     * opens the drawer.
     */
    public void toggleMenu(View view) {
        dragLayout.open();
    }


}
