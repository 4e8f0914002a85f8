/*
 * Shows the name of one paired BLE device and lets the user unbind it after a confirmation dialog.
 * onCreateView inflates the layout, wires the unbind button and home action in init, then shows
 * whatever device setBleDevice has already supplied. The confirm handler drops the live connection
 * when needed and deletes the device row through Ble_DeviceDAO. It then either clears the stored
 * default and opens ScanActivity when no device is left, or promotes the first remaining device
 * and sends a broadcast. State is shared through MyApp's current device and service and the
 * "DefaultDeviceid" entry in the "sp" preferences.
 */
package com.drarebex.health.fragment;

import activity.ScanActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarebex.health.R;
import com.drarebex.health.TabActivity;
import com.drarebex.health.adapter.UserGalleryAdapter;
import com.drarebex.health.application.MyApp;
import com.drarebex.health.dao.AlarmDAO;
import com.drarebex.health.dao.Ble_DeviceDAO;
import com.drarebex.health.dao.DAOFactory;
import com.drarebex.health.dao.DeleteRecordDAO;
import com.drarebex.health.dao.User_HeartRecordDAO;
import com.drarebex.health.dao.User_InfoDAO;
import com.drarebex.health.dao.User_RecordDAO;
import com.drarebex.health.dao.User_RecordSumDAO;
import com.drarebex.health.entity.BleDevice;
import com.drarebex.health.relative.GalleryView;
import com.drarebex.health.service.BroadCast;
import com.util.ActionBar.zdyActionBar;

import java.util.List;

public class DeviceFragment extends BaseFragment implements View.OnClickListener {
    private final static String TAG = DeviceFragment.class.getSimpleName();
    private TextView deviceName;
    private GalleryView gallery;
    /**
     * Root view from onCreateView; init and deviceView both read from it.
     */
    private View deviceLayout;
    private Activity activity;
    private UserGalleryAdapter adapter;
    /**
     * Device shown and unbound by this fragment; it is set from outside through setBleDevice.
     */
    private BleDevice bleDevice;
    private Ble_DeviceDAO bleDeviceDAO = DAOFactory.getBleDeviceDAOInstance();
    private AlarmDAO alarmDAO = DAOFactory.getAlarmDAOInstance();
    private DeleteRecordDAO deleteRecordDAO = DAOFactory.getDeleteRecordDAOInstance();
    private User_HeartRecordDAO user_HeartRecordDAO = DAOFactory.getUserHeartRecordDAOInstance();
    private User_InfoDAO user_InfoDAO = DAOFactory.getUserInfoDAOInstance();
    private User_RecordDAO user_RecordDAO  = DAOFactory.getUserRecordDAOInstance();
    private User_RecordSumDAO user_RecordSumDAO = DAOFactory.getUserRecordSumDAOInstance();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //初始化Fragment
        deviceLayout = inflater.inflate(R.layout.layout_device, container, false);
        activity = getActivity();
        // init must run before deviceView, because deviceView writes into the deviceName view that
        // init looks up.
        init();
        deviceView();
        return deviceLayout;
    }

    /**
     * Shows the device's name, now or when the view is created. It must be non-null before
     * unbinding, since the confirm handler calls getId on it.
     */
    public void setBleDevice(BleDevice bleDevice) {
        this.bleDevice = bleDevice;
        if (deviceName != null) deviceView();
    }

    private void init() {

        ((zdyActionBar) deviceLayout.findViewById(R.id.actionbar)).setHomeAction(new OnBackAction());
        // Once set, this non-null field also tells setBleDevice that the view exists and can be
        // updated right away.
        deviceName = deviceLayout.findViewById(R.id.deviceName);
        deviceLayout.findViewById(R.id.unWrapBtn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.unWrapBtn:
                // The dialog cannot be dismissed by back or outside taps, so only its two buttons
                // close it.
                new AlertDialog.Builder(getActivity())
                        .setTitle("")
                        .setIcon(null)
                        .setCancelable(false)
                        .setMessage(getResources().getString(R.string.quit_prompt))
                        .setPositiveButton(R.string.confirm,
                                new DialogInterface.OnClickListener() {
                                    // Order matters: the live connection to this device, when it
                                    // is the current one, is dropped first, then the record is
                                    // deleted, then the next default device is chosen from what
                                    // remains.
                                    public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                        // The removed device counts as current when no device is
                                        // current at all, or when its id equals the current
                                        // device's id. Only then is the service told to disconnect
                                        // (when the service exists) and, if devices remain, a new
                                        // current device chosen.
                                        boolean current = MyApp.mDevice == null || MyApp.mDevice.getId() == bleDevice.getId();
                                        if(current && MyApp.mBluetoothLeService!=null)
                                            MyApp.mBluetoothLeService.disconnect();
                                        bleDeviceDAO.deleteById(activity, bleDevice.getId());
                                        List<BleDevice> list = bleDeviceDAO.queryAll(activity);
                                        // With no devices left, the default id is stored as -1 and
                                        // the current device is cleared, and only then does
                                        // ScanActivity start and the host activity finish.
                                        if(list.size()==0){
                                            SharedPreferences settings = activity.getSharedPreferences("sp", activity.MODE_PRIVATE);
                                            SharedPreferences.Editor e = settings.edit();
                                            e.putInt("DefaultDeviceid",-1);
                                            // commit writes synchronously, so the new default is
                                            // stored before the next screen starts.
                                            e.commit();
                                            MyApp.setmDevice(null);
                                            final Intent intent = new Intent();
                                            intent.setClass(activity, ScanActivity.class);
                                            startActivity(intent);
                                            getActivity().finish();
                                        }else{
                                            // Otherwise, when the current device went, the first
                                            // remaining one becomes both the current and the
                                            // stored default device. The broadcast lets listeners
                                            // pick up the change, then the drawer closes and the
                                            // first tab is selected.
                                            if (current) {
                                                // The first row from queryAll becomes current; with
                                                // rows A and B left after deleting the current
                                                // device, A is used in memory and A's id is stored
                                                // as the default.
                                                MyApp.mDevice = list.get(0);
                                                SharedPreferences settings = activity.getSharedPreferences("sp", activity.MODE_PRIVATE);
                                                SharedPreferences.Editor e = settings.edit();
                                                e.putInt("DefaultDeviceid", list.get(0).getId());
                                                e.commit();
                                            }
                                            // The broadcast is sent whether or not the current
                                            // device changed.
                                            BroadCast.Update(activity, "com.supra_elektronik.BodyMonitor.ACTION_DEVICE_NOTI");
                                            ((TabActivity)activity).getDragLayout().close();
                                            ((TabActivity)activity).setTabSelection(0);
                                        }
                                    }

                                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
                break;
        }
    }

    /**
     * Leaves the label untouched when there is no device or no name, so the layout's text or the
     * previous name stays.
     */
    private void deviceView() {
        if (bleDevice != null && bleDevice.getDeviceName() != null) {
            deviceName.setText(bleDevice.getDeviceName());
        }
    }

    /**
     * Home action with the back icon; it opens the host TabActivity's drawer, so the host must be
     * a TabActivity for the cast to work.
     */
    private class OnBackAction extends zdyActionBar.AbstractAction {

        public OnBackAction() {
            super(R.mipmap.icon_back, 0);
        }

        @Override
        public void performAction(View view) {
            ((TabActivity)activity).getDragLayout().open();
        }
    }
}
