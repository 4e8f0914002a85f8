package com.drarebex.health.utils;

import android.app.Activity;

import com.drarebex.health.application.MyApp;
import com.drarebex.health.dao.DAOFactory;
import com.drarebex.health.entity.UserInfo;
import com.drarebex.health.entity.UserRecord;
import com.drarebex.health.relative.NewCountMetricalData;

import java.util.Date;

/**
 * Holds back a body-fat reading that jumps away from the user's last one: past the deviation
 * NewCountMetricalData.checkDeviation allows, the fat is taken only that far from the last fat, and
 * the values that follow from it (protein, bone, body score) are computed again.
 */
public class FatInterceptor {
    /** The reading is used as measured. */
    public static final int RESULT_AS_MEASURED = 0;
    /** The fat was brought back towards the last reading. */
    public static final int RESULT_LIMITED = 1;
    private static final float MAX_DEVIATION = 3;

    private final int result;
    private final NewCountMetricalData endMetricalData;

    private FatInterceptor(int result, NewCountMetricalData endMetricalData) {
        this.result = result;
        this.endMetricalData = endMetricalData;
    }

    public static FatInterceptor getInstance(Activity activity, UserInfo user, NewCountMetricalData data) {
        UserRecord last = MyApp.mDevice == null ? null : DAOFactory.getUserRecordDAOInstance()
                .queryNearByUserDate(activity, user.getId(), MyApp.mDevice.getDeviceType(), new Date());
        if (last == null || last.getFatPercent() <= 0 || NewCountMetricalData.checkDeviation((int) data.getFat(), last.getFatPercent() / 10f)) {
            return new FatInterceptor(RESULT_AS_MEASURED, data);
        }
        float lastFat = last.getFatPercent() / 10f;
        float fat = data.getFat() > lastFat ? lastFat + MAX_DEVIATION : lastFat - MAX_DEVIATION;
        data.setFat(fat);
        data.setProtein(NewCountMetricalData.CountProtein(String.valueOf(data.getMoisture()), String.valueOf(data.getMuscle()), String.valueOf(fat)));
        data.setBone(NewCountMetricalData.CountBone(String.valueOf(fat), user));
        data.setBodyScore(NewCountMetricalData.CountBodyScore(String.valueOf(fat), user));
        return new FatInterceptor(RESULT_LIMITED, data);
    }

    public int getResult() {
        return result;
    }

    public NewCountMetricalData getEndMetricalData() {
        return endMetricalData;
    }
}
