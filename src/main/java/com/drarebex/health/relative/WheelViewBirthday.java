/*
 * Drives a three-wheel date picker (year, month, day) inside a popup window. It is used for either
 * a birth date or a due date on a UserInfo. birView and dueView both fill the same static label
 * arrays, build the same static adapters and register one shared selection listener. That listener
 * rebuilds the day list whenever any wheel moves, so the day count matches the chosen month and
 * leap year. The confirm button reads the three positions back as numbers, builds a Calendar,
 * stores the date on the UserInfo, shows it formatted in the given TextView and dismisses the
 * popup. The adapter tints rows near the selected one so the current pick stands out.
 */
package com.drarebex.health.relative;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lee.wheel.widget.TosAdapterView;
import com.lee.wheel.widget.TosGallery;
import com.lee.wheel.widget.Utils;
import com.lee.wheel.widget.WheelView;
import com.drarebex.health.R;
import com.drarebex.health.application.MyApp;
import com.drarebex.health.entity.UserInfo;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class WheelViewBirthday {
    private static Activity activity;
    /**
     * The arrays are sized for 100 years, 12 months and the longest month of 31 days. The day
     * array is later swapped out in the adapter for shorter months.
     */
    private static String[] mData1 = new String[100];
    private static String[] mData2 = new String[12];
    private static String[] mData3 = new String[31];
    private static WheelView mWheel1 = null;
    private static WheelView mWheel2 = null;
    private static WheelView mWheel3 = null;
    private static boolean mStart = false;
    private static NumberAdapter numberAdapter1;
    private static NumberAdapter numberAdapter2;
    private static NumberAdapter numberAdapter3;
    /**
     * Both name tables follow the same order as mData2, so wheel position i always means month i +
     * 1, whichever table is on screen.
     */
    private static String[] mMonthTableEn = {"January", "February", "Mar", "April", " May", "June", "July",
            "August", "September", "October", "November", "December"};
    private static String[] mMonthTableFr = {"Janvier", "F\u00e9vrier", "Mars", "Avril", "Mai", "Juin", "Juillet",
            "Ao\u00fbt", "Septembre", "Octobre", "Novembre", "D\u00e9cembre"};

    /**
     * All three wheels share this listener. Moving the year, the month or the day rebuilds the day
     * list and refreshes the highlight on every wheel.
     */
    private static TosAdapterView.OnItemSelectedListener mListener = new TosAdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(TosAdapterView<?> parent, View view, int position, long id) {
            // currDay is clamped below for each month length so the day highlight stays inside the
            // new list. For example, day position 30 (the 31st) becomes 29 (the 30th) when the
            // month changes to April.
            int currDay = mWheel3.getSelectedItemPosition();
            String[] dd = null;
            // The month number is read from the numeric mData2 even when names are shown. This
            // works because positions match across the tables, as noted above.
            switch (Integer.valueOf(mData2[mWheel2.getSelectedItemPosition()])) {
                case 1:
                case 3:
                case 5:
                case 7:
                case 8:
                case 10:
                case 12:
                    dd = new String[31];
                    for (int i = 1; i <= 31; i++) {
                        dd[i - 1] = String.format(Locale.ENGLISH, "%02d", i);
                    }
                    break;
                case 4:
                case 6:
                case 9:
                case 11:
                    dd = new String[30];
                    for (int i = 1; i <= 30; i++) {
                        dd[i - 1] = String.format(Locale.ENGLISH, "%02d", i);
                    }
                    if (currDay > 29) currDay = 29;
                    break;
                case 2:
                    // February's length depends on the year now on wheel1, so rolling the year
                    // between leap and non-leap years switches the list between 29 and 28 days.
                    if (isLeapYear(Integer.valueOf(mData1[mWheel1.getSelectedItemPosition()]))) {
                        dd = new String[29];
                        for (int i = 1; i <= 29; i++) dd[i - 1] = String.format(Locale.ENGLISH, "%02d", i);
                        if (currDay > 28) currDay = 28;
                    } else {
                        dd = new String[28];
                        for (int i = 1; i <= 28; i++) dd[i - 1] = String.format(Locale.ENGLISH, "%02d", i);
                        if (currDay > 27) currDay = 27;
                    }
                    break;
            }
            // The new day array is installed first, and then change sets currPosition against it.
            // The highlight is therefore computed for the new length.
            numberAdapter3.setmData(dd);
            numberAdapter3.change(currDay);

            numberAdapter1.change(mWheel1.getSelectedItemPosition());
            numberAdapter2.change(mWheel2.getSelectedItemPosition());

        }

        @Override
        public void onNothingSelected(TosAdapterView<?> parent) {
        }

    };

    /**
     * Sets up the picker for a birth date. It fills the lists, preselects the stored birth date or
     * a default, and wires the confirm and cancel buttons to the given popup.
     */
    public static void birView(View v, Activity ac, PopupWindow pw, TextView con, final UserInfo info) {
        activity = ac;


        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        // monthDay is the number of days in the current month. It decides how many day labels are
        // filled before the listener first rebuilds the list.
        int monthDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);

        // Years run oldest to newest, so with current year Y, mData1[0] is Y - 99 and mData1[99]
        // is Y.
        for (int i = 0; i <= 99; i++) {
            mData1[99 - i] = String.valueOf(year - i);
        }

        mWheel1 = (WheelView) v.findViewById(R.id.wheel1);
        mWheel1.setScrollCycle(true);
        numberAdapter1 = new NumberAdapter(mData1);
        mWheel1.setAdapter(numberAdapter1);
        mWheel1.setOnItemSelectedListener(mListener);

        for (int i = 1; i <= 12; i++) {
            mData2[i - 1] = (i < 10) ? ("0" + String.valueOf(i)) : (String.valueOf(i));
        }
        mWheel2 = (WheelView) v.findViewById(R.id.wheel2);
        mWheel2.setScrollCycle(true);
        // French and English get month names. Any other language sees the zero-padded numbers from
        // mData2.
        String language = Locale.getDefault().getLanguage().toLowerCase();
        switch (language) {
            case "fr":
                numberAdapter2 = new NumberAdapter(mMonthTableFr);
                break;
            case "en":
                numberAdapter2 = new NumberAdapter(mMonthTableEn);
                break;
            default:
                numberAdapter2 = new NumberAdapter(mData2);
                break;
        }
        mWheel2.setAdapter(numberAdapter2);
        mWheel2.setOnItemSelectedListener(mListener);

        // Only the first monthDay slots are written here. Slots past the current month's length
        // keep whatever they held before.
        for (int i = 1; i <= monthDay; i++) {
            mData3[i - 1] = (i < 10) ? ("0" + String.valueOf(i)) : (String.valueOf(i));
        }
        mWheel3 = (WheelView) v.findViewById(R.id.wheel3);
        mWheel3.setScrollCycle(true);
        numberAdapter3 = new NumberAdapter(mData3);
        mWheel3.setAdapter(numberAdapter3);
        mWheel3.setOnItemSelectedListener(mListener);

        // With a stored birth date, each wheel is moved to the matching label. A birth year older
        // than the 100 listed years finds no match and leaves wheel1 where it was.
        if (info.getBirthDate() != null) {
            Date my = info.getBirthDate();
            Calendar cal = Calendar.getInstance();
            cal.clear();
            cal.setTime(my);
            year = cal.get(Calendar.YEAR);
            month = cal.get(Calendar.MONTH);
            day = cal.get(Calendar.DAY_OF_MONTH);
            for (int i = 0; i < mData1.length; i++) {

                if (year == Integer.valueOf(mData1[i])) {
                    mWheel1.setSelection(i);
                    break;
                }
            }
            for (int i = 0; i < mData2.length; i++) {
                // Calendar.MONTH is zero-based, so 1 is added to compare against the labels 01 to
                // 12.
                if (month + 1 == Integer.valueOf(mData2[i])) {
                    mWheel2.setSelection(i);
                    break;
                }
            }
            // The day is zero-padded the same way as mData3 so a string comparison can match, for
            // example 7 becomes "07".
            String p = (day < 10) ? ("0" + String.valueOf(day)) : (String.valueOf(day));
            for (int i = 0; i < mData3.length; i++) {
                if (p.equals(mData3[i])) {
                    mWheel3.setSelection(i);
                }
            }
        } else {
            // Position 79 of the year list is Y - 20, so new users start twenty years back on
            // today's month and day. The month and day - 1 are zero-based positions.
            mWheel1.setSelection(79);
            mWheel2.setSelection(month);
            mWheel3.setSelection(day - 1);

        }


        v.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int year = Integer.valueOf(mData1[mWheel1.getSelectedItemPosition()]);
                int month = Integer.valueOf(mData2[mWheel2.getSelectedItemPosition()]) - 1;
                // Formatting and parsing back gives the position plus one. For example, position 4
                // gives "05" and then 5.
                int day = Integer.valueOf(String.format(Locale.ENGLISH, "%02d", mWheel3.getSelectedItemPosition() + 1));

                int age = Calendar.getInstance().get(Calendar.YEAR) - year;
                // Users younger than 10 years get a birth year 10 years back
                if (age < 10) {
                    Calendar minAge = Calendar.getInstance();
                    minAge.add(Calendar.YEAR, -10);
                    year = minAge.get(Calendar.YEAR);
                }
                Resources resources = activity.getResources();
                Configuration config = resources.getConfiguration();
                final Calendar calendar = Calendar.getInstance();
                // Hours, minutes and seconds are set to zero. Milliseconds still come from the
                // getInstance clock.
                calendar.set(year, month, day, 0, 0, 0);
                info.setBirthDate(calendar.getTime());
                con.setText(MyApp.defaultDF.format(calendar.getTime()));
                pw.dismiss();
            }
        });

        v.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw.dismiss();
            }
        });
    }

    /**
     * Sets up the same picker for a due date. It preselects today (year position 99, the current
     * month and day) and does not read any stored value from info.
     */
    public static void dueView(View v, Activity ac, PopupWindow pw, TextView con, final UserInfo info) {
        activity = ac;



        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        int monthDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);

        for (int i = 0; i <= 99; i++) {
            mData1[99 - i] = String.valueOf(year - i);
        }

        mWheel1 = (WheelView) v.findViewById(R.id.wheel1);
        mWheel1.setScrollCycle(true);
        numberAdapter1 = new NumberAdapter(mData1);
        mWheel1.setAdapter(numberAdapter1);
        mWheel1.setOnItemSelectedListener(mListener);

        for (int i = 1; i <= 12; i++) {
            mData2[i - 1] = (i < 10) ? ("0" + String.valueOf(i)) : (String.valueOf(i));
        }
        mWheel2 = (WheelView) v.findViewById(R.id.wheel2);
        mWheel2.setScrollCycle(true);
        String language = Locale.getDefault().getLanguage().toLowerCase();
        switch (language) {
            case "fr":
                numberAdapter2 = new NumberAdapter(mMonthTableFr);
                break;
            case "en":
                numberAdapter2 = new NumberAdapter(mMonthTableEn);
                break;
            default:
                numberAdapter2 = new NumberAdapter(mData2);
                break;
        }
        mWheel2.setAdapter(numberAdapter2);
        mWheel2.setOnItemSelectedListener(mListener);

        for (int i = 1; i <= monthDay; i++) {
            mData3[i - 1] = (i < 10) ? ("0" + String.valueOf(i)) : (String.valueOf(i));
        }
        mWheel3 = (WheelView) v.findViewById(R.id.wheel3);
        mWheel3.setScrollCycle(true);
        numberAdapter3 = new NumberAdapter(mData3);
        mWheel3.setAdapter(numberAdapter3);
        mWheel3.setOnItemSelectedListener(mListener);

        mWheel1.setSelection(99);
        mWheel2.setSelection(month);
        mWheel3.setSelection(day - 1);


        v.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int year = Integer.valueOf(mData1[mWheel1.getSelectedItemPosition()]);
                int month = Integer.valueOf(mData2[mWheel2.getSelectedItemPosition()]) - 1;
                int day = Integer.valueOf(String.format(Locale.ENGLISH, "%02d", mWheel3.getSelectedItemPosition() + 1));

                Resources resources = activity.getResources();
                Configuration config = resources.getConfiguration();
                final Calendar calendar = Calendar.getInstance();
                // Only the date fields are set, so the stored due date keeps the current time of
                // day from getInstance.
                calendar.set(year, month, day);
                info.setDueDate(calendar.getTime());
                con.setText(MyApp.defaultDF.format(calendar.getTime()));
                pw.dismiss();
            }
        });

        v.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw.dismiss();
            }
        });
    }

    /**
     * Adapter shared by the three wheels. It holds its own label array, which setmData can
     * replace, and a currPosition used to tint nearby rows.
     */
    private static class NumberAdapter extends BaseAdapter {

        /**
         * currPosition is the row treated as selected for coloring. change sets it and redraws the
         * rows.
         */
        int currPosition = 0;
        int mHeight = 35;
        String[] mData;

        public NumberAdapter(String[] _data) {
            mData = _data;
            mHeight = (int) Utils.pixelToDp(activity, mHeight);
        }

        @Override
        public int getCount() {
            return mData != null ? mData.length : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public void change(int position) {
            this.currPosition = position;
            notifyDataSetChanged();
        }

        public void setmData(String[] dd) {
            this.mData = dd;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View contentView, ViewGroup parent) {
            // A recycled view may still carry a highlight color from its previous row, so it is
            // reset to black before this row's tint is chosen.
            TextView textView = null;
            if (contentView == null) {
                contentView = new TextView(activity);
                contentView.setLayoutParams(new TosGallery.LayoutParams(TosGallery.LayoutParams.MATCH_PARENT, mHeight));
                textView = (TextView) contentView;
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                textView.setTextColor(Color.BLACK);
                textView.setGravity(Gravity.CENTER);
            }
            String text = String.valueOf(mData[position]);
            if (textView == null) {
                textView = (TextView) contentView;
                textView.setTextColor(Color.BLACK);
            }

            // These two blocks handle wrap-around on the cyclic wheels. With 12 labels and
            // currPosition 0, rows 10 and 11 get sele_col3 and sele_col2. With currPosition 11,
            // rows 0 and 1 get sele_col2 and sele_col3.
            if (currPosition <= mData.length - 2) {
                if (position == currPosition + mData.length - 2) {
                    textView.setTextColor(activity.getResources().getColor(R.color.sele_col3));
                }
                if (position == currPosition + mData.length - 1) {
                    textView.setTextColor(activity.getResources().getColor(R.color.sele_col2));
                }
            }
            if (currPosition >= mData.length - 2) {
                if (position == currPosition - mData.length + 1)
                    textView.setTextColor(activity.getResources().getColor(R.color.sele_col2));
                if (position == currPosition - mData.length + 2)
                    textView.setTextColor(activity.getResources().getColor(R.color.sele_col3));
            }
            // Rows up to two away from currPosition are tinted by distance: sele_col1 at zero,
            // sele_col2 at one and sele_col3 at two. Because these checks run last, they override
            // any wrap-around color set above for the same row.
            if (position == currPosition + 2) {
                textView.setTextColor(activity.getResources().getColor(R.color.sele_col3));
            }
            if (position == currPosition + 1) {
                textView.setTextColor(activity.getResources().getColor(R.color.sele_col2));
            }
            if (position == currPosition) {
                textView.setTextColor(activity.getResources().getColor(R.color.sele_col1));
            }
            if (position == currPosition - 1) {
                textView.setTextColor(activity.getResources().getColor(R.color.sele_col2));
            }
            if (position == currPosition - 2) {
                textView.setTextColor(activity.getResources().getColor(R.color.sele_col3));
            }
            textView.setText(text);
            return contentView;
        }
    }


    private static boolean isLeapYear(int year) {
        // Gregorian rule: years divisible by 4 are leap years, except those divisible by 100,
        // unless they are also divisible by 400.
        return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
    }


    private static class ScrollRunnable implements Runnable {
        WheelView mWheelView;

        public ScrollRunnable(WheelView wheelView) {
            mWheelView = wheelView;
        }

        @Override
        public void run() {
            int count = mWheelView.getCount();
            int position = mWheelView.getSelectedItemPosition();

            // The wheel steps forward one row, wrapping from the last row back to 0. A count of
            // zero would throw ArithmeticException on the modulo.
            int delta = (position + 1) % count;

            mWheelView.setSelection(delta);

            // The runnable reposts itself immediately while mStart is true, so the year wheel
            // keeps advancing until the flag is cleared.
            if (mStart) {
                mWheelView.postDelayed(this, 0);
            }
        }
    }


    private static void startScrolling() {
        // The first step is posted on wheel1's UI thread. Each later step is queued by
        // ScrollRunnable itself.
        mWheel1.post(new ScrollRunnable(mWheel1));
    }

}
