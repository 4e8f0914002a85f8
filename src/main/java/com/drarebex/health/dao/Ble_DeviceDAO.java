package com.drarebex.health.dao;

import android.content.Context;

import com.drarebex.health.entity.BleDevice;

import java.util.List;

public interface Ble_DeviceDAO {
    List<BleDevice> queryAll(Context context);

    BleDevice queryById(Context context, int id);

    /**
     * Saves the device and gives it its new id.
     */
    void insert(Context context, BleDevice device);

    void deleteById(Context context, int id);
}
