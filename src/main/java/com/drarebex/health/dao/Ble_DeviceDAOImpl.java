/*
 * Stores paired scales in "ble_device", one row per device. insert writes the generated row id
 * back into the object. Reads go through query, which rebuilds each BleDevice column by column.
 * Every method opens its own DBHelper and closes it before returning.
 */
package com.drarebex.health.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.drarebex.health.dbconnect.DBHelper;
import com.drarebex.health.entity.BleDevice;

import java.util.ArrayList;
import java.util.List;

public class Ble_DeviceDAOImpl implements Ble_DeviceDAO {

    @Override
    public List<BleDevice> queryAll(Context context) {
        return query(context, null, null);
    }

    @Override
    public BleDevice queryById(Context context, int id) {
        List<BleDevice> list = query(context, "id=?", new String[]{String.valueOf(id)});
        // null when no row has that id.
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public void insert(Context context, BleDevice device) {
        ContentValues v = new ContentValues();
        v.put("device_name", device.getDeviceName());
        v.put("device_address", device.getDeviceAddress());
        v.put("device_type", device.getDeviceType());
        v.put("manu_data", device.getManuData());
        // SQLite has no boolean type, so dc is stored as 1 or 0.
        v.put("dc", device.isDC() ? 1 : 0);
        DBHelper helper = new DBHelper(context);
        // SQLiteDatabase.insert returns the new row id, or -1 on failure; either way it becomes
        // the device's id.
        device.setId((int) helper.getWritableDatabase().insert("ble_device", null, v));
        helper.close();
    }

    @Override
    public void deleteById(Context context, int id) {
        DBHelper helper = new DBHelper(context);
        // Deleting an id that does not exist changes nothing.
        helper.getWritableDatabase().delete("ble_device", "id=?", new String[]{String.valueOf(id)});
        helper.close();
    }

    private List<BleDevice> query(Context context, String selection, String[] args) {
        List<BleDevice> list = new ArrayList<BleDevice>();
        DBHelper helper = new DBHelper(context);
        // Rows come back in id order. A null selection returns every device.
        Cursor c = helper.getWritableDatabase().query("ble_device", null, selection, args, null, null, "id");
        while (c.moveToNext()) {
            BleDevice d = new BleDevice();
            d.setId(c.getInt(c.getColumnIndexOrThrow("id")));
            d.setDeviceName(c.getString(c.getColumnIndexOrThrow("device_name")));
            d.setDeviceAddress(c.getString(c.getColumnIndexOrThrow("device_address")));
            d.setDeviceType(c.getInt(c.getColumnIndexOrThrow("device_type")));
            d.setManuData(c.getString(c.getColumnIndexOrThrow("manu_data")));
            // Only a stored 1 reads as true; any other value reads as false.
            d.setDc(c.getInt(c.getColumnIndexOrThrow("dc")) == 1);
            list.add(d);
        }
        c.close();
        helper.close();
        return list;
    }
}
