/*
 * Builds a popup list of the bound scales, each shown by its name. The constructor fills the list
 * from the DAO, and notiChange fills it again later. show drops the popup below the home screen's
 * deviceName view. A tap runs select, which closes the popup and, if a different scale was tapped,
 * stores it in MyApp.mDevice and as DefaultDeviceid in the "sp" preferences. select then drops or
 * looks for the link through MyApp.mBluetoothLeService and broadcasts the change.
 */
package com.drarebex.health.relative;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.drarebex.health.R;
import com.drarebex.health.application.MyApp;
import com.drarebex.health.dao.DAOFactory;
import com.drarebex.health.entity.BleDevice;
import com.drarebex.health.service.BroadCast;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of bound scales under the home screen's device name; the one picked becomes the current
 * and default scale, the link moves to it and the screens are told (ACTION_DEVICE_NOTI).
 */
public class PopupWindow_SelectDevice {
    private final View tabHomeLayout;
    private final Context context;
    /**
     * This list runs in parallel with the adapter's names. notiChange adds both in the same order,
     * so a clicked row's position indexes the matching device here.
     */
    private final List<BleDevice> devices = new ArrayList<>();
    private final ArrayAdapter<String> adapter;
    private final PopupWindow popupWindow;

    public PopupWindow_SelectDevice(View tabHomeLayout) {
        this.tabHomeLayout = tabHomeLayout;
        this.context = tabHomeLayout.getContext();
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView list = new ListView(context);
        list.setBackgroundColor(Color.WHITE);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                select(devices.get(position));
            }
        });
        // The popup is focusable and has a transparent background drawable (next line). Together
        // these let a touch outside the popup, or the back key, dismiss it.
        popupWindow = new PopupWindow(list, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        // Fills the list once at construction, so the popup is never empty while scales are bound.
        notiChange();
    }

    /**
     * Reads the bound scales again.
     */
    public void notiChange() {
        // Both lists are cleared and refilled together. Call this after a scale is bound or
        // removed, otherwise a tap would pick the device from the old list.
        devices.clear();
        devices.addAll(DAOFactory.getBleDeviceDAOInstance().queryAll(context));
        adapter.clear();
        for (BleDevice device : devices) {
            adapter.add(device.getDeviceName());
        }
    }

    public void show() {
        popupWindow.showAsDropDown(tabHomeLayout.findViewById(R.id.deviceName));
    }

    private void select(BleDevice device) {
        popupWindow.dismiss();
        // Tapping the scale that is already current only closes the popup. Scales are compared by
        // id, so a scale still at -1 matches only another -1.
        if (MyApp.mDevice != null && MyApp.mDevice.getId() == device.getId()) {
            return;
        }
        MyApp.mDevice = device;
        // commit writes synchronously, so the new default is stored before the link changes and
        // the screens are notified.
        context.getSharedPreferences("sp", Context.MODE_PRIVATE).edit().putInt("DefaultDeviceid", device.getId()).commit();
        // With no service bound, the new scale is still saved and announced, but no connection is
        // touched.
        if (MyApp.mBluetoothLeService != null) {
            // Losing the old scale makes the main screen look for the new one.
            if (MyApp.mBluetoothLeService.isConnect()) {
                MyApp.mBluetoothLeService.disconnect();
            } else {
                // While nothing is connected, scanLeDevice(true) looks for MyApp.mDevice, which
                // now holds the new scale.
                MyApp.mBluetoothLeService.scanLeDevice(true);
            }
        }
        BroadCast.Update(context, "com.supra_elektronik.BodyMonitor.ACTION_DEVICE_NOTI");
    }
}
