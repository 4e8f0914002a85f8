/*
 * Builds the settings screen: weight and height unit radio groups, the googlefit_open switch, an
 * expandable unit panel and buttons that each start another activity. Unit choices are written
 * both to static fields on MyApp and to the "sp" SharedPreferences, and each change broadcasts
 * ACTION_UNIT_CHANGE, which the history fragment answers by re-running its init while resumed.
 * onCreateView must inflate view before init runs, because init finds every widget inside it. The
 * feedback button is shown only when a device is set and the foreign-version flag is on.
 */
package com.drarebex.health.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;

import com.drarebex.health.AboutActivity;
import com.drarebex.health.FeedBackActivity;
import com.drarebex.health.HelpActivity;
import com.drarebex.health.PrivacyActivity;
import com.drarebex.health.R;
import com.drarebex.health.SensitivityActivity;
import com.drarebex.health.TabActivity;
import com.drarebex.health.UpdateActivity;
import com.drarebex.health.application.MyApp;
import com.drarebex.health.relative.ExpandableLayout;
import com.drarebex.health.service.BroadCast;
import com.util.ActionBar.zdyActionBar;
import com.util.dip2px.DensityUtil;

public class SettingFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Tag for the debug log in the unit listener.
	 */
	private final static String TAG = "SettingFragment";

	/**
	 * Its checked state is persisted under the "ShareGoogleFit" key.
	 */
	private Switch googlefit_open;
	private View view;
	private ExpandableLayout unitManagement;

	/**
	 * Animates the view tagged "ExpandImage" inside the panel with the push-in or push-out
	 * animation, chosen by isExpand; the panel must contain such a view.
	 */
	ExpandableLayout.OnExpandListener expandListener = new ExpandableLayout.OnExpandListener() {


		@Override
		public void OnExpandListener(ViewGroup parent, boolean isExpand) {
			if (isExpand) {
				parent.findViewWithTag("ExpandImage").startAnimation(
						AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.point_push_in));
			} else {
				parent.findViewWithTag("ExpandImage").startAnimation(
						AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.point_push_out));
			}

		}

	};

	@Nullable
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Assigned before init, which reads all widgets from this view.
		view = inflater.inflate(R.layout.layout_setting, container, false);
		init();
		zdyActionBar actionBar = (zdyActionBar) view.findViewById(R.id.actionBar1);
		actionBar.setHomeAction(new OnBackAction());
		return view;
	}

	/**
	 * Home action of the action bar: opens the TabActivity drag layout, so the host must be a
	 * TabActivity.
	 */
	private class OnBackAction extends zdyActionBar.AbstractAction {
		public OnBackAction() {
			super(R.mipmap.icon_back, 0);
		}

		@Override
		public void performAction(View view) {
			((TabActivity) getActivity()).getDragLayout().open();
		}
	}

	private void init() {
		int mBTWidth4 = DensityUtil.dip2px(getActivity(), 25);
		int mBTHeight4 = DensityUtil.dip2px(getActivity(), 21);

		// The button is visible only when MyApp.mDevice is non-null and MyApp.IsForeignVersion is
		// true; both other cases hide it.
		if (MyApp.mDevice != null) {
			if (MyApp.IsForeignVersion) {
				view.findViewById(R.id.feedbackBtn).setVisibility(View.VISIBLE);
			} else {
				view.findViewById(R.id.feedbackBtn).setVisibility(View.GONE);
			}
		} else {
			view.findViewById(R.id.feedbackBtn).setVisibility(View.GONE);
		}
		RadioGroup rgUnitGroup = (RadioGroup) view.findViewById(R.id.rgUnitGroup);
		// One listener serves both groups; checkedId alone tells which unit changed.
		rgUnitGroup.setOnCheckedChangeListener(onCheckedChangeListener);

		RadioGroup rgUnitHeightGroup = (RadioGroup) view.findViewById(R.id.rgUnitHeightGroup);
		rgUnitHeightGroup.setOnCheckedChangeListener(onCheckedChangeListener);

		googlefit_open = (Switch)view.findViewById(R.id.googlefit_open);

		// Restores the weight choice (0 kg, 1 lb, 2 st; any other value checks nothing); the
		// listener is already attached, so a change here also writes prefs and broadcasts the same
		// value.
		switch (MyApp.selectWeightUnit) {
		case 0:
			((RadioButton) view.findViewById(R.id.rbKg)).setChecked(true);
			break;
		case 1:
			((RadioButton) view.findViewById(R.id.rbLb)).setChecked(true);
			break;
		case 2:
			((RadioButton) view.findViewById(R.id.rbSt)).setChecked(true);
			break;
		default:
			break;
		}
		// Same restore for distance: 0 checks cm, 1 checks ft.
		switch (MyApp.selectDistanceUnit) {
		case 0:
			((RadioButton) view.findViewById(R.id.rbHeightCm)).setChecked(true);
			break;
		case 1:
			((RadioButton) view.findViewById(R.id.rbHeightFt)).setChecked(true);
			break;
		default:
			break;
		}
		unitManagement = (ExpandableLayout) view.findViewById(R.id.unitManagement);
		// unitBtn toggles the panel through the panel's own expand listener.
		view.findViewById(R.id.unitBtn).setOnClickListener(unitManagement.getExpandListener());
		unitManagement.setOnExpandListener(expandListener);
		view.findViewById(R.id.feedbackBtn).setOnClickListener(this);
		view.findViewById(R.id.sensitivityBtn).setOnClickListener(this);
		view.findViewById(R.id.helpBtn).setOnClickListener(this);
		view.findViewById(R.id.updateBtn).setOnClickListener(this);
		view.findViewById(R.id.infoBtn).setOnClickListener(this);
		view.findViewById(R.id.privacyBtn).setOnClickListener(this);

		Context ctx = getActivity();
		SharedPreferences pref = ctx.getSharedPreferences("sp", Context.MODE_PRIVATE);
		// Defaults to off when the key is absent.
		boolean isON = pref.getBoolean("ShareGoogleFit", false);
		googlefit_open.setChecked(isON);

		// Attached after setChecked, so restoring the saved state does not write it back.
		googlefit_open.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Context ctx = getActivity();
				SharedPreferences pref = ctx.getSharedPreferences("sp", Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = pref.edit();
				edit.putBoolean("ShareGoogleFit", isChecked);
				// commit writes synchronously, so the value is stored before the callback returns.
				edit.commit();
			}
		});
	}

	@Override
	public void onClick(View view) {
		// Each button starts one activity; unitBtn is handled by the panel instead.
		switch (view.getId()) {
		case R.id.sensitivityBtn:
			startActivity(new Intent(getActivity(), SensitivityActivity.class));
			break;
		case R.id.helpBtn:
			startActivity(new Intent(getActivity(), HelpActivity.class));
			break;
		case R.id.feedbackBtn:
			startActivity(new Intent(getActivity(), FeedBackActivity.class));
			break;
		case R.id.updateBtn:
			startActivity(new Intent(getActivity(), UpdateActivity.class));
			break;
		case R.id.infoBtn:
			startActivity(new Intent(getActivity(), AboutActivity.class));
			break;
		case R.id.privacyBtn:
			startActivity(new Intent(getActivity(), PrivacyActivity.class));
			break;
		}
	}

	/**
	 * Keeps MyApp's static fields and the prefs in step; the keys "SelectWeightUnit" and
	 * "SelectDisntanceUnit" must match, as spelled, wherever they are read.
	 */
	private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			SharedPreferences pref = getActivity().getSharedPreferences("sp", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = pref.edit();
			switch (checkedId) {
			case R.id.rbKg:
				MyApp.selectWeightUnit = 0;
				edit.putInt("SelectWeightUnit", 0);
				break;
			case R.id.rbLb:
				MyApp.selectWeightUnit = 1;
				edit.putInt("SelectWeightUnit", 1);
				break;
			case R.id.rbSt:
				MyApp.selectWeightUnit = 2;
				edit.putInt("SelectWeightUnit", 2);
				break;
			case R.id.rbHeightCm:
				MyApp.selectDistanceUnit = 0;
				edit.putInt("SelectDisntanceUnit", 0);
				break;
			case R.id.rbHeightFt:
				MyApp.selectDistanceUnit = 1;
				edit.putInt("SelectDisntanceUnit", 1);
				break;

			// An unknown id changes nothing, but the empty edit is still committed and the
			// broadcast still sent.
			default:
				break;
			}
			edit.commit();
			// Logs only the weight unit, even when the height group changed.
			Log.d(TAG, "onCheckedChanged: " + MyApp.selectWeightUnit);
			// Tells listening screens to redraw with the new units.
			BroadCast.Update(getActivity(), "com.supra_elektronik.BodyMonitor.ACTION_UNIT_CHANGE");
		}
	};

}
