/*
 * Fills one shared wheel picker with a list of labels for sex, height, user id, weight, unit
 * system or ringtone, and preselects a row from the user's stored values. For the popup pickers,
 * confirm writes the chosen position back into the UserInfo and the input TextView and then
 * dismisses the popup; cancel only dismisses it. Every view method writes to the same static
 * fields: mData for the labels, mWheel1 for the wheel and activity for the context. NumberAdapter
 * reads these when it is built and each time it draws a row, so activity and mData must be set
 * before the adapter is created. mListener passes each new selection to the adapter's change,
 * which redraws the rows with colors graded by their distance from the selected row.
 */
package com.drarebex.health.relative;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lee.wheel.widget.TosAdapterView;
import com.lee.wheel.widget.TosGallery;
import com.lee.wheel.widget.Utils;
import com.lee.wheel.widget.WheelView;
import com.drarebex.health.R;
import com.drarebex.health.application.MyApp;
import com.drarebex.health.dao.DAOFactory;
import com.drarebex.health.entity.CountHeight;
import com.drarebex.health.entity.CountWeight;
import com.drarebex.health.entity.UserInfo;
import com.util.dip2px.DensityUtil;

import java.util.Arrays;
import java.util.List;

public class WheelViewSelect {
    /**
     * Reads source as a drawable resource id, so a non-numeric source makes Integer.parseInt throw
     * NumberFormatException. It sizes the drawable from BoundRight and BoundBottom and reads the
     * static activity, which must already be assigned.
     */
    static final Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            int id = Integer.parseInt(source);
            Drawable d = activity.getResources().getDrawable(id);
            d.setBounds(0, 0, BoundRight, BoundBottom);
            return d;
        }
    };
    /**
     * Holds the wheel bound by the last view method. The confirm listeners read its selection when
     * clicked, so they see whichever wheel was bound most recently.
     */
    private static WheelView mWheel1 = null;
    ;
    /**
     * A label's index equals its wheel position. Confirm handlers turn a position back into a
     * value by a fixed offset, such as +40 for height or +1 for weight.
     */
    private static String[] mData;
    /**
     * Pixel bounds used by imageGetter. viewSex sets both to 70 and no shown method resets them,
     * so they stay 70 after viewSex runs.
     */
    private static int BoundRight = 120;
    private static int BoundBottom = 60;
    private static NumberAdapter numberAdapter;
    /**
     * ScrollRunnable reposts itself only while this is true.
     */
    private static boolean mStart = false;
    private static Activity activity;
    /**
     * Keeps the adapter's highlight on the selected row as the wheel scrolls. It reads the
     * position from mWheel1 rather than from the position argument.
     */
    private static TosAdapterView.OnItemSelectedListener mListener = new TosAdapterView.OnItemSelectedListener() {

        public void onItemSelected(TosAdapterView<?> parent, View view,
                                   int position, long id) {
            numberAdapter.change(mWheel1.getSelectedItemPosition());
        }

        public void onNothingSelected(TosAdapterView<?> parent) {
        }
    };

    /**
     * Row 0 is female and row 1 is male. UserInfo stores sex as position + 1, so 1 means female, 2
     * means male, and 0 or less means unset.
     */
    public static void viewSex(final View view,final Activity activity, final PopupWindow pop,
                                   final TextView inputText, final UserInfo user) {
        BoundRight = 70;
        BoundBottom = 70;
        mData = new String[2];
        mData[0] = activity.getString(R.string.female);
        mData[1] = activity.getString(R.string.male);
        WheelViewSelect.activity = activity;

        mWheel1 = (WheelView) view.findViewById(R.id.wheel1);

        // Two rows do not wrap, so cycling is turned off here, unlike the other pickers.
        mWheel1.setScrollCycle(false);
        numberAdapter = new NumberAdapter();
        mWheel1.setAdapter(numberAdapter);
        mWheel1.setOnItemSelectedListener(mListener);

        // A stored sex of 2 selects row 1 (male). Any value of 0 or less falls back to row 0.
        if (user.getSex() > 0) {
            mWheel1.setSelection(user.getSex() - 1);
        } else {
            mWheel1.setSelection(0);
        }

        view.findViewById(R.id.btn_confirm).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Row 0 is saved as 1 and row 1 as 2, matching the decoding in the
                        // preselection above.
                        user.setSex(mWheel1.getSelectedItemPosition() + 1);
                        inputText.setText(mData[mWheel1
                                .getSelectedItemPosition()]);
                        pop.dismiss();
                    }
                });
        view.findViewById(R.id.btn_cancel).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        pop.dismiss();
                    }
                });
    }

    /**
     * Builds 211 labels from 40cm to 250cm, so the row for a height in cm is height - 40.
     */
    public static void viewHeight(final View view,final Activity activity, final PopupWindow pop,
                                  final TextView inputText, final UserInfo user) {

        mData = new String[210 + 1];
        WheelViewSelect.activity = activity;
        for (int index = 0; index <= 210; index++) {
            // Addition runs before concatenation, so index 5 gives 45 and then "45cm".
            mData[index] = 40 + index + "cm";
        }
        mWheel1 = (WheelView) view.findViewById(R.id.wheel1);
        mWheel1.setScrollCycle(true);
        numberAdapter = new NumberAdapter();
        mWheel1.setAdapter(numberAdapter);
        mWheel1.setOnItemSelectedListener(mListener);

        CountHeight countHeight = user.getCountHeight();

        // A stored 175cm selects row 135. Heights below 40 fall back to row 120, which is 160cm.
        if (countHeight.getCmHeight() >= 40) {
            mWheel1.setSelection(countHeight.getCmHeight() - 40);
        } else {
            mWheel1.setSelection(120);
        }

        view.findViewById(R.id.btn_confirm).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Reverses the label offset: row 135 gives 175cm.
                        int height = mWheel1.getSelectedItemPosition() + 40;
                        user.getCountHeight().setCmHeight(height, 1);
                        inputText.setText(mData[mWheel1
                                .getSelectedItemPosition()]);
                        pop.dismiss();
                    }
                });
        view.findViewById(R.id.btn_cancel).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        pop.dismiss();
                    }
                });
    }

    /**
     * Offers only the ids that no stored user holds. The list is empty when all 12 are taken.
     */
    public static void viewUid(final View view,final Activity activity, final PopupWindow pop,
                               final TextView inputText, final UserInfo user) {

        mData = WheelViewSelect.unusedUids(activity);
        WheelViewSelect.activity = activity;

        mWheel1 = (WheelView) view.findViewById(R.id.wheel1);
        mWheel1.setScrollCycle(true);
        numberAdapter = new NumberAdapter();
        mWheel1.setAdapter(numberAdapter);
        mWheel1.setOnItemSelectedListener(mListener);
        mWheel1.setSelection(0);
        // unusedUids lists only ids that no saved user holds. A match is found only if this id is
        // still free; otherwise the first free id stays selected.
        if (!TextUtils.isEmpty(user.getU_id())) {
            for (int i = 0; i < mData.length; i++) {
                if (mData[i].equals(user.getU_id())){
                    mWheel1.setSelection(i);
                }
            }
        }
        view.findViewById(R.id.btn_confirm).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // getCount is 0 when every id is taken. This guard then skips indexing
                        // mData, the popup just closes, and the user's id stays as it was.
                        if (mWheel1.getCount() > 0) {
                            user.setU_id(mData[mWheel1
                                    .getSelectedItemPosition()]);
                            inputText.setText(mData[mWheel1
                                    .getSelectedItemPosition()]);
                        }

                        pop.dismiss();
                    }
                });
        view.findViewById(R.id.btn_cancel).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        pop.dismiss();
                    }
                });
    }

    // Returns the ids "1".."12" that no stored user has taken yet.
    private static String[] unusedUids(Context content){
        String[] allUidNums = new String[]{"1", "2", "3", "4",
                "5", "6", "7", "8", "9", "10", "11", "12"};

        // Loads every stored user to find which ids are taken.
        List<UserInfo> uses = DAOFactory.getUserInfoDAOInstance().queryAll(
                content);

        String[] myUidNums = new String[uses.size()];
        for (int i = 0; i < uses.size(); i++) {
            // Appending "" turns each id into a String for the equals checks below. A null id
            // becomes "null", which matches no pool entry.
            myUidNums[i] = ((UserInfo) uses.get(i)).getU_id() + "";
        }

        // Sized for all 12 ids, then trimmed to the free ones found before returning.
        String[] resultUidNums = new String[allUidNums.length];

        boolean ishave;
        int index = 0;
        // For each pool id, scans the stored ids and stops at the first match. With stored ids "2"
        // and "5", the result is "1", "3", "4", "6" through "12", which is 10 entries.
        for (int i = 0; i < allUidNums.length; i++) {

            ishave = true;
            String allstr = allUidNums[i];
            for (int j = 0; j < myUidNums.length; j++) {
                if (allstr.equals(myUidNums[j])) {
                    ishave = false;
                    break;
                }

            }
            if (ishave) {
                resultUidNums[index++] = allstr;
            }
        }
        // Trims the unused null slots, so the array length equals the number of free ids.
        return Arrays.copyOf(resultUidNums, index);
    }

    /**
     * The labels and the saved field depend on MyApp.selectWeightUnit. In both units the row is
     * weight - 1.
     */
    public static void viewWeight(final View view,final Activity activity, final PopupWindow pop,
                                  final TextView inputText, final UserInfo user) {

        WheelViewSelect.activity = activity;

        // selectWeightUnit: 0 = kg, 1 = lb
        switch (MyApp.selectWeightUnit) {
            case 0:
                // Makes 200 labels from "1kg" to "200kg"; the lb case makes 500 from "1lb" to
                // "500lb". If the unit is neither 0 nor 1, mData keeps the labels of the previous
                // picker.
                mData = new String[200];
                for (int index = 0; index < mData.length; index++) {
                    mData[index] = index + 1 + "kg";
                }
                break;
            case 1:
                mData = new String[500];
                for (int index = 0; index < mData.length; index++) {
                    mData[index] = index + 1 + "lb";
                }
                break;
        }

        mWheel1 = (WheelView) view.findViewById(R.id.wheel1);
        mWheel1.setScrollCycle(true);
        numberAdapter = new NumberAdapter();
        mWheel1.setAdapter(numberAdapter);
        mWheel1.setOnItemSelectedListener(mListener);

        // Default rows are 49 (50kg) or 109 (110lb). The stored target below replaces them when it
        // exists.
        switch (MyApp.selectWeightUnit) {
            case 0:
                mWheel1.setSelection(49);
                break;
            case 1:
                mWheel1.setSelection(109);
                break;
        }

        CountWeight countWeight = user.getTargetWeight();
        // Only the kg value decides whether a target exists, even in lb mode. The (int) cast drops
        // any fraction, so a value of 154.6 gives row 153, which is "154lb".
        if (countWeight.getKgWeight() > 0) {

            switch (MyApp.selectWeightUnit) {
                case 0:
                    mWheel1.setSelection((int) (countWeight.getKgWeight() - 1));
                    break;
                case 1:
                    mWheel1.setSelection((int) (countWeight.getLbWeight() - 1));
                    break;
            }

        }

        view.findViewById(R.id.btn_confirm).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Row 69 saves 70, in kg or lb depending on the current unit.
                        int wegiht = mWheel1.getSelectedItemPosition() + 1;

                        switch (MyApp.selectWeightUnit) {
                            case 0:
                                user.getTargetWeight().setKgWeight(wegiht, true);
                                break;
                            case 1:
                                user.getTargetWeight().setLbWeight(wegiht, true);
                                break;
                        }

                        inputText.setText(mData[mWheel1
                                .getSelectedItemPosition()]);
                        pop.dismiss();
                    }
                });
        view.findViewById(R.id.btn_cancel).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        pop.dismiss();
                    }
                });
    }

    /**
     * Row 0 is metric and row 1 is imperial. The picker always opens on row 0, not on the user's
     * current unit type.
     */
    public static void viewUnit(final View view,final Activity activity, final PopupWindow pop,
                                final TextView inputText, final UserInfo user) {

        mData = new String[2];
        mData[0] = activity.getString(R.string.metric);
        mData[1] = activity.getString(R.string.imperial);

        WheelViewSelect.activity = activity;
        mWheel1 = (WheelView) view.findViewById(R.id.wheel1);
        mWheel1.setScrollCycle(true);
        numberAdapter = new NumberAdapter();
        mWheel1.setAdapter(numberAdapter);
        mWheel1.setOnItemSelectedListener(mListener);
        mWheel1.setSelection(0);

        view.findViewById(R.id.btn_confirm).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Looks up the activity's tarWeight and height views at click time, so the
                        // activity's current layout must contain both ids.
                        TextView tarWeigth = (TextView) WheelViewSelect.activity
                                .findViewById(R.id.tarWeight);
                        TextView TextView = (TextView) WheelViewSelect.activity
                                .findViewById(R.id.height);
                        // Stores the row index directly as the unit type, and the switch below
                        // reads it back.
                        user.setUnitType(mWheel1.getSelectedItemPosition());
                        inputText.setText(mData[mWheel1
                                .getSelectedItemPosition()]);

                        // unit type: 0 = metric, 1 = imperial
                        switch (user.getUnitType()) {
                            case 0:
                                TextView.setText(user.getCountHeight().getCmHeight() + " cm ");
                                tarWeigth.setText(user.getTargetWeight().getKgWeight() + "kg");
                                break;
                            case 1:
                                // Shows feet, then inches divided by 10.0. For example, 5 ft and
                                // an inch value of 75 display as 5' 7.5".
                                TextView.setText(user.getCountHeight().getFtHeight()+"' "+user.getCountHeight().getInHeight()/10.0+"\"");
                                tarWeigth.setText(user.getTargetWeight().getLbWeight() + "lb");
                                break;
                        }
                        pop.dismiss();
                    }
                });

        view.findViewById(R.id.btn_cancel).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        pop.dismiss();
                    }
                });
    }

    /**
     * Only fills 15 ringtone labels and attaches a new adapter to the wheel the caller passes in.
     * No selection listener or buttons are set, so the adapter's currPosition stays 0 unless
     * change is called elsewhere.
     */
    public static void viewMusic(Activity activity, WheelView wheelView) {

        WheelViewSelect.activity = activity;

        mData = new String[15];
        mData[0] = WheelViewSelect.activity.getString(R.string.bell_1);
        mData[1] = WheelViewSelect.activity.getString(R.string.bell_2);
        mData[2] = WheelViewSelect.activity.getString(R.string.bell_3);
        mData[3] = WheelViewSelect.activity.getString(R.string.bell_4);
        mData[4] = WheelViewSelect.activity.getString(R.string.bell_5);
        mData[5] = WheelViewSelect.activity.getString(R.string.bell_6);
        mData[6] = WheelViewSelect.activity.getString(R.string.bell_7);
        mData[7] = WheelViewSelect.activity.getString(R.string.bell_8);
        mData[8] = WheelViewSelect.activity.getString(R.string.bell_9);
        mData[9] = WheelViewSelect.activity.getString(R.string.bell_10);
        mData[10] = WheelViewSelect.activity.getString(R.string.bell_11);
        mData[11] = WheelViewSelect.activity.getString(R.string.bell_12);
        mData[12] = WheelViewSelect.activity.getString(R.string.bell_13);
        mData[13] = WheelViewSelect.activity.getString(R.string.bell_14);
        mData[14] = WheelViewSelect.activity.getString(R.string.bell_15);

        mWheel1 = wheelView;
        numberAdapter = new NumberAdapter();
        mWheel1.setAdapter(numberAdapter);
    }

    /**
     * Posts to the wheel's message queue, so the first step runs on the UI thread after the
     * current work.
     */
    private static void startScrolling() {
        mWheel1.post(new WheelViewSelect.ScrollRunnable(mWheel1));
    }

    private static class ScrollRunnable implements Runnable {
        WheelView mWheelView;

        public ScrollRunnable(WheelView wheelView) {
            mWheelView = wheelView;
        }

        public void run() {
            int selectedItemPosition = mWheelView.getSelectedItemPosition();
            int count = mWheelView.getCount();
            // Steps one row forward and wraps with modulo: with 15 rows, row 14 goes to row 0. A
            // count of 0 makes the int modulo throw ArithmeticException.
            int position = (selectedItemPosition + 1) % count;
            Log.i("index", "position=" + position + ",count=" + count);
            mWheelView.setSelection(position);

            if (mStart) {
                // Reposting with zero delay steps once per pass of the message queue until mStart
                // becomes false.
                mWheelView.postDelayed(this, 0);
            }
        }
    }

    /**
     * Builds rows in code, counts them from the static mData, and colors each row by its distance
     * from currPosition, the last position passed to change.
     */
    private static class NumberAdapter extends BaseAdapter {
        int mHeight = 50;
        int currPosition = 0;

        public NumberAdapter() {
            // Converts the 50 height through Utils.pixelToDp using the static activity, so
            // activity must be set before construction.
            mHeight = (int) Utils.pixelToDp(activity, mHeight);
        }

        /**
         * Returns 0 while mData is null, so the wheel shows no rows until a view method fills
         * mData.
         */
        public int getCount() {
            if (mData != null) {
                return mData.length;
            }
            return 0;
        }

        /**
         * Saves the selected position and calls notifyDataSetChanged, so the visible rows rebind
         * and get their new colors.
         */
        public void change(int currPosition) {
            Log.i("index", "notifyDataSetChanged开始");
            this.currPosition = currPosition;
            notifyDataSetChanged();
            Log.i("index", "notifyDataSetChanged完毕");
        }

        /**
         * The wheel uses only positions, so getItem returns null and getItemId returns 0.
         */
        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout linearLayout = null;
            TextView textView = null;
            ImageView iv = null;
            // A new row is a horizontal LinearLayout holding a 30dp ImageView with a 10dp right
            // margin, then a centered 15dp black TextView. The order of the addView calls sets the
            // child indexes that the recycled path reads.
            if (convertView == null) {
                linearLayout = new LinearLayout(activity);
                linearLayout.setLayoutParams(new TosGallery.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, mHeight));
                linearLayout.setGravity(Gravity.CENTER);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);

                iv = new ImageView(activity);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        DensityUtil.dip2px(activity, 30),
                        DensityUtil.dip2px(activity, 30));
                lp.setMargins(0, 0, DensityUtil.dip2px(activity, 10), 0);
                iv.setLayoutParams(lp);

                textView = new TextView(activity);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                textView.setTextColor(Color.BLACK);
                textView.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                textView.setGravity(Gravity.CENTER);

                linearLayout.addView(iv);
                linearLayout.addView(textView);
                convertView = linearLayout;
            }

            // Positions greater than mData.length return the row without binding it.
            if (mData.length < position) {
                return convertView;
            }
            Log.i("index", "mData.size" + mData.length + ",position" + position
                    + "   currPosition:" + currPosition);
            String text = String.valueOf(mData[position]);

            // A null textView here means convertView was recycled. Its color is reset to black
            // because the row may still carry a highlight color from its earlier position.
            if (textView == null) {
                // recycled row: image is child 0, text is child 1
                LinearLayout recycled = (LinearLayout) convertView;
                iv = (ImageView) recycled.getChildAt(0);
                textView = (TextView) recycled.getChildAt(1);
                textView.setTextColor(Color.BLACK);
            }

            // Covers cyclic wrap when the selection is near the start. With 211 rows and
            // currPosition 0, row 209 gets sele_col3 and row 210 gets sele_col2, because they sit
            // just above row 0.
            if (currPosition <= mData.length - 2) {

                if (position == currPosition + mData.length - 2)
                    textView.setTextColor(activity.getResources().getColor(R.color.sele_col3));
                if (position == currPosition + mData.length - 1)
                    textView.setTextColor(activity.getResources().getColor(R.color.sele_col2));

            }
            // Covers the mirror case near the end. With 211 rows and currPosition 210, row 0 gets
            // sele_col2 and row 1 gets sele_col3. Both blocks run when currPosition equals length
            // - 2.
            if (currPosition >= mData.length - 2) {

                if (position == currPosition - mData.length + 1)
                    textView.setTextColor(activity.getResources().getColor(R.color.sele_col2));
                if (position == currPosition - mData.length + 2)
                    textView.setTextColor(activity.getResources().getColor(R.color.sele_col3));
            }

            // These checks run after the wrap cases, so they win when both match the same row.
            // With two rows and row 0 selected, row 0 first gets sele_col3 and then sele_col1.
            if (position == currPosition + 2)
                textView.setTextColor(activity.getResources().getColor(R.color.sele_col3));
            if (position == currPosition + 1)
                textView.setTextColor(activity.getResources().getColor(R.color.sele_col2));
            // The selected row gets sele_col1, rows one away get sele_col2, and rows two away get
            // sele_col3. Rows farther away stay black.
            if (position == currPosition)
                textView.setTextColor(activity.getResources().getColor(R.color.sele_col1));
            if (position == currPosition - 1)
                textView.setTextColor(activity.getResources().getColor(R.color.sele_col2));
            if (position == currPosition - 2)
                textView.setTextColor(activity.getResources().getColor(R.color.sele_col3));

            // "resId--label" entries show an icon next to the label
            if (text.contains("--")) {
                // Part 0 is parsed as a drawable resource id and part 1 becomes the label. A
                // non-numeric part 0 makes Integer.valueOf throw NumberFormatException.
                String[] str = text.split("--");
                iv.setVisibility(View.VISIBLE);
                iv.setImageResource(Integer.valueOf(str[0]));
                textView.setText(str[1]);
            } else {
                // A recycled row may still show an icon, so plain labels set it to GONE. That
                // removes it from the layout, and the text takes the full row width.
                textView.setText(text);
                iv.setVisibility(View.GONE);
            }

            return convertView;
        }
    }

    /**
     * Counts rows and grades their colors by distance from currPosition the same way as
     * NumberAdapter. The difference is that rows are inflated from list_item_select and both text
     * views are colored.
     */
    private static class NumberAdapter2 extends BaseAdapter {
        int mHeight = 50;
        int currPosition = 0;

        public NumberAdapter2() {
            mHeight = (int) Utils.pixelToDp(activity, mHeight);
        }

        public int getCount() {
            if (mData != null) {
                return mData.length;
            }
            return 0;
        }

        public void change(int currPosition) {
            Log.i("index", "notifyDataSetChanged开始");
            this.currPosition = currPosition;
            notifyDataSetChanged();
            Log.i("index", "notifyDataSetChanged完毕");
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            WheelViewSelect.NumberAdapter2.ViewHodler viewHodler;
            if (convertView == null) {
                viewHodler = new ViewHodler();
                // Passing parent with attachToRoot false gives the row layout params from the
                // parent without adding it. Storing the holder as the tag lets recycled rows skip
                // findViewById.
                convertView = LayoutInflater.from(activity).inflate(
                        R.layout.list_item_select, parent, false);
                viewHodler.tv1 = (TextView) convertView
                        .findViewById(R.id.tv1_item_slelct);
                viewHodler.tv2 = (TextView) convertView
                        .findViewById(R.id.tv2_item_slelct);
                convertView.setTag(viewHodler);
            } else {
                viewHodler = (WheelViewSelect.NumberAdapter2.ViewHodler) convertView.getTag();
            }

            // Same bound check as NumberAdapter: positions greater than mData.length return the
            // row unbound.
            if (mData.length < position) {
                return convertView;
            }
            Log.i("index", "mData.size" + mData.length + ",position" + position);
            String text = String.valueOf(mData[position]);

            // Same wrap-around grading as NumberAdapter, applied to tv1 and tv2 together.
            if (currPosition <= mData.length - 2) {

                if (position == currPosition + mData.length - 2) {
                    viewHodler.tv1.setTextColor(activity.getResources()
                            .getColor(R.color.sele_col3));
                    viewHodler.tv2.setTextColor(activity.getResources()
                            .getColor(R.color.sele_col3));
                }
                if (position == currPosition + mData.length - 1) {
                    viewHodler.tv1.setTextColor(activity.getResources()
                            .getColor(R.color.sele_col2));
                    viewHodler.tv2.setTextColor(activity.getResources()
                            .getColor(R.color.sele_col2));
                }
            }
            if (currPosition >= mData.length - 2) {

                if (position == currPosition - mData.length + 1) {
                    viewHodler.tv1.setTextColor(activity.getResources()
                            .getColor(R.color.sele_col2));
                    viewHodler.tv2.setTextColor(activity.getResources()
                            .getColor(R.color.sele_col2));
                }
                if (position == currPosition - mData.length + 2) {
                    viewHodler.tv1.setTextColor(activity.getResources()
                            .getColor(R.color.sele_col3));
                    viewHodler.tv2.setTextColor(activity.getResources()
                            .getColor(R.color.sele_col3));
                }
            }

            // Runs after the wrap cases, so these colors win on short lists where both match.
            if (position == currPosition + 2) {
                viewHodler.tv1.setTextColor(activity.getResources().getColor(
                        R.color.sele_col3));
                viewHodler.tv2.setTextColor(activity.getResources().getColor(
                        R.color.sele_col3));
            }
            if (position == currPosition + 1) {
                viewHodler.tv1.setTextColor(activity.getResources().getColor(
                        R.color.sele_col2));
                viewHodler.tv2.setTextColor(activity.getResources().getColor(
                        R.color.sele_col2));
            }
            if (position == currPosition) {
                viewHodler.tv1.setTextColor(activity.getResources().getColor(
                        R.color.sele_col1));
                viewHodler.tv2.setTextColor(activity.getResources().getColor(
                        R.color.sele_col1));
            }
            if (position == currPosition - 1) {
                viewHodler.tv1.setTextColor(activity.getResources().getColor(
                        R.color.sele_col2));
                viewHodler.tv2.setTextColor(activity.getResources().getColor(
                        R.color.sele_col2));
            }
            if (position == currPosition - 2) {
                viewHodler.tv1.setTextColor(activity.getResources().getColor(
                        R.color.sele_col3));
                viewHodler.tv2.setTextColor(activity.getResources().getColor(
                        R.color.sele_col3));
            }

            if (text.contains("--")) {
                // Part 0 is read as a drawable resource id, the same as in NumberAdapter.
                String[] str = text.split("--");
                viewHodler.iv.setVisibility(View.VISIBLE);
                viewHodler.iv.setImageResource(Integer.valueOf(str[0]));
                viewHodler.tv1.setText(str[1]);
                viewHodler.tv1.setText(str[2]);
            } else {
                // Plain labels go only to tv1, so tv2 keeps whatever text it already had.
                viewHodler.tv1.setText(text);
                viewHodler.iv.setVisibility(View.GONE);
            }

            return convertView;
        }

        /**
         * Cached in each row's tag, so a recycled convertView reuses its child views without
         * another lookup.
         */
        class ViewHodler {
            TextView tv1;
            TextView tv2;
            ImageView iv;
        }
    }
}
