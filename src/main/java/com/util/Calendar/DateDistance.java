package com.util.Calendar;

import java.util.Calendar;
import java.util.Date;

/**
 * The distance between two dates in whole years, months and days.
 */
public class DateDistance {

    /**
     * @return {years, months, days} from then to now; zeros when then is null or later than now
     */
    public static long[] getDistanceDate(Date now, Date then) {
        if (then == null || now == null || then.after(now)) {
            return new long[]{0, 0, 0};
        }
        Calendar a = Calendar.getInstance();
        a.setTime(then);
        Calendar b = Calendar.getInstance();
        b.setTime(now);
        int months = (b.get(Calendar.YEAR) - a.get(Calendar.YEAR)) * 12 + b.get(Calendar.MONTH) - a.get(Calendar.MONTH);
        int days = b.get(Calendar.DAY_OF_MONTH) - a.get(Calendar.DAY_OF_MONTH);
        if (days < 0) {
            months--;
            Calendar prev = (Calendar) b.clone();
            prev.add(Calendar.MONTH, -1);
            days += prev.getActualMaximum(Calendar.DAY_OF_MONTH);
        }
        return new long[]{months / 12, months % 12, days};
    }
}
