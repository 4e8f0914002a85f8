/*
 * Shows the current user's latest body report as a BMI bar, or a "no report" text when there is no
 * record. A record can be handed in through setUserRecord before the view is built. Otherwise
 * ReportView asks the DAO for one using the logged-in user and device from MyApp. onCreateView
 * inflates the layout and runs init, which binds the views and then calls ReportView. A receiver
 * is registered between onResume and onPause; two broadcast actions drop the cached record and
 * rebuild the report from a fresh query.
 */
package com.drarebex.health.fragment.WeightFragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.drarebex.health.R;
import com.drarebex.health.application.MyApp;
import com.drarebex.health.dao.DAOFactory;
import com.drarebex.health.dao.User_RecordDAO;
import com.drarebex.health.entity.UserRecord;
import com.drarebex.health.fragment.BaseFragment;
import com.drarebex.health.relative.BmiRangeView;
import com.drarebex.health.relative.ExpandableLayout;

import java.util.Calendar;

public class WeightTabReportFragment extends BaseFragment {
    /**
     * Used only for the fallback query in ReportView when no record was injected.
     */
    private User_RecordDAO userRecordDAO = DAOFactory.getUserRecordDAOInstance();
    private View tabReportLayout;
    private LinearLayout reportLayout;
    private TextView nonReport;
    private BmiRangeView bmiRange;

    private Activity activity;
    /**
     * The record on display; null tells ReportView to query one.
     */
    private UserRecord userRecord;

    /**
     * Only takes effect if called before onCreateView, or before ReportView next runs; either
     * broadcast action later clears it.
     */
    public void setUserRecord(UserRecord userRecord) {
        this.userRecord = userRecord;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // attachToRoot is false because the fragment framework adds the returned view to the
        // parent itself.
        tabReportLayout = inflater.inflate(R.layout.layout_weight_tab_report_inland2, parent, false);
        // Cached here and used by the query and by receiver registration, so onResume and onPause
        // rely on onCreateView having run first.
        activity = getActivity();
        init();
        return tabReportLayout;
    }

    private void init() {


        ExpandableLayout.OnExpandListener oe = new ExpandableLayout.OnExpandListener() {
            @Override
            public void OnExpandListener(ViewGroup viewGroup, boolean isOnEpand) {
                if (isOnEpand) {
                    viewGroup.findViewWithTag("ExpandImage").startAnimation(AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.point_push_in));
                } else {
                    viewGroup.findViewWithTag("ExpandImage").startAnimation(AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.point_push_out));
                }
            }
        };

        bmiRange = (BmiRangeView) tabReportLayout.findViewById(R.id.bmiRange);
         reportLayout = (LinearLayout) tabReportLayout.findViewById(R.id.reportLayout);
         nonReport = (TextView) tabReportLayout.findViewById(R.id.nonReport);

        ReportView();

    }


    private void ReportView() {
        Calendar cal = Calendar.getInstance();

        // The fallback needs both a user and a device; if either is null the record stays null and
        // the "no report" text is shown.
        if(userRecord == null) {
            if (MyApp.mUser != null && MyApp.mDevice != null) {
                // Queried with the current time, so each refresh looks up data for the moment it
                // runs.
                userRecord = userRecordDAO.queryNearByUserDate(activity, MyApp.mUser.getId(), MyApp.mDevice.getDeviceType(), cal.getTime());
            }
        }
        Log.e("userRecord", new Gson().toJson(userRecord));

        // Exactly one of the two views is visible; a missing record hides the whole report
        // container.
        if (userRecord == null) {
            nonReport.setVisibility(View.VISIBLE);
            reportLayout.setVisibility(View.GONE);
        } else {
            nonReport.setVisibility(View.GONE);
            reportLayout.setVisibility(View.VISIBLE);
            float bmi = userRecord.getBmi();

            // The bar picks its own thresholds by locale; the category it returns is not used
            // here.
            bmiRange.setPointNum(bmi);
        }
    }

    private void setBodyImg(float bmi) {
        boolean isInland = getResources().getConfiguration().locale.getLanguage().equals("zh");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause; broadcasts sent while paused are not received,
        // and resuming does not refresh the report.
        activity.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());

    }

    @Override
    public void onPause() {
        super.onPause();
        activity.unregisterReceiver(mGattUpdateReceiver);

    }

    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_SELECT_USER");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_USER_DATA_CHANGE");


        return intentFilter;
    }

    /**
     * Both actions set the record to null first, so ReportView runs a new query instead of showing
     * the old or injected record.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.supra_elektronik.BodyMonitor.ACTION_SELECT_USER".equals(action)) {
                userRecord = null;
                // A user switch reruns init, which binds the views again before redrawing; a data
                // change only redraws.
                init();
            } else if ("com.supra_elektronik.BodyMonitor.ACTION_USER_DATA_CHANGE".equals(action)) {
                userRecord = null;
                ReportView();
            }
        }
    };

    @Override
    public View shareView() {

        // Returns the report container rather than the whole tab, so the "no report" text is not
        // part of it.
        return  tabReportLayout.findViewById(R.id.reportLayout);
    }
}
