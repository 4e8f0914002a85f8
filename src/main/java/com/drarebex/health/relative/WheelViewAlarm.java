/*
 * Shows a fixed list of fifteen bell names, taken from string resources, on a non-cyclic wheel.
 * viewMusic stores the activity, the label array and the wheel in static fields. It then attaches
 * a NumberAdapter, which draws each label as a centered black TextView. The adapter, the listener,
 * the image getter and the scroll runnable all read those static fields, so viewMusic must run
 * before any of them is used. Each call to viewMusic replaces that shared state for the whole
 * class.
 */
package com.drarebex.health.relative;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lee.wheel.widget.TosAdapterView;
import com.lee.wheel.widget.TosGallery;
import com.lee.wheel.widget.Utils;
import com.lee.wheel.widget.WheelView;
import com.drarebex.health.R;

public class WheelViewAlarm {
    private static Activity activity;
    private static String[] mData;
    private static WheelView mWheel1;
    private static boolean mStart;
    private static NumberAdapter numberAdapter;

    /**
     * Calls change with the selected position. change ignores the position and only calls
     * notifyDataSetChanged, so the effect is that the visible rows are redrawn.
     */
    private static TosAdapterView.OnItemSelectedListener mListener = new TosAdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(TosAdapterView<?> parent, View view, int position, long id) {
            numberAdapter.change(mWheel1.getSelectedItemPosition());
        }

        @Override
        public void onNothingSelected(TosAdapterView<?> parent) {
        }
    };

    public static void viewMusic(Activity ac, WheelView mw) {
        activity = ac;
        // The array size is fixed at 15, and index i holds resource bell_(i+1). getCount returns
        // this length, so it sets how many rows the wheel has.
        mData = new String[15];
        mData[0] = activity.getString(R.string.bell_1);
        mData[1] = activity.getString(R.string.bell_2);
        mData[2] = activity.getString(R.string.bell_3);
        mData[3] = activity.getString(R.string.bell_4);
        mData[4] = activity.getString(R.string.bell_5);
        mData[5] = activity.getString(R.string.bell_6);
        mData[6] = activity.getString(R.string.bell_7);
        mData[7] = activity.getString(R.string.bell_8);
        mData[8] = activity.getString(R.string.bell_9);
        mData[9] = activity.getString(R.string.bell_10);
        mData[10] = activity.getString(R.string.bell_11);
        mData[11] = activity.getString(R.string.bell_12);
        mData[12] = activity.getString(R.string.bell_13);
        mData[13] = activity.getString(R.string.bell_14);
        mData[14] = activity.getString(R.string.bell_15);
        mWheel1 = mw;
        // With cycling off, scrolling stops at the first and last bell instead of wrapping around.
        mWheel1.setScrollCycle(false);

        // The adapter is built only after activity is assigned, because its constructor passes
        // activity to Utils.pixelToDp.
        numberAdapter = new NumberAdapter();
        mWheel1.setAdapter(numberAdapter);

    }

    private static class NumberAdapter extends BaseAdapter {
        /**
         * The base row height of 50 is passed through Utils.pixelToDp in the constructor. Every
         * row created by getView then uses the converted value.
         */
        int mHeight = 50;

        public NumberAdapter() {
            mHeight = (int) Utils.pixelToDp(activity, mHeight);
        }

        @Override
        public int getCount() {
            return mData != null ? mData.length : 0;
        }

        @Override
        public Object getItem(int position) {
            // Items have no object or id. Code that needs a label indexes mData by the wheel's
            // selected position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public void change(int position) {
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only newly created views get their size, text size, color and gravity. A recycled
            // convertView already carries that styling, so only its text is replaced.
            TextView textView = null;
            if (convertView == null) {
                convertView = new TextView(activity);
                convertView.setLayoutParams(new TosGallery.LayoutParams(TosGallery.LayoutParams.MATCH_PARENT, mHeight));
                textView = (TextView) convertView;
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
                textView.setTextColor(Color.BLACK);
                textView.setGravity(Gravity.CENTER);
            }
            // position indexes mData directly, so it must be below getCount.
            String text = String.valueOf(mData[position]);

            if (textView == null) {
                textView = (TextView) convertView;
            }


            textView.setText(text);
            return convertView;
        }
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

            // The selection advances by one and wraps at the end. For example, with 15 rows,
            // position 14 gives (14 + 1) % 15 = 0. A count of zero would throw ArithmeticException
            // on the modulo.
            int delta = (position + 1) % count;

            mWheelView.setSelection(delta);

            // The runnable reposts itself with no delay while mStart is true, so it advances one
            // row per pass of the message loop until the flag is cleared.
            if (mStart) {
                mWheelView.postDelayed(this, 0);
            }
        }
    }

    static final Html.ImageGetter imageGetter = new Html.ImageGetter() {
        public Drawable getDrawable(String source) {
            // The source string must be a decimal resource id, or parseInt throws
            // NumberFormatException. The drawable is then given fixed bounds of 120 by 60 pixels.
            int id = Integer.parseInt(source);
            Drawable d = activity.getResources().getDrawable(id);
            d.setBounds(0, 0, 120, 60);
            return d;
        }
    };


    private static void startScrolling() {
        // post queues the first step on the wheel's UI thread. ScrollRunnable then keeps itself
        // going.
        mWheel1.post(new ScrollRunnable(mWheel1));
    }
}
