package com.drarebex.health.dao;

import android.content.Context;

import com.drarebex.health.entity.Alarm;

import java.util.List;

public interface AlarmDAO {
    List<Alarm> queryAll(Context context);

    /**
     * @return the alarm of that type, or null
     */
    Alarm queryByAlarmType(Context context, int alarmType);

    /**
     * Saves the alarm in place of the one of the same type.
     */
    void replace(Context context, Alarm alarm);
}
