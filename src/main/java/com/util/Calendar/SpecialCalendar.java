package com.util.Calendar;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

/**
 * How far back a date lies, in calendar days or months.
 */
public class SpecialCalendar {

    /**
     * @return 0 for today, 1 for yesterday...
     */
    public static int getBetweenDaysForNow(Date date) throws ParseException {
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        Calendar now = Calendar.getInstance();
        int days = 0;
        while (then.get(Calendar.YEAR) < now.get(Calendar.YEAR)) {
            days += then.getActualMaximum(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR) + 1;
            then.set(Calendar.DAY_OF_YEAR, 1);
            then.add(Calendar.YEAR, 1);
        }
        return days + now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * @return 0 for this month, 1 for last month...
     */
    public static int getBetweenMonthsForNow(Date date) throws ParseException {
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        Calendar now = Calendar.getInstance();
        return (now.get(Calendar.YEAR) - then.get(Calendar.YEAR)) * 12 + now.get(Calendar.MONTH) - then.get(Calendar.MONTH);
    }
}
