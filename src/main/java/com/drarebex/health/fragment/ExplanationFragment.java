/*
 * Shows a menu of seven body measurement topics and opens ExplanationDetailActivity for the tapped
 * one, passing the topic's position as an integer extra. onCreateView inflates the layout, wires
 * all seven rows to onClick through init, and sets a home action that opens the host TabActivity's
 * drawer.
 */
package com.drarebex.health.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarebex.health.ExplanationDetailActivity;
import com.drarebex.health.R;
import com.drarebex.health.TabActivity;
import com.util.ActionBar.zdyActionBar;

public class ExplanationFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Extra key for the detail screen; the value is 1 to 7 in the order BMI, Fat, Hydration,
     * Muscle, Bone, BMR, AMR.
     */
    private final  String INTENT_NAME ="Explanation";
    private View explanationFragment;
    private Activity activity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        explanationFragment = inflater.inflate(R.layout.layout_explanation, container, false);
        init();
        // Assigned after init but before any tap can happen, so the home action always finds it
        // set.
        activity = getActivity();
        ((zdyActionBar)explanationFragment.findViewById(R.id.actionbar)).setHomeAction(new OnBackAction());
        return explanationFragment;
    }

    private void init() {
        explanationFragment.findViewById(R.id.ex_BMI).setOnClickListener(this);
        explanationFragment.findViewById(R.id.ex_Fat).setOnClickListener(this);
        explanationFragment.findViewById(R.id.ex_Hydration).setOnClickListener(this);
        explanationFragment.findViewById(R.id.ex_Muscle).setOnClickListener(this);
        explanationFragment.findViewById(R.id.ex_Bone).setOnClickListener(this);
        explanationFragment.findViewById(R.id.ex_BMR).setOnClickListener(this);
        explanationFragment.findViewById(R.id.ex_AMR).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One Intent is built per tap; a view id not listed below starts nothing.
        Intent intent = new Intent(getActivity(),ExplanationDetailActivity.class);
        switch (v.getId()){
            case R.id.ex_BMI:
                intent.putExtra(INTENT_NAME,1);
                startActivity(intent);
                break;
            case R.id.ex_Fat:
                intent.putExtra(INTENT_NAME,2);
                startActivity(intent);
                break;
            case R.id.ex_Hydration:
                intent.putExtra(INTENT_NAME,3);
                startActivity(intent);
                break;
            case R.id.ex_Muscle:
                intent.putExtra(INTENT_NAME,4);
                startActivity(intent);
                break;
            case R.id.ex_Bone:
                intent.putExtra(INTENT_NAME,5);
                startActivity(intent);
                break;
            case R.id.ex_BMR:
                intent.putExtra(INTENT_NAME,6);
                startActivity(intent);
                break;
            case R.id.ex_AMR:
                intent.putExtra(INTENT_NAME,7);
                startActivity(intent);
                break;
        }
    }
    /**
     * Home action with the back icon; it opens the drawer of the host activity, which must be a
     * TabActivity for the cast to work.
     */
    private class OnBackAction extends zdyActionBar.AbstractAction {

        public OnBackAction() {
            super(R.mipmap.icon_back, 0);
        }

        @Override
        public void performAction(View view) {
            ((TabActivity)activity).getDragLayout().open();
        }
    }
}
