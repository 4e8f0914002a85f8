/*
 * Shows a body-composition history screen: a horizontal gallery with one entry per record from the
 * DAO's interval-month query, and a list of the records that share the chosen entry's sign date.
 * init() wires the views, loads the gallery and, when it has entries, selects the last one and
 * calls hisView. hisView fills the list adapter and the year-month label, then collapses the
 * expandable panel. The gallery buttons step, confirm or cancel the selection. While the fragment
 * is resumed, a receiver re-runs init on user or unit changes and reloads the list after a history
 * sync; all queries need MyApp.mUser and MyApp.mDevice to be set.
 */
package com.drarebex.health.fragment.BodyCompositionFragment.Foreign;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarebex.health.R;
import com.drarebex.health.TabActivity;
import com.drarebex.health.adapter.HisGalleryAdapter;
import com.drarebex.health.adapter.HisListAdapter;
import com.drarebex.health.application.MyApp;
import com.drarebex.health.dao.DAOFactory;
import com.drarebex.health.dao.User_RecordDAO;
import com.drarebex.health.entity.UserRecord;
import com.drarebex.health.fragment.BaseFragment;
import com.drarebex.health.relative.ExpandableLayout;
import com.drarebex.health.relative.GalleryView;
import com.drarebex.health.relative.ZdyLinearLayout;
import com.drarebex.health.relative.ZdyListView2;

import java.util.Calendar;
import java.util.List;

public class BodyCompositionTabHisFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * One DAO serves init, hisView and the receiver for every record query.
	 */
	private User_RecordDAO userRecordDAO = DAOFactory.getUserRecordDAOInstance();

	/**
	 * Backs the gallery; hisView reads entries back through hisGalleryAdapter by position, not
	 * from this list.
	 */
	private List<UserRecord> intervalRecordList;

	private TextView hisTv;
	private HisListAdapter hisListAdapter;
	private ZdyListView2 mListView;
	private GalleryView galleryListView;
	private HisGalleryAdapter hisGalleryAdapter;
	private ZdyLinearLayout mHead;
	private ExpandableLayout hisExL;
	/**
	 * Set in onCreateView before init runs, because init casts it to TabActivity and passes it to
	 * each DAO call; onResume and onPause also use it for the receiver.
	 */
	private Activity activity;

	private View setLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout = inflater.inflate(R.layout.fragment_his, container, false);
		activity = getActivity();
		init();
		return setLayout;

	}

	private void init() {

		setLayout.findViewById(R.id.galleryCancel).setOnClickListener(this);
		setLayout.findViewById(R.id.galleryConfirm).setOnClickListener(this);
		setLayout.findViewById(R.id.galleryLeft).setOnClickListener(this);
		setLayout.findViewById(R.id.galleryRight).setOnClickListener(this);
		setLayout.findViewById(R.id.tv4).setVisibility(View.GONE);
		setLayout.findViewById(R.id.tv3).setVisibility(View.VISIBLE);

		mHead = (ZdyLinearLayout) setLayout.findViewById(R.id.head);
		mHead.setFocusable(true);
		mHead.setClickable(true);
		// The head and the gallery (below) both receive the TabActivity's drag layout, so a host
		// of any other activity type fails on this cast.
		mHead.setmMenu(((TabActivity) activity).getDragLayout());

		mListView = (ZdyListView2) setLayout.findViewById(R.id.lv_his);
		hisTv = (TextView) setLayout.findViewById(R.id.hisTv);
		hisListAdapter = new HisListAdapter(activity);
		mListView.setAdapter(hisListAdapter);

		hisTv = (TextView) setLayout.findViewById(R.id.hisTv);
		hisExL = (ExpandableLayout) setLayout.findViewById(R.id.hisManagement);
		// After this call the panel is opened and closed only from code: the his_title listener,
		// hisView and the cancel button.
		hisExL.setIsClick(false);
		galleryListView = (GalleryView) setLayout.findViewById(R.id.galleryListView);
		galleryListView.setmMenu(((TabActivity) activity).getDragLayout());

		// The query is scoped to the current user id and device type; an empty result leaves the
		// gallery empty and skips the block at the end of init.
		intervalRecordList = userRecordDAO.queryIntervalMonth(activity,MyApp.mUser.getId(), MyApp.mDevice.getDeviceType());
		hisGalleryAdapter = new HisGalleryAdapter(activity);
		hisGalleryAdapter.setmData(intervalRecordList);
		galleryListView.setAdapter(hisGalleryAdapter);
		// Arrows follow the selection: with first and last visible positions equal both hide;
		// otherwise, e.g. visible 3..7, selecting 3 hides left only, 7 hides right only, 5 shows
		// both.
		galleryListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				hisGalleryAdapter.SetItem(position);
				if (galleryListView.getFirstVisiblePosition() == galleryListView.getLastVisiblePosition()) {
					setLayout.findViewById(R.id.galleryLeft).setVisibility(View.GONE);
					setLayout.findViewById(R.id.galleryRight).setVisibility(View.GONE);
				} else if (galleryListView.getFirstVisiblePosition() == position) {
					setLayout.findViewById(R.id.galleryLeft).setVisibility(View.GONE);
					setLayout.findViewById(R.id.galleryRight).setVisibility(View.VISIBLE);
				} else if (galleryListView.getLastVisiblePosition() == position) {
					setLayout.findViewById(R.id.galleryLeft).setVisibility(View.VISIBLE);
					setLayout.findViewById(R.id.galleryRight).setVisibility(View.GONE);
				} else {
					setLayout.findViewById(R.id.galleryLeft).setVisibility(View.VISIBLE);
					setLayout.findViewById(R.id.galleryRight).setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// A tap loads that entry at once, without the confirm button.
		galleryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				hisView(position);
			}
		});
		// Only with at least one entry is the title made a toggle and the last entry loaded, so
		// hisView is never asked for index -1 here.
		if (intervalRecordList.size() != 0) {
			RelativeLayout hisHead = (RelativeLayout) setLayout.findViewById(R.id.his_title);
			hisHead.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (hisExL.isExpand()) {
						hisExL.ExpandClose();
					} else {
						hisExL.ExpandOpen();

					}
				}
			});
			 // With 5 entries this selects and loads position 4.
			 galleryListView.setSelection(hisGalleryAdapter.getCount()-1);
			 hisView(hisGalleryAdapter.getCount() - 1);
		}
	}

	/**
	 * Loads the list for gallery position locate: takes that entry's sign date, queries all
	 * records of the user and device on that date, and labels the month.
	 */
	private void hisView(int locate) {
		UserRecord record = hisGalleryAdapter.getItem(locate);
		Calendar c2 = Calendar.getInstance();
		c2.setTime(record.getSignDate());
		List<UserRecord> list = userRecordDAO.queryRecentlyMonthForDate(activity,MyApp.mUser.getId(),
				MyApp.mDevice.getDeviceType(), record.getSignDate());
		List<UserRecord> listTemp = userRecordDAO.queryByUserSignDate(activity,
				record.getSignDate(), MyApp.mUser.getId(), MyApp.mDevice.getDeviceType());
		hisListAdapter.setmAppList(listTemp);
		// Re-attaching the adapter makes the ListView rebuild its rows from the new data.
		mListView.setAdapter(hisListAdapter);
		// Calendar.MONTH is 0-based, so 1 is added and single digits are padded: MONTH 2 gives
		// "03", MONTH 10 gives "11", producing e.g. "YYYY-03".
		hisTv.setText(c2.get(Calendar.YEAR) + "-" + ((c2.get(Calendar.MONTH) + 1) < 10 ? "0" + (c2.get(Calendar.MONTH) + 1) : (c2.get(Calendar.MONTH) + 1)));
		// Collapses the gallery panel once a month is chosen.
		hisExL.ExpandClose();
	}

	/**
	 * delete content or cancel delete content
	 */
	public void onDelete() {
		
		// Each call flips the mode, so two calls restore the previous state.
		hisListAdapter.setIsDelete(!hisListAdapter.isDelete());
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.galleryCancel:
			hisExL.ExpandClose();
			break;
		case R.id.galleryConfirm:
			hisView(galleryListView.getSelectedItemPosition());
			break;
		case R.id.galleryLeft:
			// Steps back one only while the previous position is still visible; e.g. first visible
			// 2 and selected 2 gives 2 <= 1, so nothing moves.
			if (galleryListView.getFirstVisiblePosition() <= (galleryListView.getSelectedItemPosition() - 1)) {
				galleryListView.setSelection(galleryListView.getSelectedItemPosition() - 1);
			}
			break;
		case R.id.galleryRight:
			// Mirror of the left case: moves forward only while the next position is at or before
			// the last visible one.
			if (galleryListView.getLastVisiblePosition() >= (galleryListView.getSelectedItemPosition() + 1)) {
				galleryListView.setSelection(galleryListView.getSelectedItemPosition() + 1);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 广播接收，更新指定外设某些状态数据
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPause so the receiver is registered exactly while the fragment is resumed
		// and never unregistered twice.
		activity.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
	}

	@Override
	public void onPause() {
		super.onPause();
		activity.unregisterReceiver(mGattUpdateReceiver);
	}

	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.supra_elektronik.BodyMonitor.ACTION_SELECT_USER".equals(action)) {
				// User and unit changes rebuild everything through init: the gallery is
				// re-queried, listeners re-set and the last entry loaded again.
				init();
			} else if ("com.supra_elektronik.BodyMonitor.ACTION_UNIT_CHANGE".equals(action)) {
				init();
			} else if ("com.supra_elektronik.BodyMonitor.ACTION_HISSYNC_SUCCESS".equals(action)) {
				// After a sync only the list is refilled, with the recent-month records; the
				// gallery and the hisTv label keep their old values.
				hisListAdapter.clear();
				List<UserRecord> listTemp = userRecordDAO.queryRecentlyMonth(activity, MyApp.mUser.getId(), MyApp.mDevice.getDeviceType());
				hisListAdapter.setmAppList(listTemp);
			}
		}
	};

	/**
	 * 注册广播接收事件
	 */
	private static IntentFilter makeGattUpdateIntentFilter() {
		// Static, and lists the same three actions the receiver branches on; an action added in
		// one place must be added in the other.
		final IntentFilter intentFilter = new IntentFilter();

		intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_SELECT_USER");
		intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_UNIT_CHANGE");
		intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_HISSYNC_SUCCESS");

		return intentFilter;
	}
}
