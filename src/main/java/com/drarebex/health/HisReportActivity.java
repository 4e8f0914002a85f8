/*
 * Shows the report for one saved measurement record. onCreate reads the UserRecord passed as a
 * serializable extra and builds the screen in code: a vertical layout with an action bar, titled
 * by the record's sign date, above a frame. DeviceTypeUI then picks a report fragment for that
 * frame. Each fragment receives the record through setUserRecord before the transaction commits,
 * and the activity registers itself in PageViews under the name HisReportActivity.
 */
package com.drarebex.health;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drarebex.health.application.MyApp;
import com.drarebex.health.entity.UserRecord;
import com.drarebex.health.fragment.BodyCompositionFragment.Foreign.BodyCompositionTabReportFragment;
import com.drarebex.health.fragment.HeartFatWeightFragment.Foreign.HeartFatWeightReportFragment;
import com.drarebex.health.fragment.WeightFragment.WeightTabReportFragment;
import com.util.ActionBar.OnBackAction;
import com.util.ActionBar.zdyActionBar;
import com.util.Page.PageViews;

import fragment.FatWeightReportFragment2;

public class HisReportActivity extends BaseActivity {
    /**
     * Callers must put this record in the extras under the key UserRecord, because onCreate reads
     * it and its sign date unconditionally.
     */
    private UserRecord userRecord;
    private FragmentManager fragmentManager;
    private Fragment reportFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent i = getIntent();
        Bundle bundle = i.getExtras();
        userRecord = (UserRecord) bundle.getSerializable("UserRecord");

        LinearLayout ll_main=new LinearLayout(this);
        ll_main.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        ll_main.setOrientation(LinearLayout.VERTICAL);

        LinearLayout ll_actionbar=new LinearLayout(this);
        ll_actionbar.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        ll_actionbar.setOrientation(LinearLayout.HORIZONTAL);

            zdyActionBar actionBar = new zdyActionBar(this, null);
        actionBar.setBackgroundResource(R.color.menuColor);
        actionBar.setHomeAction(new OnBackAction(HisReportActivity.this, R.mipmap.icon_back, 0));
        // The title is the record's sign date, formatted with the app-wide default format held in
        // MyApp.
        actionBar.setTitle(MyApp.defaultDF.format(userRecord.getSignDate()));
        ll_actionbar.addView(actionBar);

        ImageView ivSetting = new ImageView(this);
        ivSetting.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The frame takes the R.id.content id so that the replace below can target it; the id must
        // be set before the transaction runs.
        frameLayout.setId(R.id.content);

        ll_main.addView(ll_actionbar);
        ll_main.addView(frameLayout);
        setContentView(ll_main);
        PageViews.getInstance().addActivity("HisReportActivity", this);
        if (fragmentManager == null)
            fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The report fragment follows the type of the current device in MyApp.mDevice, not
        // anything in the record. Replacing drops a report restored after recreation, which has
        // lost its record.
        if(reportFragment==null) {
            reportFragment=DeviceTypeUI(MyApp.mDevice.getDeviceType());
            transaction.replace(R.id.content, reportFragment);
            transaction.commit();
        }
    }

    /**
     * Maps a device type code to a report fragment. Codes 1, 5 and 6, and any unlisted code, get
     * the weight tab report; 2, 8 and 9 get the fat-weight report; 4 gets the body-composition tab
     * report; 3 gets one of two heart-fat-weight reports, depending on MyApp.IsForeignVersion. For
     * example, type 7 falls to the default and gets WeightTabReportFragment. Each branch returns a
     * new fragment that already holds userRecord.
     */
    private Fragment DeviceTypeUI(int type) {
        Fragment fragment;
        switch (type) {
            case 1:
            case 5:
            case 6://体重
            {
                fragment = new WeightTabReportFragment();
                ((WeightTabReportFragment)fragment).setUserRecord(userRecord);
                return fragment;
            }

            case 2:
            case 8:
            case 9:{
                fragment = new FatWeightReportFragment2();
                ((FatWeightReportFragment2)fragment).setUserRecord(userRecord);
                return fragment;
            }
            case 3: {
                if (MyApp.IsForeignVersion) {//外销版本
                    fragment = new HeartFatWeightReportFragment();
                    ((HeartFatWeightReportFragment) fragment).setUserRecord(userRecord);
                } else {//国内版本
                    // The foreign and inland packages each have a class named
                    // HeartFatWeightReportFragment, so the inland one is written with its full
                    // package name.
                    fragment = new com.drarebex.health.fragment.HeartFatWeightFragment.Inland.HeartFatWeightReportFragment();
                    ((com.drarebex.health.fragment.HeartFatWeightFragment.Inland.HeartFatWeightReportFragment) fragment).setUserRecord(userRecord);
                }
                return fragment;
            }
            case 4://体脂
            {
                fragment = new BodyCompositionTabReportFragment();
                ((BodyCompositionTabReportFragment)fragment).setUserRecord(userRecord);
                return fragment;
            }

            default:
            {
                fragment = new WeightTabReportFragment();
                ((WeightTabReportFragment)fragment).setUserRecord(userRecord);
                return fragment;
            }
        }
    }
}
