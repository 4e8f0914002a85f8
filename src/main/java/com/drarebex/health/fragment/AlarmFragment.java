/*
 * Lists up to three alarm slots, each row showing a time, its repeat days and an on/off switch,
 * and opens the alarm editor for the tapped row. Every onResume calls init, which finds the views,
 * wires the row taps, reads all alarms through the shared AlarmDAO and fills the row whose index
 * matches each alarm's type (0, 1 or 2). bindSwitch ties each row's checkbox to its Alarm object
 * so that a toggle is written back at once. Row taps pass the same type number to AlarmActivity,
 * and the home action opens the TabActivity drawer, so the host must be a TabActivity.
 */
package com.drarebex.health.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarebex.health.AlarmActivity;
import com.drarebex.health.R;
import com.drarebex.health.TabActivity;
import com.drarebex.health.dao.AlarmDAO;
import com.drarebex.health.dao.DAOFactory;
import com.drarebex.health.entity.Alarm;
import com.util.ActionBar.zdyActionBar;

import java.util.List;

public class AlarmFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Root view inflated in onCreateView; init looks up every child view from it, so init must not
     * run before onCreateView.
     */
    private View deviceLayout;
    /**
     * Host activity captured at view creation; it is the DAO context and the Intent source, and
     * the home action casts it to TabActivity.
     */
    private Activity activity;
    private TextView time1,time2,time3;
    private TextView daySet1,daySet2,daySet3;
    private CheckBox checkBox1,checkBox2,checkBox3;
    /**
     * Fetched once from DAOFactory when the fragment is constructed, and shared by the load in
     * init and the save in bindSwitch.
     */
    private AlarmDAO alarmDAO = DAOFactory.getAlarmDAOInstance();
    /**
     * Replaced by a fresh query on every init call, so rows are refilled from current data, not
     * from earlier results.
     */
    private List<Alarm> alarmList ;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //初始化Fragment
        deviceLayout = inflater.inflate(R.layout.layout_alarm, container, false);
        activity = getActivity();
        return deviceLayout;
    }

    /**
     * Runs on each resume, so alarms changed in AlarmActivity show up on return; each call
     * re-finds the views, re-sets the click listeners and re-binds every switch.
     */
    private void init(){
        ((zdyActionBar) deviceLayout.findViewById(R.id.actionbar)).setHomeAction(new OnBackAction());
        time1 = deviceLayout.findViewById(R.id.time1);
        time2 = deviceLayout.findViewById(R.id.time2);
        time3 = deviceLayout.findViewById(R.id.time3);

        daySet1 = deviceLayout.findViewById(R.id.daySet1);
        daySet2 = deviceLayout.findViewById(R.id.daySet2);
        daySet3 = deviceLayout.findViewById(R.id.daySet3);

        checkBox1 =  deviceLayout.findViewById(R.id.checkBox1);
        checkBox2 =  deviceLayout.findViewById(R.id.checkBox2);
        checkBox3 =  deviceLayout.findViewById(R.id.checkBox3);

        RelativeLayout alarmBtn1 = deviceLayout.findViewById(R.id.alarmBtn1);
        RelativeLayout alarmBtn2 = deviceLayout.findViewById(R.id.alarmBtn2);
        RelativeLayout alarmBtn3 = deviceLayout.findViewById(R.id.alarmBtn3);

        alarmBtn1.setOnClickListener(this);
        alarmBtn2.setOnClickListener(this);
        alarmBtn3.setOnClickListener(this);

        // Each alarm fills the row for its type. Types outside 0 to 2 are skipped. If two alarms
        // share a type, the later one in the list wins, because its texts and switch binding
        // overwrite the earlier ones. A row with no matching alarm keeps whatever text it already
        // shows.
        alarmList = alarmDAO.queryAll(activity);
        for (Alarm a : alarmList) {
            switch (a.getAlarmType()) {
                case 0:
                    // The clock string must split on '-' into at least nine fields. Fields 0 to 6
                    // are day flags, with 0 for Sunday and 1 to 6 for Monday to Saturday. Fields 7
                    // and 8 are joined with a colon as the time text. Fewer fields throw
                    // ArrayIndexOutOfBoundsException, and non-numeric flags throw
                    // NumberFormatException in the default branch.
                    String[] set1 = a.getAlarmClock().split("-");
                    time1.setText(set1[7] + ":" + set1[8]);
                    // weekIf results 1, 2 and 3 pick a fixed label; any other result spells out
                    // the flagged days.
                    switch (a.weekIf()) {
                        case 1:
                            daySet1.setText(R.string.Weekends);
                            break;
                        case 2:
                            daySet1.setText(R.string.Weekdays);
                            break;
                        case 3:
                            daySet1.setText(R.string.Every_day);
                            break;
                        default:
                            // Days are listed Monday first and Sunday last, each followed by a
                            // space, even though Sunday's flag is field 0. For flags 1-0-0-1-0-0-0
                            // only fields 0 and 3 are 1, giving the Wed string and then the Sun
                            // string. When all flags are 0 the label is empty.
                            daySet1.setText(
                                    (Integer.valueOf(set1[1]) == 1 ? getString(R.string.Mon) + " " : "") +
                                            (Integer.valueOf(set1[2]) == 1 ? getString(R.string.Tue) + " " : "") +
                                            (Integer.valueOf(set1[3]) == 1 ? getString(R.string.Wed) + " " : "") +
                                            (Integer.valueOf(set1[4]) == 1 ? getString(R.string.Thu) + " " : "") +
                                            (Integer.valueOf(set1[5]) == 1 ? getString(R.string.Fri) + " " : "") +
                                            (Integer.valueOf(set1[6]) == 1 ? getString(R.string.Sat) + " " : "") +
                                            (Integer.valueOf(set1[0]) == 1 ? getString(R.string.Sun) + " " : ""));
                            break;
                    }
                    bindSwitch(checkBox1, a);
                    break;
                case 1:
                    // Same decoding as the first row, written to the second row's views.
                    String[] set2 = a.getAlarmClock().split("-");
                    time2.setText(set2[7] + ":" + set2[8]);
                    switch (a.weekIf()) {
                        case 1:
                            daySet2.setText(R.string.Weekends);
                            break;
                        case 2:
                            daySet2.setText(R.string.Weekdays);
                            break;
                        case 3:
                            daySet2.setText(R.string.Every_day);
                            break;
                        default:
                            daySet2.setText(
                                    (Integer.valueOf(set2[1]) == 1 ? getString(R.string.Mon) + " " : "") +
                                            (Integer.valueOf(set2[2]) == 1 ? getString(R.string.Tue) + " " : "") +
                                            (Integer.valueOf(set2[3]) == 1 ? getString(R.string.Wed) + " " : "") +
                                            (Integer.valueOf(set2[4]) == 1 ? getString(R.string.Thu) + " " : "") +
                                            (Integer.valueOf(set2[5]) == 1 ? getString(R.string.Fri) + " " : "") +
                                            (Integer.valueOf(set2[6]) == 1 ? getString(R.string.Sat) + " " : "") +
                                            (Integer.valueOf(set2[0]) == 1 ? getString(R.string.Sun) + " " : ""));
                            break;
                    }
                    bindSwitch(checkBox2, a);
                    break;
                case 2:
                    // Same decoding as the first row, written to the third row's views.
                    String[] set3 = a.getAlarmClock().split("-");
                    time3.setText(set3[7] + ":" + set3[8]);
                    switch (a.weekIf()) {
                        case 1:
                            daySet3.setText(R.string.Weekends);
                            break;
                        case 2:
                            daySet3.setText(R.string.Weekdays);
                            break;
                        case 3:
                            daySet3.setText(R.string.Every_day);
                            break;
                        default:
                            daySet3.setText(
                                    (Integer.valueOf(set3[1]) == 1 ? getString(R.string.Mon) + " " : "") +
                                            (Integer.valueOf(set3[2]) == 1 ? getString(R.string.Tue) + " " : "") +
                                            (Integer.valueOf(set3[3]) == 1 ? getString(R.string.Wed) + " " : "") +
                                            (Integer.valueOf(set3[4]) == 1 ? getString(R.string.Thu) + " " : "") +
                                            (Integer.valueOf(set3[5]) == 1 ? getString(R.string.Fri) + " " : "") +
                                            (Integer.valueOf(set3[6]) == 1 ? getString(R.string.Sat) + " " : "") +
                                            (Integer.valueOf(set3[0]) == 1 ? getString(R.string.Sun) + " " : ""));
                            break;
                    }
                    bindSwitch(checkBox3, a);
                    break;
            }
        }
    }


    /**
     * Shows the alarm's on/off state on its row's switch and saves each tap on it.
     */
    private void bindSwitch(CheckBox box, final Alarm a) {
        // The old listener is cleared first so that setChecked below does not fire it and save the
        // alarm again during a refresh.
        box.setOnCheckedChangeListener(null);
        box.setChecked(a.getOpen_close() == 1);
        // The lambda keeps this Alarm object, so a toggle hands the whole object, with only its
        // open flag changed, to the DAO's replace call.
        box.setOnCheckedChangeListener((button, on) -> {
            a.setOpen_close(on ? 1 : 0);
            alarmDAO.replace(activity, a);
        });
    }

    @Override
    public void onClick(View v) {
        // Each row sends AlarmActivity the same type number that init uses to place that alarm, so
        // the editor receives the type of the tapped row.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.alarmBtn1:
                bundle.putInt("AlarmType", 0);
                intent.putExtras(bundle);
                intent.setClass(activity, AlarmActivity.class);
                startActivity(intent);
                break;
            case R.id.alarmBtn2:
                bundle.putInt("AlarmType", 1);
                intent.putExtras(bundle);
                intent.setClass(activity, AlarmActivity.class);
                startActivity(intent);
                break;
            case R.id.alarmBtn3:
                bundle.putInt("AlarmType", 2);
                intent.putExtras(bundle);
                intent.setClass(activity, AlarmActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here rather than in onCreateView keeps the rows current after returning from
        // AlarmActivity.
        init();
    }

    /**
     * Home action with the menu icon; it opens the host TabActivity's drawer, and the cast fails
     * if the fragment sits in any other activity.
     */
    private class OnBackAction extends zdyActionBar.AbstractAction {

        public OnBackAction() {
            super(R.mipmap.icon_menu, 0);
        }

        @Override
        public void performAction(View view) {
            ((TabActivity)activity).getDragLayout().open();
        }
    }
}
