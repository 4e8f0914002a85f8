/*
 * Runs the main measurement screen: a title bar with a collapsible user gallery, four tab buttons
 * that swap device-specific child fragments into tab_content, and the logic that turns incoming
 * scale frames into a user choice and a user-info command. Frames arrive as dash-separated hex
 * strings through a BroadcastReceiver registered in onResume and unregistered in onPause.
 * displayData sends each frame to autoSelectUser or prepareSendOrder depending on isAutoUser, and
 * data gives device type 8 a second pass. Those paths pick a user through userView or open the
 * gallery, and call sendUserInfo to write a command to the connected device. The fields
 * stabilizeWeight, isSeed, isMeasure and the sendUserInfoOne flags are shared by all these paths,
 * and connection, user and save events reset them so the next reading can send again.
 */
package com.drarebex.health.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.drarebex.health.AddUserActivity;
import com.drarebex.health.CurveLimitActivity;
import com.drarebex.health.HeartRateActivity;
import com.drarebex.health.R;
import com.drarebex.health.TabActivity;
import com.drarebex.health.adapter.UserGalleryAdapter;
import com.drarebex.health.application.MyApp;
import com.drarebex.health.ble.command.Command;
import com.drarebex.health.ble.command.Command.CommandType;
import com.drarebex.health.ble.command.DivisionUtil;
import com.drarebex.health.ble.command.TempWeightData;
import com.drarebex.health.dao.DAOFactory;
import com.drarebex.health.dao.User_InfoDAO;
import com.drarebex.health.dao.User_RecordDAO;
import com.drarebex.health.entity.CountWeight;
import com.drarebex.health.entity.UserInfo;
import com.drarebex.health.entity.UserRecord;
import com.drarebex.health.event.BroadCastEvent;
import com.drarebex.health.event.FatCloudEvent;
import com.drarebex.health.fragment.BodyCompositionFragment.Foreign.BodyCompositionTabCurveFragment;
import com.drarebex.health.fragment.BodyCompositionFragment.Foreign.BodyCompositionTabHisFragment;
import com.drarebex.health.fragment.BodyCompositionFragment.Foreign.BodyCompositionTabHomeFragment;
import com.drarebex.health.fragment.BodyCompositionFragment.Foreign.BodyCompositionTabReportFragment;
import com.drarebex.health.fragment.FatWeightFragment.Foreign.FatWeightTabCurveFragment;
import com.drarebex.health.fragment.FatWeightFragment.Foreign.FatWeightTabHisFragment;
import com.drarebex.health.fragment.FatWeightFragment.Foreign.FatWeightTabHomeFragment;
import com.drarebex.health.fragment.HeartFatWeightFragment.Foreign.HeartFatWeightReportFragment;
import com.drarebex.health.fragment.HeartFatWeightFragment.Foreign.HeartFatWeightTabCurveFragment;
import com.drarebex.health.fragment.HeartFatWeightFragment.Foreign.HeartFatWeightTabHisFragment;
import com.drarebex.health.fragment.HeartFatWeightFragment.Foreign.HeartFatWeightTabHomeFragment;
import com.drarebex.health.fragment.WeightFragment.WeightTabCurveFragment;
import com.drarebex.health.fragment.WeightFragment.WeightTabHisFragment;
import com.drarebex.health.fragment.WeightFragment.WeightTabHomeFragment;
import com.drarebex.health.fragment.WeightFragment.WeightTabReportFragment;
import drarebex.blelib.permission.PermissionUtils;
import com.drarebex.health.relative.AppsLocalConfig;
import com.drarebex.health.relative.ExpandableLayout;
import com.drarebex.health.relative.ExpandableLayout.OnExpandListener;
import com.drarebex.health.relative.GalleryView;
import com.drarebex.health.service.BluetoothBuffer;
import com.drarebex.health.service.BroadCast;
import com.drarebex.health.service.BroadCastDataBean;
import drarebex.blelib.utils.BleLog;
import com.drarebex.health.utils.ShareUtil;
import com.sensun.baseutil.TipViewManager;
import com.util.Bitmap.BitmapUtil;
import com.util.Shake.ShakeListener;
import com.util.Shake.ShakeListener.OnShakeListener;
import com.util.dip2px.DensityUtil;

import fragment.FatWeightReportFragment2;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The fragment is also the click handler for every title-bar and tab button wired in init; onClick
 * dispatches on the view id.
 */
public class HomeFragment extends BaseFragment implements OnClickListener
{

	private static final String TAG = "HomeFragment";

    @BindView(R.id.ll_layout)
    LinearLayout llLayout;
    @BindView(R.id.tab_content)
    FrameLayout tabContent;
    /**
     * Built in onActivityCreated, which runs before onResume, where this object's Bluetooth and
     * location views are read.
     */
    TipViewManager tipViewManager;
    private final int GPS_REQUEST_CODE  = 10;
    private final int REQUEST_BLE_SETTINGS = 4;


	ImageView rightView;
	ImageView leftView;
	private GalleryView galleryListView;
	/**
	 * autoUser is a snapshot of isAutoUser taken in onCreateView. onEvent reads this field, while
	 * every other path calls isAutoUser again, so a preference change reaches onEvent only after
	 * the view is recreated.
	 */
	SharedPreferences sharedPreferences;
	boolean autoUser;
	/**
	 * Cleared in onCreateView and set on the first onResume, so the location permission check runs
	 * once per created view, not on every resume.
	 */
	boolean requestFlag = false;

	public interface OnUserListener
	{
		void OnUserChange(UserInfo user);
	}

	/**
	 * Called from the gallery click handler after userView with the tapped entry, including the
	 * add entry whose id is -1.
	 */
	public OnUserListener mUserListener = null;

	public void setUserChangeListener(OnUserListener listener)
	{
		mUserListener = listener;
	}

	/**
	 * Static, so it outlives fragment instances. When it is true, onResume makes the first stored
	 * user current and clears it, but only if at least one user exists.
	 */
	public static boolean IS_FIRST;

	private UserGalleryAdapter userGalleryAdapter;
	private ExpandableLayout userExL;
	private View homeLayout;
	private Activity activity;

	private CheckedTextView home_image, report_image, curve_image, his_image;
	private ImageView iv_delete, iv_heart;
	private TextView userName;
	/**
	 * Weight tolerance read by initData from the NearWeight3 preference, truncated to int, default
	 * 2. Only onBroadMsg uses this field; the frame parsers read the tolerance again themselves.
	 */
	int nearWeight = 0;
	private ShakeListener mShakeListener = null;
	private ShakeLitener mshakelisten = new ShakeLitener();
	private User_InfoDAO userInfoDAO = DAOFactory.getUserInfoDAOInstance();
	private User_RecordDAO userRecordDAO = DAOFactory
			.getUserRecordDAOInstance();
	/**
	 * -1 means no reading is held. Otherwise it is the raw integer weight of the last frame acted
	 * upon, e.g. 700 for hex 02 BC, not divided by 10. The parsers return early while a reading is
	 * held, so each weighing triggers the user lookup and the send only once.
	 */
	private int stabilizeWeight = -1;
	/**
	 * Returns false for device types 2, 3, 4 and 8 whatever the preference says; for any other
	 * type, or with no device, it follows the AutoUser preference, default false. Callers re-read
	 * it on each frame or click, so a preference change takes effect at once for them.
	 */
	private boolean isAutoUser()
	{
		SharedPreferences sharedPreferences = activity.getSharedPreferences("sp", activity.MODE_PRIVATE);
		if (MyApp.mDevice != null && (MyApp.mDevice.getDeviceType() == 8 || MyApp.mDevice.getDeviceType() == 2 || MyApp.mDevice.getDeviceType() == 4
				|| MyApp.mDevice.getDeviceType() == 3))
		{
			return false;
		}
		return sharedPreferences.getBoolean("AutoUser", false);
	}

	/**
	 * Set after sendUserInfo writes a command, and sendUserInfo refuses to send while it is set.
	 * It is cleared by a connect or disconnect, a saved record, a unit change, a shake, a user
	 * chosen while connected, and by frames the parsers take as a new weight.
	 */
	private boolean isSeed = false;
	/**
	 * Kilogram and pound values of the last AA frame in the default device branches, -1 when none
	 * is held. userView turns them into an offline record and then resets both to -1, so a reading
	 * is stored at most once.
	 */
	private float tempKgWeight = -1;
	private float tempLbWeight = -1;
	/**
	 * countWeight and bmi travel with tempKgWeight into the record userView builds; bmi is set
	 * only in autoSelectUser's default branch.
	 */
	private CountWeight countWeight;
	private BigDecimal bmi;
	private LinearLayout titlebar;
	boolean isSend;
	boolean isSendFat;
	/**
	 * sendUserInfoOne and sendWeightUserInfoOne let prepareSendOrder send once per weighing on A5
	 * and AA frames respectively. Zero-weight frames and the receiver's connection, user and
	 * select events re-arm them.
	 */
	private boolean sendUserInfoOne;
	private boolean sendWeightUserInfoOne;
	/**
	 * Set on a user-data change and cleared when a record is saved. While it is set,
	 * autoSelectUser neither opens the gallery nor sends when the current user has no stored
	 * weight.
	 */
	private boolean isSendUserinfo_comein;
	private static UserRecord userIB;
	/**
	 * Mirrors the delete button: true shows icon_pen1, false icon_pen. Opening the curve or
	 * history tab and a successful history delete both put it back to false.
	 */
	private boolean isdelete = false;
	private ImageView onShare;

	private FragmentManager fragmentManager;
	private BaseFragment currentFragment;
	private BaseFragment tabHomeFragment;
	private BaseFragment tabReportFragment;
	private BaseFragment tabCurveFragment;
	private BaseFragment tabHisFragment;
	/**
	 * Tags indexed by tab number 0 to 3. onCreateView finds restored children by the same tags, so
	 * this order must match the indices used in setTabSelection.
	 */
	private static final String[] FRAGMENT_TAG = {"tabHomefrag", "tabReportfrag", "tabCurvefrag", "tabHisfrag", "curveLimitFrag"};

	/**
	 * All stored users as last queried; the expand listener searches it for the current user's
	 * tile.
	 */
	private List<UserInfo> userList;
	private int selindex = 0;
	private static final String PRV_SELINDEX = "PREV_SELINDEX";

	/**
	 * Hears the device service's broadcasts only while resumed. ACTION_DATA_NOTI is in the filter,
	 * but the outer test below lets nothing through for it, including the copy onActivityResult
	 * sends.
	 */
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			final String action = intent.getAction();
			if (!"com.supra_elektronik.BodyMonitor.ACTION_DATA_NOTI".equals(action))
			{
				if ("com.supra_elektronik.BodyMonitor.ACTION_USER_DATA_CHANGE".equals(action))
				{
					// Reloads the user list first, so the gallery and title show the changed data
					// before userView runs.
					NotiUserChange();
					isSendUserinfo_comein = true;
					stabilizeWeight = -1;
					// userView persists SelectUser and, when connected, clears isSeed and sends
					// this user's info. Resetting the one-shot flags afterwards lets
					// prepareSendOrder send again on the next reading.
					userView(MyApp.mUser);
					sendUserInfoOne = false;
					sendWeightUserInfoOne = false;
				}
				else if ("com.supra_elektronik.BodyMonitor.ACTION_GATT_CONNECTED".equals(action))
				{
					Log.i("qqqqqq", "ACTION_GATT_CONNECTED");
					// A new connection starts with no held weight and nothing sent. In manual mode
					// the title bar opens the gallery; in auto mode an open gallery is closed and
					// locked, so the scale's reading picks the user.
					sendUserInfoOne = false;
					stabilizeWeight = -1;
					isMeasure = false;
					isSeed = false;
					sendWeightUserInfoOne = false;
					if (!isAutoUser())
					{
						userExL.setIsClick(true);
						titlebar.setOnClickListener(onExpandClick);
					}
					else if (userExL.isExpand())
					{
						userExL.ExpandClose();
						userExL.setIsClick(false);
					}
				}
				else if ("com.supra_elektronik.BodyMonitor.ACTION_GATT_DISCONNECTED".equals(action))
				{
					Log.i("qqqqqq", "ACTION_GATT_DISCONNECTED");
					// Closes the sync dialog and clears isClick, which gates the sync button, then
					// clears every measurement flag so the next connection starts fresh.
					stabilizeWeight = -1;
					isMeasure = false;
					userExL.setIsClick(true);
					if (dialog != null)
					{
						dialog.dismiss();
					}
					isClick = false;
					titlebar.setOnClickListener(onExpandClick);
					isSeed = false;
					sendUserInfoOne = false;
					sendWeightUserInfoOne = false;
					stabilizeWeight = -1;
					isMeasure = false;
				}
				else if ("com.supra_elektronik.BodyMonitor.ACTION_DATA_AVAILABLE".equals(action))
				{
					// isClick enables the sync button once any data has arrived. While
					// MyApp.IsSyncing is true, set by the sync button, frames are not parsed at
					// all. For device type 8 the same frame goes first through displayData and
					// then through data.
					isClick = true;
					if (!MyApp.IsSyncing)
					{
						displayData(intent.getStringExtra("com.supra_elektronik.BodyMonitor.EXTRA_DATA"));
						if (MyApp.mDevice != null && MyApp.mDevice.getDeviceType() == 8)
						{
							data(intent.getStringExtra("com.supra_elektronik.BodyMonitor.EXTRA_DATA"));
						}
					}
				}
				else if ("com.supra_elektronik.BodyMonitor.ACTION_SAVE_RECORD".equals(action))
				{
					// Clearing isSeed after a save lets the next weighing send user info again.
					isSendUserinfo_comein = false;
					Toast.makeText(activity, getString(R.string.saveRecord), Toast.LENGTH_SHORT).show();
					isSeed = false;
				}
				else if ("com.supra_elektronik.BodyMonitor.ACTION_DEVICE_NOTI".equals(action))
				{
					// The old home child goes, so setTabSelection builds a new home fragment for
					// the current device type.
					if (tabHomeFragment != null)
						fragmentManager.beginTransaction().remove(tabHomeFragment).commit();
					tabHomeFragment = null;
					setTabSelection(0);
				}
				else if ("com.supra_elektronik.BodyMonitor.ACTION_DELETEHIS_SUCCESS".equals(action))
				{
					// Leaves delete mode after the history tab reports a successful delete.
					isdelete = false;
					iv_delete.setImageDrawable(getResources().getDrawable(R.drawable.icon_pen));
				}
				else if ("com.supra_elektronik.BodyMonitor.ACTION_SELECT_USER".equals(action))
				{
					// userView broadcasts this action itself; hearing it re-arms prepareSendOrder
					// so the newly chosen user's info is sent on the next A5 frame.
					sendUserInfoOne = false;
				}
				else if ("com.supra_elektronik.BodyMonitor.ACTION_HISSYNC_SUCCESS".equals(action))
				{
					// Closes the progress dialog the sync button opened.
					if (dialog != null)
					{
						dialog.dismiss();
					}
				}
				else if ("com.supra_elektronik.BodyMonitor.ACTION_UNIT_CHANGE".equals(action)
						&& MyApp.mDevice != null && MyApp.mBluetoothLeService != null
						&& MyApp.mBluetoothLeService.ismConnect() == 2 && MyApp.mDevice.getDeviceType() == 8)
				{
					// Acted on only for device type 8 while ismConnect() returns 2. Clearing
					// isSeed first lets sendUserInfo resend with the unit now in
					// MyApp.selectWeightUnit.
					isSeed = false;
					sendUserInfo();
				}
			}
		}
	};

	/**
	 * Acts only on request 2, the AddUserActivity started from userView, with result code 1. The
	 * new user arrives under the User extra, becomes current and is stored as SelectUser.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 2 && resultCode == 1)
		{
			userList = userInfoDAO.queryAll(activity);
			userGalleryAdapter.setmData(userList);

			UserInfo user = (UserInfo) data.getExtras().getSerializable("User");
			if (user != null)
			{
				MyApp.setmUser(user);
			}
			SharedPreferences sharedPreferences = activity.getSharedPreferences("sp", activity.MODE_PRIVATE);
			SharedPreferences.Editor edit = sharedPreferences.edit();
			edit.putInt("SelectUser", user.getId());
			edit.commit();

			// A held reading means the scale already weighed someone with no user chosen, so the
			// new user's info is sent at once.
			if (stabilizeWeight != -1)
			{
				Log.i("ib体重", "发送用户信息");
				sendUserInfo();
			}

			if (userExL.isExpand())
			{
				userExL.ExpandClose();
			}

			userName.setText(user.getName());
			// Sent once the screen has resumed, so tabs that listen only while resumed hear it.
			userName.post(() -> BroadCast.Update(activity, "com.supra_elektronik.BodyMonitor.ACTION_SELECT_USER"));
			BroadCast.Update(activity, "com.supra_elektronik.BodyMonitor.ACTION_DATA_NOTI");
			((TabActivity) activity).getMenuView().NotiUserListView();
		}

	}

	/**
	 * Order matters: the fragment manager and any restored children are resolved before init and
	 * setTabSelection, so setTabSelection reuses the restored home child instead of adding a
	 * second one. The EventBus registration here pairs with the unregister in onDestroyView.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		homeLayout = inflater.inflate(R.layout.layout_home, container, false);
		activity = getActivity();
		sharedPreferences = activity.getSharedPreferences("sp", activity.MODE_PRIVATE);
		autoUser = isAutoUser();
		if(fragmentManager==null)
			fragmentManager = getFragmentManager();
		// After a restore the FragmentManager already holds the tab children. Re-binding the
		// fields by tag and running hideFragments keeps setTabSelection from adding duplicates;
		// report, curve and history are removed there, so only home is reused.
		if (null != savedInstanceState)
		{
			selindex = savedInstanceState.getInt(PRV_SELINDEX, selindex);
			tabHomeFragment = (BaseFragment)fragmentManager.findFragmentByTag(FRAGMENT_TAG[0]);
			tabReportFragment = (BaseFragment)fragmentManager.findFragmentByTag(FRAGMENT_TAG[1]);
			tabCurveFragment = (BaseFragment)fragmentManager.findFragmentByTag(FRAGMENT_TAG[2]);
			tabHisFragment = (BaseFragment)fragmentManager.findFragmentByTag(FRAGMENT_TAG[3]);

			FragmentTransaction transaction = fragmentManager.beginTransaction();
			hideFragments(transaction);
			transaction.commit();
		}
		init();
		setTabSelection(0);

		EventBus.getDefault().register(this);

		initData();
		unbinder = ButterKnife.bind(this,homeLayout);
		requestFlag = false;

		return homeLayout;
	}

	Unbinder unbinder = null;
	/**
	 * Reads the tolerance used by onBroadMsg; the frame parsers read it again on each lookup.
	 */
	private void initData()
	{
		SharedPreferences sharedPreferences = activity.getSharedPreferences("sp", activity.MODE_PRIVATE);
		try
		{
			// getFloat throws ClassCastException when NearWeight3 was stored as another type, and
			// the catch then falls back to 2. A stored 3.7 becomes 3 through the int cast.
			nearWeight = (int)sharedPreferences.getFloat("NearWeight3", 2.0f);
		}catch (Exception ex)
		{
			ex.printStackTrace();
			nearWeight = 2;
		}

	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		initTipView();
	}

	/**
	 * Called from onActivityCreated, so tipViewManager exists before onResume reads its views.
	 */
	private void initTipView()
	{
		//当fragment实例化后，动态添加
		tipViewManager = TipViewManager.newInstance(activity)
				//这是添加蓝牙状态监听布局，第一参数 -- 蓝牙状态布局  第二参 -- 显示时机(当前不用)
				.addBlue(null, null)
				//添加定位状态监听
				.addLocation(null, null)
				//添加权限检测监听
				.addPermission(null, null);
		//最后添加监听到最初的父布局，这样才可恢复整个界面
		tipViewManager.attachToLayoutHead(R.id.ll_layout);
	}


	/**
	 * 判断GPS是否开启
	 *
	 * @return true 表示开启
	 */
	private boolean checkGPSIsOpen()
	{
		boolean isOpen = false;
		// Network location counts as well, so a phone with only network positioning on passes and
		// no settings dialog is shown.
		LocationManager locationManager
				= (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		//gps定位
		isOpen = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		//网络定位
		isOpen = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || isOpen;
		return isOpen;
	}


	/**
	 *权限请求
	 */
	private void requestPermission() {
		// Fine or coarse location is enough. When already granted only the provider check runs;
		// otherwise the location group is requested and the provider check runs on grant. A denial
		// does nothing, and since requestFlag is set it is not asked again until the view is
		// recreated.
		boolean isLocationGranted = PermissionUtils.isGranted(Manifest.permission.ACCESS_FINE_LOCATION)|| PermissionUtils.isGranted(Manifest.permission.ACCESS_COARSE_LOCATION);
		if (isLocationGranted) {
			if (!checkGPSIsOpen()) {
				showDialog();
			}
		} else {
			PermissionUtils.permission("android.permission-group.LOCATION").callback(new PermissionUtils.FullCallback() {
				@Override
				public void onGranted(List<String> permissionsGranted) {
					if (!checkGPSIsOpen()) {
						showDialog();
					}
				}

				@Override
				public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
				}
			}).request();
		}
	}


	/**
	 *位置请求操作
	 */
	private void showDialog() {
		new AlertDialog.Builder(activity)
				.setMessage(getString(R.string.location_str))
				.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						d.dismiss();
						// 跳转GPS设置界面
						Intent intent = new Intent();
						intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						// onActivityResult acts on request 2 only, so coming back from the
						// settings screen with 12 changes nothing here.
						startActivityForResult(intent, 12);
					}
				})
				.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						d.dismiss();
					}
				}).show();
	}


	@Override
	public void onResume()
	{
		super.onResume();
		// The service is asked to keep the scale connection and scanning on every resume where it
		// exists.
		if (MyApp.mBluetoothLeService != null){
			MyApp.mBluetoothLeService.keepScaleAndScan();
		}

		TipViewManager.newInstance(activity);
		tipViewManager.getBlueView();
        tipViewManager.getLocationView();

		if(!requestFlag){
			// 判断是否需要打开位置权限
			requestPermission();
			requestFlag = true;
		}

		// The shake listener runs only in manual mode and is stopped in onPause; a shake opens the
		// gallery for a manual choice.
		boolean autoUser = isAutoUser();
		if (!autoUser)
		{
			mShakeListener = new ShakeListener(activity);
			mShakeListener.setOnShakeListener(mshakelisten);
			mShakeListener.start();
		}

		// Takes the first stored user once; with no users IS_FIRST stays true and the next resume
		// tries again.
		if (IS_FIRST)
		{
			List<UserInfo> userList = userInfoDAO.queryAll(activity);
			if (userList != null && userList.size() > 0 && userList.get(0) != null)
			{
				MyApp.setmUser(userList.get(0));
				userName.setText(MyApp.mUser.getName());// 更新用户名称
				IS_FIRST = false;
			}

		}

		// Without a service, or in manual mode, the title bar opens the gallery. In auto mode
		// while connected an open gallery is closed and locked, leaving the choice to the scale's
		// reading.
		if (MyApp.mBluetoothLeService != null)
		{

			if (!autoUser)
			{
				userExL.setIsClick(true);
				titlebar.setOnClickListener(onExpandClick);
			}
			else if (MyApp.mBluetoothLeService.mConnectionState == BluetoothProfile.STATE_CONNECTED)
			{
				if (userExL.isExpand())
				{
					userExL.ExpandClose();
					userExL.setIsClick(false);
				}
			}
		}
		else
		{
			userExL.setIsClick(true);
			titlebar.setOnClickListener(onExpandClick);
		}
		// Registered on every resume and unregistered in onPause; the two must stay paired because
		// unregistering a receiver that is not registered throws IllegalArgumentException.
		activity.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
	}

	@Override
	public void onHiddenChanged(boolean hidden)
	{
		// On being shown again the title shows whoever became current while the fragment was
		// hidden.
		super.onHiddenChanged(hidden);
		if(!hidden) {
			refresh();
		}
	}

	private void refresh()
	{
		if(MyApp.mUser!=null) {
			userName.setText(MyApp.mUser.getName());// 更新用户名称
			Log.d(TAG, "refresh: " + MyApp.mUser.getName());
		}
	}

	/**
	 * Static and rebuilt on each resume; every action the receiver tests must be added here or it
	 * is never delivered.
	 */
	private static IntentFilter makeGattUpdateIntentFilter()
	{
		final IntentFilter intentFilter = new IntentFilter();

		intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_DATA_NOTI");
		intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_USER_DATA_CHANGE");
		intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_DATA_AVAILABLE");
		intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_SAVE_RECORD");
		intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_DEVICE_NOTI");
		intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_DELETEHIS_SUCCESS");
		intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_SELECT_USER");
		intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_HISSYNC_SUCCESS");
		intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_UNIT_CHANGE");

		return intentFilter;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Stops the shake listener started in onResume, if one is running.
		if (mShakeListener != null)
		{
			mShakeListener.stop();
			mShakeListener = null;
		}
		activity.unregisterReceiver(mGattUpdateReceiver);
	}

	/**
	 * Finds every view by id from homeLayout, sizes the four tab icons to 30 dp squares, sends
	 * their clicks to this fragment and builds the gallery. It runs before ButterKnife.bind in
	 * onCreateView and does not use the bound fields.
	 */
	private void init()
	{

		int textImageSize = DensityUtil.dip2px(activity, 30);
		int textImageSizeH = DensityUtil.dip2px(activity, 30);

		home_image = (CheckedTextView) homeLayout.findViewById(R.id.home_image);
		report_image = (CheckedTextView) homeLayout.findViewById(R.id.report_image);
		curve_image = (CheckedTextView) homeLayout.findViewById(R.id.curve_image);
		his_image = (CheckedTextView) homeLayout.findViewById(R.id.his_image);
		iv_heart = (ImageView) homeLayout.findViewById(R.id.onHeart);
		onShare = (ImageView) homeLayout.findViewById(R.id.onShare);

		Drawable titleDrawable = getResources().getDrawable(R.drawable.tab_check_select1);
		titleDrawable = BitmapUtil.SetBound(titleDrawable, 0, 0,textImageSize, textImageSizeH);
		home_image.setCompoundDrawables(null, titleDrawable, null, null);

		titleDrawable = getResources().getDrawable(R.drawable.tab_check_select2);
		titleDrawable = BitmapUtil.SetBound(titleDrawable, 0, 0, textImageSize, textImageSizeH);
		report_image.setCompoundDrawables(null, titleDrawable, null, null);

		titleDrawable = getResources().getDrawable(R.drawable.tab_check_select3);
		titleDrawable = BitmapUtil.SetBound(titleDrawable, 0, 0, textImageSize, textImageSizeH);
		curve_image.setCompoundDrawables(null, titleDrawable, null, null);

		titleDrawable = getResources().getDrawable(R.drawable.tab_check_select4);
		titleDrawable = BitmapUtil.SetBound(titleDrawable, 0, 0, textImageSize, textImageSizeH);
		his_image.setCompoundDrawables(null, titleDrawable, null, null);

		// Only device type 3 shows the heart icon; with no device it keeps its layout visibility.
		if (MyApp.mDevice != null)
		{
			if (MyApp.mDevice.getDeviceType() == 3)
			{
				iv_heart.setVisibility(View.VISIBLE);
			}
			else
			{
				iv_heart.setVisibility(View.GONE);
			}
		}

		homeLayout.findViewById(R.id.home_layout).setOnClickListener(this);
		homeLayout.findViewById(R.id.report_layout).setOnClickListener(this);
		homeLayout.findViewById(R.id.curve_layout).setOnClickListener(this);
		homeLayout.findViewById(R.id.his_layout).setOnClickListener(this);

		homeLayout.findViewById(R.id.onBack).setOnClickListener(this);
		homeLayout.findViewById(R.id.galleryLeft).setOnClickListener(this);
		homeLayout.findViewById(R.id.galleryRight).setOnClickListener(this);
		homeLayout.findViewById(R.id.onAdd).setOnClickListener(this);
		homeLayout.findViewById(R.id.onDelete).setOnClickListener(this);
		homeLayout.findViewById(R.id.onHeart).setOnClickListener(this);
		homeLayout.findViewById(R.id.onSynch).setOnClickListener(this);

		userName = (TextView) homeLayout.findViewById(R.id.userNameTV);
		iv_delete = (ImageView) homeLayout.findViewById(R.id.onDelete);
		galleryListView = (GalleryView) homeLayout.findViewById(R.id.galleryListView);
		galleryListView.setmMenu(((TabActivity) activity).getDragLayout());

		leftView = (ImageView) homeLayout.findViewById(R.id.galleryLeft);
		rightView = (ImageView) homeLayout.findViewById(R.id.galleryRight);
		userExL = (ExpandableLayout) homeLayout.findViewById(R.id.expandLayout);
		// Expanding scrolls the gallery to the current user's tile and plays the push-in animation
		// on the arrow image; collapsing plays push-out.
		userExL.setOnExpandListener(new OnExpandListener()
		{
			@Override
			public void OnExpandListener(ViewGroup group, boolean expanded)
			{
				if (expanded)
				{
					// The current user's tile is selected; position 0 when it is not listed.
					int position = 0;
					for (int i = 0; i < userList.size(); i++)
						if (userList.get(i).getId() == MyApp.mUser.getId())
							position = i;
					galleryListView.setSelection(position);
					homeLayout.findViewById(R.id.userExpandImage).startAnimation(AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.expand_push_in));
				}
				else
				{
					homeLayout.findViewById(R.id.userExpandImage).startAnimation(AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.expand_push_out));
				}
			}
		});

		userGalleryAdapter = new UserGalleryAdapter(activity);
		galleryListView.setAdapter(userGalleryAdapter);
		galleryListView.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				userGalleryAdapter.SetItem(position);

				// Equal first and last visible positions mean one tile fits, so both arrows hide.
				// Otherwise the arrow at the selection's end of the visible range hides: with
				// positions 0 to 3 visible and 0 selected only the right arrow shows.
				if (galleryListView.getFirstVisiblePosition() == galleryListView.getLastVisiblePosition())
				{
					leftView.setVisibility(View.GONE);
					rightView.setVisibility(View.GONE);
				}
				else
				{
					if (galleryListView.getFirstVisiblePosition() == position)
					{
						leftView.setVisibility(View.GONE);
						rightView.setVisibility(View.VISIBLE);
					}
					else if (galleryListView.getLastVisiblePosition() == position)
					{
						leftView.setVisibility(View.VISIBLE);
						rightView.setVisibility(View.GONE);
					}
					else
					{
						leftView.setVisibility(View.VISIBLE);
						rightView.setVisibility(View.VISIBLE);
					}
				}

			}

			public void onNothingSelected(AdapterView<?> parent)
			{

			}
		});

		// A tap goes through userView, which either makes the user current or, for the add entry,
		// opens AddUserActivity, and then the outside listener hears of it.
		galleryListView.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				UserInfo user = userGalleryAdapter.getItem(position);

				userView(user);

				if (mUserListener != null)
				{
					mUserListener.OnUserChange(user);
				}

			}
		});

		titlebar = (LinearLayout) homeLayout.findViewById(R.id.titlebar);
		titlebar.setOnClickListener(onExpandClick);

		NotiUserChange();

	}

	/**
	 * In manual mode the gallery cannot open while isMeasure is set, and a toast says so; in auto
	 * mode the title bar toggles it freely.
	 */
	OnClickListener onExpandClick = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{

			// 用户显示列表
			boolean autoUser = isAutoUser();

			if (isMeasure && !autoUser)
			{
				Toast.makeText(activity, activity.getString(R.string.no_click), Toast.LENGTH_SHORT).show();
				return;
			}
			if (!userExL.isExpand())
			{
				userExL.ExpandOpen();

			}
			else
			{
				userExL.ExpandClose();
			}
		}
	};

	/**
	 * Reloads users into the gallery and, when no user is current yet, makes the first stored one
	 * current. Without an adapter only userList is refreshed.
	 */
	private void NotiUserChange()
	{
		userList = userInfoDAO.queryAll(activity);
		if(userGalleryAdapter==null)
			return;
		userGalleryAdapter.setmData(userList);
		if (MyApp.mUser == null)
		{
			if(userList!=null && userList.size()>0 && userList.get(0)!=null)
				MyApp.setmUser(userList.get(0));
		}
		if (MyApp.mUser != null)
			userName.setText(MyApp.mUser.getName());
	}

	/**
	 * Makes the user current, stores SelectUser, closes the gallery and broadcasts
	 * ACTION_SELECT_USER. An id of -1 is the gallery's add entry: it opens AddUserActivity
	 * instead, whose result returns to onActivityResult with request 2.
	 */
	private void userView(UserInfo user)
	{

		if (user.getId() == -1)
		{
			Intent intent = new Intent();
			intent.setClass(activity, AddUserActivity.class);
			startActivityForResult(intent, 2);
		}
		else
		{
			userName.setText(user.getName());
			MyApp.setmUser(user);
			Log.e("userView", new Gson().toJson(MyApp.mUser) + "   HomeFragment");

			SharedPreferences sharedPreferences = activity.getSharedPreferences("sp", activity.MODE_PRIVATE);
			SharedPreferences.Editor edit = sharedPreferences.edit();
			boolean autoUser = isAutoUser();
			edit.putInt("SelectUser", user.getId());
			edit.commit();
			// 非自动用户且未连接时，把已测得的体重作为离线记录保存
			if (!autoUser && (MyApp.mDevice == null || MyApp.mBluetoothLeService == null || !MyApp.mBluetoothLeService.isConnect()))
			{
				// A reading is needed in both units. Only device types 1 and 5 build the record;
				// for other types the held values are just dropped, and in both cases they reset
				// to -1.
				if (tempKgWeight != -1 && tempLbWeight != -1)
				{
					if (MyApp.mDevice.getDeviceType() == 1 || MyApp.mDevice.getDeviceType() == 5)
					{
						userIB = new UserRecord();
						userIB.setUserId(MyApp.mUser.getId());
						userIB.setDataType(MyApp.mDevice.getDeviceType());
						userIB.setSignDate(Calendar.getInstance().getTime());
						userIB.setWeight(countWeight);
						// BMI is rounded half-up to one decimal, so 22.45 becomes 22.5.
						userIB.setBmi(bmi.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue());
						userIB.setBirthDate(MyApp.mUser.getBirthDate());
						userIB.setCountHeight(MyApp.mUser.getCountHeight());
						userIB.setName(MyApp.mUser.getName());
						userIB.setSex(MyApp.mUser.getSex());
						Bundle bundle = new Bundle();
						bundle.putSerializable("userIB", userIB);
						BroadCast.Update(getActivity(), "com.supra_elektronik.BodyMonitor.ACTION_SAVE_DISCONNECT_IB_DATA", bundle);
					}
					tempKgWeight = -1;
					tempLbWeight = -1;
				}
			}
			else
			{
				BleLog.i("HomeFragment", "userView  ----sendUserInfo");

				// Clearing isSeed first lets sendUserInfo send for the newly chosen user even if a
				// command went out for the previous one.
				isSeed = false;
				sendUserInfo();
			}

			if (userExL.isExpand())
			{
				userExL.ExpandClose();
			}

			BroadCast.Update(activity, "com.supra_elektronik.BodyMonitor.ACTION_SELECT_USER");

		}

	}

	/**
	 * Hides home, discards the other three children, then shows or builds the child for index; 0
	 * and any value outside 1 to 3 land on home. Home is built once per device and reused, while
	 * report, curve and history are built fresh on every visit.
	 */
	public void setTabSelection(int index)
	{
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);

		// With no device the method returns before commit, so the hide and removals queued above
		// are not applied, although hideFragments already set the three fields to null.
		if(MyApp.mDevice==null)
			return;

		switch (index)
		{
			default:
				if (tabHomeFragment == null)
				{
					Log.i("tab", "tabCurveFragment==null");
					tabHomeFragment = DeviceTypeUI(index,MyApp.mDevice==null?-1:MyApp.mDevice.getDeviceType());
					transaction.add(R.id.tab_content, tabHomeFragment, FRAGMENT_TAG[0]);
				}
				else
				{
					Log.i("tab", "tabCurveFragment!=null");
					transaction.show(tabHomeFragment);
				}
				currentFragment = tabHomeFragment;
				break;

			case 1:
				if (tabReportFragment == null)
				{
					tabReportFragment = DeviceTypeUI(1,MyApp.mDevice.getDeviceType());
					transaction.add(R.id.tab_content, tabReportFragment, FRAGMENT_TAG[1]);
				}
				currentFragment = tabReportFragment;
				break;

			case 2:
				if (tabCurveFragment == null)
				{
					tabCurveFragment = DeviceTypeUI(2,MyApp.mDevice.getDeviceType());
					transaction.add(R.id.tab_content, tabCurveFragment, FRAGMENT_TAG[2]);
				}
				currentFragment = tabCurveFragment;
				// Opening curve or history leaves delete mode.
				iv_delete.setImageDrawable(getResources().getDrawable(R.drawable.icon_pen));
				isdelete = false;
				break;

			case 3:
				if (tabHisFragment == null)
				{
					tabHisFragment = DeviceTypeUI(3,MyApp.mDevice.getDeviceType());
					transaction.add(R.id.tab_content, tabHisFragment, FRAGMENT_TAG[3]);
				}
				currentFragment = tabHisFragment;
				iv_delete.setImageDrawable(getResources().getDrawable(R.drawable.icon_pen));
				isdelete = false;
				break;
		}
		transaction.commit();

		// The share handler is set again on each selection and acts on whichever child is current
		// at click time.
		onShare.setOnClickListener(view -> {
			onShare();
		});

	}


	/**
	 * create ui for device type
	 * @param type tab index
	 * @param devicetype device type
	 */
	private BaseFragment DeviceTypeUI(int type,int devicetype){
		Log.i("tab", "设备类型" + devicetype);

		// Device types 2, 8 and 9 share one fragment family and 4 has its own; 3 picks foreign or
		// inland classes by MyApp.IsForeignVersion. Every other type, including -1, gets the plain
		// weight family. Within a family 1 is report, 2 curve, 3 history and anything else home.
		switch (devicetype){
			case 2:
			case 8:
			case 9:
				switch (type) {
					case 1: // report
						return new FatWeightReportFragment2();
					case 2: // curve
						return new FatWeightTabCurveFragment();
					case 3: // his
						return new FatWeightTabHisFragment();
					default: // home
						return new FatWeightTabHomeFragment();
				}
			case 4:
				switch (type) {
					case 1: // report
						return new BodyCompositionTabReportFragment();
					case 2: // curve
						return new BodyCompositionTabCurveFragment();
					case 3: // his
						return new BodyCompositionTabHisFragment();
					default: // home
						return new BodyCompositionTabHomeFragment();
				}
			case 3:
				switch (type) {
					case 1: // report
						return MyApp.IsForeignVersion?new HeartFatWeightReportFragment():new com.drarebex.health.fragment.HeartFatWeightFragment.Inland.HeartFatWeightReportFragment();
					case 2: // curve
						return MyApp.IsForeignVersion?new HeartFatWeightTabCurveFragment():new com.drarebex.health.fragment.HeartFatWeightFragment.Inland.HeartFatWeightTabCurveFragment();
					case 3: // his
						return MyApp.IsForeignVersion?new HeartFatWeightTabHisFragment():new com.drarebex.health.fragment.HeartFatWeightFragment.Inland.HeartFatWeightTabHisFragment();
					default: // home
						return MyApp.IsForeignVersion?new HeartFatWeightTabHomeFragment():new com.drarebex.health.fragment.HeartFatWeightFragment.Inland.HeartFatWeightTabHomeFragment();
				}
			default:
				switch (type) {
					case 1: // report
						return new WeightTabReportFragment();
					case 2: // curve
						return new WeightTabCurveFragment();
					case 3: // his
						return new WeightTabHisFragment();
					default: // home
						return new WeightTabHomeFragment();
				}
		}
	}

	/**
	 * hide the home fragment and remove the other tab fragments
	 * @param transaction
	 */
	private void hideFragments(FragmentTransaction transaction)
	{
		// Setting the fields to null is what makes setTabSelection build new report, curve and
		// history children next time.
		if (tabHomeFragment != null)
		{
			transaction.hide(tabHomeFragment);
		}
		if (tabReportFragment != null)
		{
			transaction.remove(tabReportFragment);
			tabReportFragment = null;
		}
		if (tabCurveFragment != null)
		{
			transaction.remove(tabCurveFragment);
			tabCurveFragment = null;
		}
		if (tabHisFragment != null)
		{
			transaction.remove(tabHisFragment);
			tabHisFragment = null;
		}
	}



	/**
	 * Needs a device and a connected service, and does nothing while isSeed is set. Types 2, 3 and
	 * 4 fill bytes 2 to 7 of a BluetoothBuffer array and write it; type 8 goes through
	 * AddUserInfo. For other types no command is written, yet ACTION_SEED_USERINFO is still
	 * broadcast at the end.
	 */
	private void sendUserInfo()
	{
		if (MyApp.mDevice == null || MyApp.mBluetoothLeService == null || !MyApp.mBluetoothLeService.isConnect())
		{
			return;
		}

		if (isSeed)
		{
			return;
		}

		int deviceType = MyApp.mDevice.getDeviceType();

		if (deviceType == 2 || deviceType == 3 || deviceType == 4)
		{

			// The buffer is a static array, so the bytes written here stay in it for every later
			// send.
			byte[] bufcmd;
			if (MyApp.mDevice.getDeviceType() == 4)
			{
				bufcmd = BluetoothBuffer.sendBodyBuffer;
			}
			else
			{
				bufcmd = BluetoothBuffer.sendFatBuffer;
			}

			UserInfo user = MyApp.mUser;
			// A sex value of 1 maps to 0, any other value to 1.
			int sex = user.getSex() == 1 ? 0 : 1;
			int userId = 1;
			// u_id must parse as an integer; null, the text null and non-numeric values all fall
			// back to 1.
			String u_id = user.getU_id();
			if (u_id == null || u_id.equals("null"))
				userId = 1;
			else
				try
				{
					userId = Integer.valueOf(u_id);
				}
				catch (NumberFormatException e)
				{
					e.printStackTrace();
					userId = 1;
				}

			// Byte 2 is the user number with 0x80 added when getSex() is not 1: user 3 gives 0x03
			// when getSex() is 1 and 0x83 otherwise.
			int paramInt = sex == 0 ? 0 : 8;
			userId = userId + paramInt * 0x10;

			// Converting to hex and parsing back yields the same number, so the byte is simply the
			// low 8 bits of the value; the same holds for age and height below.
			String s = Long.toHexString(userId);
			bufcmd[2] = (byte) Integer.parseInt(s, 16);

			int age = user.getAge();
			String s3 = Long.toHexString(age).toUpperCase();
			bufcmd[3] = (byte) Integer.parseInt(s3, 16);

			int heightcm = user.getCountHeight().getCmHeight();
			s3 = Long.toHexString(heightcm);
			bufcmd[4] = (byte) Integer.parseInt(s3, 16);

			int high = 0;
			int low = 0;
			// Devices other than type 4 also get the value feet*120 + inches split over bytes 5
			// and 6. For 5 ft 9 in: 5*120+9 = 609 = 0x261, padded to 0261, so byte 5 is 0x02 and
			// byte 6 is 0x61. The padding covers 2- and 3-digit hex only.
			if (MyApp.mDevice.getDeviceType() != 4)
			{
				s3 = Long.toHexString(user.getCountHeight().getFtHeight() * 120 + user.getCountHeight().getInHeight());
				if (s3.length() == 2)
					s3 = "00" + s3;
				else if (s3.length() == 3)
					s3 = "0" + s3;
				String s4 = s3.substring(0, 2);
				bufcmd[5] = (byte) Integer.parseInt(s4, 16);
				high = Integer.valueOf(s4, 16);
				s4 = s3.substring(2, 4);
				bufcmd[6] = (byte) Integer.parseInt(s4, 16);
				low = Integer.valueOf(s4, 16);
			}

			// 前面各字节相加，取低字节填入累加和
			s = Long.toHexString(userId + 16 + age + heightcm + high + low).toUpperCase();
			bufcmd[7] = (byte) Integer.parseInt(s.substring(s.length() - 2, s.length()), 16);

			Log.e("911111", "WriteChar");
			MyApp.mBluetoothLeService.WriteChar(bufcmd);

			// Blocks further sends until isSeed is cleared by one of the events listed at the
			// field.
			isSeed = true;

		}
		else if (deviceType == 8)
		{
			// Sends gender, height in cm, age, getLifeMode, the unit in MyApp.selectWeightUnit and
			// the current weight truncated to int, with u_id zero-padded to four characters as the
			// PIN.
			UserInfo user = MyApp.mUser;

			int gender = user.getSex() == 1 ? 0 : 1;
			int height = user.getCountHeight().getCmHeight();
			int age = user.getAge();
			int activity = user.getLifeMode();
			int target = (int) user.getCurrentWeight();

			BleLog.e("HomeFragment", user.getU_id());

			String pin = getPin(user.getU_id());

			if (MyApp.mBluetoothLeService != null)
			{

				MyApp.mBluetoothLeService.AddUserInfo(pin, gender, height, age, activity, MyApp.selectWeightUnit, target);
				isSeed = true;

			}
		}

		Log.d(TAG, "sendUserInfo: send ");
		BroadCast.Update(activity, "com.supra_elektronik.BodyMonitor.ACTION_SEED_USERINFO");

	}

	/**
	 * Left-pads with zeros to four characters: 7 gives 0007 and 123 gives 0123; a u_id of four or
	 * more characters comes back unchanged.
	 */
	private String getPin(String u_id)
	{
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < 4 - u_id.length(); i++)
		{
			builder.append("0");
		}
		String pin = builder.append(u_id).toString();
		return pin;
	}

	/**
	 * Second parser for the same frame; in this class the receiver calls it only for device type
	 * 8, after displayData. It first updates isSeed from the frame, then for each device type
	 * either returns because the reading is already held or acts on it.
	 */
	private void data(String data)
	{

		if (data == null)
		{
			return;
		}
		// Frames are dash-separated hex strings, e.g. FF-A5-02-BC-..., so field n is byte n of the
		// frame; seven or more fields are required.
		String[] dataStrings = data.split("-");
		if (dataStrings.length > 6)
		{
			if(MyApp.mDevice == null){
				return ;
			}
			int deviceType = MyApp.mDevice.getDeviceType();
			if (deviceType != 7 && deviceType != 8)
			{
				// A5 then 10 in fields 1 and 2 sets isSeed, and BE in field 6 clears it.
				if (dataStrings[1].equals("A5") && dataStrings[2].equals("10"))
				{
					isSeed = true;
				}
				if (dataStrings[6].equals("BE"))
				{
					isSeed = false;
				}
				if (isSeed)
				{
					// Both contains tests check substrings of fixed text, so A5 or AA pass in
					// field 1 and A0 in field 6, as would a shorter piece such as A. On a passing
					// frame a weight over 3000, or one within 4 of the hold (700 held, 703
					// arrives), returns; 706 clears isSeed.
					if (dataStrings[0].equals("FF") && "A5-AA".contains(dataStrings[1]) && "A0".contains(dataStrings[6]))
					{
						String hexStr = dataStrings[2] + dataStrings[3];
						BigDecimal kgBigDecimal = new BigDecimal(Integer.valueOf(hexStr, 16));
						if (kgBigDecimal.intValue() > 3000)
						{
							return;
						}
						if (Math.abs(kgBigDecimal.intValue() - stabilizeWeight) < 5)
						{
							return;
						}
						isSeed = false;
					}
				}
				Log.e("isSeed", "isSeed2:" + isSeed);
			}
			else
			{
				// Types 7 and 8 need at least 13 fields; fields 5 and 6 select the case.
				if (dataStrings.length < 13)
					return;
				// 03 80 with AA in field 12 clears isSeed, and 03 81 sets it.
				if (dataStrings[5].equals("03") && dataStrings[6].equals("80") && dataStrings[12].trim().equals("AA"))
				{
					isSeed = false;
				}

				if (dataStrings[5].equals("03") && dataStrings[6].equals("81"))
				{
					isSeed = true;
				}

				if (dataStrings[5].equals("03") && dataStrings[6].equals("82"))
				{
					if (dataStrings.length < 16)
						return;
					if (dataStrings[7].equals("00"))
					{
						String hexStr = dataStrings[12] + dataStrings[13];
						// For 03 82 with 00 in field 7, fields 12 and 13 hold a value in tenths:
						// 02 EE is 750, 75.0, which leaves isSeed alone; 03 20 is 800, 80.0, which
						// clears it, as does anything under 4.0.
						BigDecimal kgBigDecimal = new BigDecimal(Integer.valueOf(hexStr, 16) / 10F).setScale(1, BigDecimal.ROUND_HALF_UP);

						if (kgBigDecimal.floatValue() < 4 || kgBigDecimal.floatValue() > 75)
						{
							isSeed = false;
						}
					}
				}

				if (isSeed)
				{
					if (dataStrings.length < 13)
						return;

					if (dataStrings[0].equals("FF") && "A5-AA".contains(dataStrings[1]) && "A0".contains(dataStrings[6]))
					{
						String hexStr = dataStrings[7] + dataStrings[8];
						BigDecimal kgBigDecimal = new BigDecimal(Integer.valueOf(hexStr, 16)).setScale(1, BigDecimal.ROUND_HALF_UP);
						if (kgBigDecimal.intValue() > 3000)
						{
							return;
						}
						if (Math.abs(kgBigDecimal.intValue() - stabilizeWeight) < 5)
						{
							return;
						}
						isSeed = false;
					}

				}
			}

			// opExpand is set when the weight does not single out one user; the gallery then opens
			// for a manual choice instead of sending.
			boolean opExpand = false;

			// For type 2, AA in field 6 is the value acted on and A0 clears the hold. Fields 2 and
			// 3 hold the weight in tenths: 02 BC is 700, looked up as 70.0 within the NearWeight3
			// tolerance. Exactly one match selects that user; none or several open the gallery.
			if (deviceType == 2)
			{
				if (dataStrings[0].equals("FF") && "A5-AA".contains(dataStrings[1]) && "A0-AA".contains(dataStrings[6]))
				{
					String hexStr = dataStrings[2] + dataStrings[3];
					BigDecimal kgBigDecimal = new BigDecimal(Integer.valueOf(hexStr, 16));
					// A frame repeating the held weight is ignored, so the lookup runs once per
					// reading.
					if (kgBigDecimal.intValue() == stabilizeWeight)
					{
						return;
					}
					if (dataStrings[6].equals("AA"))
					{
						int nearWeight =(int) AppsLocalConfig.readConfig(activity,"sp", "NearWeight3", 2,1);
						List<UserInfo> userNearList = userInfoDAO.queryByNearWeight(activity,kgBigDecimal.floatValue() / 10, nearWeight);
						if (userNearList.size() == 1)
						{
							userView(userNearList.get(0));
						}
						else
						{
							opExpand = true;
						}

						if (opExpand)
						{
							if (!userExL.isExpand())
							{
								userExL.ExpandOpen();
								userExL.setIsClick(true);
							}
						}
						else
						{
							sendUserInfo();
						}
						// Held after the lookup so the repeat frames that follow return early.
						stabilizeWeight = kgBigDecimal.intValue();
					}
					else
					{
						if (userExL.isExpand())
						{
							userExL.ExpandClose();
							userExL.setIsClick(false);
						}
						stabilizeWeight = -1;
					}
				}
			}
			else if (deviceType == 3)
			{
				// Same flow for type 3, keyed on A5 in field 1 and 1A or F1 in field 6, with 1A as
				// the value acted on.
				if (dataStrings[0].equals("FF") && dataStrings[1].equals("A5") && "1A-F1".contains(dataStrings[6]))
				{
					String hexStr = dataStrings[2] + dataStrings[3];
					BigDecimal kgBigDecimal = new BigDecimal(Integer.valueOf(hexStr, 16));

					if (kgBigDecimal.intValue() == stabilizeWeight)
					{
						return;
					}

					if (dataStrings[6].equals("1A"))
					{
						int nearWeight = (int) AppsLocalConfig.readConfig(activity,"sp", "NearWeight3", 2,1);
						List<UserInfo> userNearList = userInfoDAO.queryByNearWeight(activity,kgBigDecimal.floatValue() / 10, nearWeight);
						if (userNearList.size() == 1)
						{
							userView(userNearList.get(0));
						}
						else
						{
							opExpand = true;
						}
						if (opExpand)
						{
							if (!userExL.isExpand())
							{
								userExL.ExpandOpen();
								userExL.setIsClick(true);
							}
						}
						else
						{
							sendUserInfo();
						}
						stabilizeWeight = kgBigDecimal.intValue();
					}
					else
					{
						if (userExL.isExpand())
						{
							userExL.ExpandClose();
							userExL.setIsClick(false);
						}
						stabilizeWeight = -1;
					}
				}
			}
			else if (deviceType == 4)
			{
				// Same flow for type 4, with 1A or 10 in field 6 and 1A acted on.
				if (dataStrings[0].equals("FF") && dataStrings[1].equals("A5") && "1A-10".contains(dataStrings[6]))
				{
					String hexStr = dataStrings[2] + dataStrings[3];
					BigDecimal kgBigDecimal = new BigDecimal(Integer.valueOf(hexStr, 16));
					if (kgBigDecimal.intValue() == stabilizeWeight)
					{
						return;
					}

					if (dataStrings[6].equals("1A"))
					{
						int nearWeight =(int) AppsLocalConfig.readConfig(activity,"sp", "NearWeight3", 2,1);
						List<UserInfo> userNearList = userInfoDAO.queryByNearWeight(activity,kgBigDecimal.floatValue() / 10, nearWeight);
						if (userNearList.size() == 1)
						{
							userView(userNearList.get(0));
						}
						else
						{
							opExpand = true;
						}

						if (opExpand)
						{
							if (!userExL.isExpand())
							{
								userExL.ExpandOpen();
								userExL.setIsClick(true);
							}
						}
						else
						{
							sendUserInfo();
						}

						stabilizeWeight = kgBigDecimal.intValue();

					}
					else
					{
						if (userExL.isExpand())
						{
							userExL.ExpandClose();
							userExL.setIsClick(false);
						}
						stabilizeWeight = -1;
					}
				}
			}
			else if (deviceType == 7 || deviceType == 8)
			{
				// Types 7 and 8 do no user lookup: a 03 80 frame with AA in field 12 sends user
				// info and holds fields 7 and 8 as the weight; any other value there goes to
				// resetUserExl, which clears the hold.
				if (dataStrings[5].equals("03") && dataStrings[6].equals("80"))
				{
					if (dataStrings.length < 13)
						return;
					String hexStr = dataStrings[7] + dataStrings[8];
					BigDecimal kgBigDecimal = new BigDecimal(Integer.valueOf(hexStr, 16)).setScale(1, BigDecimal.ROUND_HALF_UP);

					if (kgBigDecimal.intValue() == stabilizeWeight)
					{
						return;
					}

					if (dataStrings[12].trim().equals("AA"))
					{
						sendUserInfo();
						stabilizeWeight = kgBigDecimal.intValue();
					}
					else
					{
						resetUserExl(kgBigDecimal);
					}
				}
			}
			else
			{
				// Other types also keep the kg and lb values from fields 2-3 and 4-5, each divided
				// by 10 and rounded half-up to one decimal (02 BC gives 70.0), for userView's
				// offline record.
				if (dataStrings[0].equals("FF") && "A5-AA".contains(dataStrings[1]) && "A0-AA".contains(dataStrings[6]))
				{
					String hexStr = dataStrings[2] + dataStrings[3];
					BigDecimal kgBigDecimal = new BigDecimal(Integer.valueOf(hexStr, 16));
					if (kgBigDecimal.intValue() == stabilizeWeight)
					{
						return;
					}
					if (dataStrings[6].equals("AA"))
					{
						tempKgWeight = kgBigDecimal.divide(new BigDecimal(10), 1, BigDecimal.ROUND_HALF_UP).floatValue();
						hexStr = dataStrings[4] + dataStrings[5];
						BigDecimal lbBigDecimal = new BigDecimal(Integer.valueOf(hexStr, 16));
						tempLbWeight = lbBigDecimal.divide(new BigDecimal(10), 1, BigDecimal.ROUND_HALF_UP).floatValue();

						countWeight = new CountWeight();
						countWeight.setKgWeight(tempKgWeight);
						countWeight.setLbWeight(tempLbWeight);

						int nearWeight =(int) AppsLocalConfig.readConfig(activity,"sp", "NearWeight3", 2,1);
						List<UserInfo> userNearList = userInfoDAO.queryByNearWeight(activity,kgBigDecimal.floatValue() / 10, nearWeight);
						Log.d(TAG, "onEvent: " + new Gson().toJson(userNearList));
						if (userNearList.size() == 1)
						{
							userView(userNearList.get(0));
						}
						else
						{
							opExpand = true;
						}

						if (opExpand)
						{
							if (!userExL.isExpand())
							{
								userExL.ExpandOpen();
								userExL.setIsClick(true);
							}
						}
						else
						{
							sendUserInfo();
						}
						stabilizeWeight = kgBigDecimal.intValue();

					}
					else
					{
						if (userExL.isExpand())
						{
							userExL.ExpandClose();
							userExL.setIsClick(false);
						}
						stabilizeWeight = -1;
						tempKgWeight = -1;
						tempLbWeight = -1;
					}
				}
			}
		}
	}

	/**
	 * Entry point for each frame from the receiver. Device type 0 and null frames are skipped.
	 * Auto mode goes to autoSelectUser, which may choose a user from the weight; manual mode goes
	 * to prepareSendOrder, which only sends the current user's info.
	 */
	private void displayData(String data)
	{
		BleLog.d(TAG, "HomeFragmentdisplayData:" + data);
		if (MyApp.mDevice != null && MyApp.mDevice.getDeviceType() == 0)
		{
			BleLog.d(TAG, "HomeFragment>>>>>");
			return;
		}

		if (data != null)
		{
			String[] dataStrings = data.split("-");

			SharedPreferences sharedPreferences = activity.getSharedPreferences("sp", activity.MODE_PRIVATE);
			boolean autoUser = isAutoUser();
			Log.d(TAG, "autoUser" + autoUser);
			if (autoUser)
			{
				autoSelectUser(dataStrings, sharedPreferences);
			}
			else
			{
				prepareSendOrder(dataStrings);
			}

		}
	}

	/**
	 * True while a weighing is under way in manual mode; onExpandClick refuses to open the gallery
	 * while it is set.
	 */
	private boolean isMeasure = false;
	private boolean islockMeasure = false;

	/**
	 * Like data it first updates isSeed, then handles the frame by device type. Here the hold
	 * check returns whenever any weight is held, not only an equal one, so each reading is acted
	 * on once until the hold is cleared.
	 */
	private void autoSelectUser(String[] dataStrings, SharedPreferences sharedPreferences)
	{

		if(MyApp.mDevice == null){
			return ;
		}
		if (dataStrings.length > 6)
		{
			if (dataStrings[1].equals("A5") && dataStrings[2].equals("10"))
			{
				isSeed = true;
			}
			if (isSeed)
			{
				// For types other than 8, a passing A0 frame within 4 of the hold returns from the
				// whole method: hold 700 and frame 702 end processing here, while 710 clears
				// isSeed and carries on.
				if (MyApp.mDevice.getDeviceType() != 8)
				{
					if (dataStrings[0].equals("FF") && "A5-AA".contains(dataStrings[1]) && "A0".contains(dataStrings[6]))
					{
						String hexStr = dataStrings[2] + dataStrings[3];
						BigDecimal kgBigDecimal = new BigDecimal(Integer.valueOf(hexStr, 16));
						if (Math.abs(kgBigDecimal.intValue() - stabilizeWeight) < 5)
						{
							return;
						}
						isSeed = false;
					}
				}

				// While isSeed is set, frames with 7 to 12 fields end here, because the 03 checks
				// below read fields up to 12.
				if (dataStrings.length < 13)
					return;
				if (dataStrings[5].equals("03") && dataStrings[6].equals("80"))
				{
					if (dataStrings[12].trim().equals("AA"))
					{
						isSeed = false;
					}
				}

				if (dataStrings[5].equals("03") && dataStrings[6].equals("81"))
				{
					isSeed = true;
				}
				if (dataStrings[5].equals("03") && dataStrings[6].equals("82"))
				{
					if (dataStrings.length < 16)
						return;
					if (dataStrings[7].equals("00"))
					{
						String hexStr = dataStrings[12] + dataStrings[13];
						BigDecimal kgBigDecimal = new BigDecimal(Integer.valueOf(hexStr, 16) / 10F).setScale(1, BigDecimal.ROUND_HALF_UP);

						if (kgBigDecimal.floatValue() < 4 || kgBigDecimal.floatValue() > 75)
						{
							isSeed = false;
						}
					}
				}

				if (isSeed)
				{
					if (dataStrings.length < 13)
						return;

					if (dataStrings[0].equals("FF") && "A5-AA".contains(dataStrings[1]) && "A0".contains(dataStrings[6]))
					{
						String hexStr = dataStrings[7] + dataStrings[8];
						BigDecimal kgBigDecimal = new BigDecimal(Integer.valueOf(hexStr, 16)).setScale(1, BigDecimal.ROUND_HALF_UP);
						if (kgBigDecimal.intValue() > 3000)
						{
							return;
						}
						if (Math.abs(kgBigDecimal.intValue() - stabilizeWeight) < 5)
						{
							return;
						}
						isSeed = false;
					}

				}
			}
			boolean opExpand = false;

			int deviceType = MyApp.mDevice.getDeviceType();
			if (deviceType == 2)
			{

				if (dataStrings[0].equals("FF") && "A5-AA".contains(dataStrings[1]) && "A0-AA".contains(dataStrings[6]))
				{
					String hexStr = dataStrings[2] + dataStrings[3];
					BigDecimal kgBigDecimal = new BigDecimal(Integer.valueOf(hexStr, 16));

					// A zero weight re-arms sendUserInfoOne for prepareSendOrder.
					if (kgBigDecimal.intValue() == 0)
						sendUserInfoOne = false;

					// This check comes before the field 6 test, so while a weight is held every
					// frame returns, A0 included; the hold is then cleared only from outside, such
					// as by the receiver's connection and user-data events.
					if (stabilizeWeight != -1)
					{
						return;
					}
					if (dataStrings[6].equals("AA"))
					{
						// Blocks the sync button while an AA reading is handled; the A0 branch
						// below and prepareSendOrder clear it.
						MyApp.isMeasure_noSync = true;
						Log.i("收到数据", "AAAA");

						int nearWeight = 2;
						try
						{
							nearWeight = (int) sharedPreferences.getFloat("NearWeight3", 2.0f);
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
						}

						Log.e("opExpand", "kgBigDecimal=" + kgBigDecimal.floatValue() / 10 + ",nearWeight=" + nearWeight);

						List<UserInfo> userNearList = userInfoDAO.queryByNearWeight(activity,kgBigDecimal.floatValue() / 10, nearWeight);
						List<UserInfo> userList = userInfoDAO.queryAll(activity);
						Log.d(TAG, "userNearList: " + new Gson().toJson(userNearList));

						// With one stored user, or exactly one near match, a user is chosen: the
						// near match when there is one, otherwise the only stored user.
						if (userList.size() == 1 || userNearList.size() == 1)
						{
							if (userNearList.size() == 0)
								userView(userList.get(0));
							else
								userView(userNearList.get(0));
						}
						else
						{
							// Right after a user-data change, a current user with no stored weight
							// leaves opExpand false, so the send below runs instead of the gallery
							// opening.
							if (isSendUserinfo_comein && MyApp.mUser.getCurrentWeight() == 0)
							{
								// 第一次进入

							}
							else
							{
								opExpand = true;
							}

						}

						// MyApp.IsopExpand suppresses both the gallery and the send for one
						// reading and is cleared here.
						if (!MyApp.IsopExpand)
						{
							if (opExpand)
							{
								if (!userExL.isExpand())
								{
									userExL.ExpandOpen();
									userExL.setIsClick(true);
								}
							}
							else
							{
								sendUserInfo();
								Log.i("收到数据", "sendUserInfo");
							}
						}
						else
						{
							MyApp.IsopExpand = false;
						}

						stabilizeWeight = kgBigDecimal.intValue();
					}
					else
					{
						MyApp.isMeasure_noSync = false;
						if (userExL.isExpand())
						{
							userExL.ExpandClose();
							userExL.setIsClick(false);
						}
						stabilizeWeight = -1;
					}
				}

			}
			else if (deviceType == 3)
			{
				if (dataStrings[0].equals("FF") && dataStrings[1].equals("A5") && "1A-F1".contains(dataStrings[6]))
				{
					String hexStr = dataStrings[2] + dataStrings[3];
					BigDecimal kgBigDecimal = new BigDecimal(Integer.valueOf(hexStr, 16));

					// The hold check sits inside the 1A case, so F1 frames still reach the else
					// and clear the hold.
					if (dataStrings[6].equals("1A"))
					{
						if (stabilizeWeight != -1)
						{
							return;
						}
						int nearWeight = 2;
						try
						{
							nearWeight = (int) sharedPreferences.getFloat("NearWeight3", 2.0f);
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
						}
						Log.e("opExpand", "kgBigDecimal=" + kgBigDecimal.floatValue() / 10 + ",nearWeight=" + nearWeight);

						List<UserInfo> userNearList = userInfoDAO.queryByNearWeight(activity,kgBigDecimal.floatValue() / 10, nearWeight);
						userInfoDAO.queryAll(activity);
						if (userNearList.size() == 1)
						{
							userView(userNearList.get(0));
						}
						else
						{
							opExpand = true;
						}
						Log.e("opExpand", "opExpand1111111111" + opExpand);
						if (opExpand)
						{
							if (!userExL.isExpand())
							{
								userExL.ExpandOpen();
								userExL.setIsClick(true);
							}
						}
						else
						{
							sendUserInfo();
						}
						stabilizeWeight = kgBigDecimal.intValue();

					}
					else
					{
						if (userExL.isExpand())
						{
							userExL.ExpandClose();
							userExL.setIsClick(false);
						}
						stabilizeWeight = -1;
					}
				}
			}
			else if (deviceType == 4)
			{
				if (dataStrings[0].equals("FF") && dataStrings[1].equals("A5") && "1A-10".contains(dataStrings[6]))
				{
					String hexStr = dataStrings[2] + dataStrings[3];
					BigDecimal kgBigDecimal = new BigDecimal(Integer.valueOf(hexStr, 16));

					if (dataStrings[6].equals("1A"))
					{
						if (stabilizeWeight != -1)
						{
							return;
						}
						int nearWeight = 2;
						try
						{
							nearWeight = (int) sharedPreferences.getFloat("NearWeight3", 2.0f);
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
						}

						List<UserInfo> userNearList = userInfoDAO.queryByNearWeight(activity,kgBigDecimal.floatValue() / 10, nearWeight);
						if (userNearList.size() == 1)
						{
							userView(userNearList.get(0));
						}
						else
						{
							opExpand = true;
						}

						if (opExpand)
						{
							if (!userExL.isExpand())
							{
								userExL.ExpandOpen();
								userExL.setIsClick(true);
							}
						}
						else
						{
							sendUserInfo();
						}

						stabilizeWeight = kgBigDecimal.intValue();

					}
					else
					{
						if (userExL.isExpand())
						{
							userExL.ExpandClose();
							userExL.setIsClick(false);
						}
						stabilizeWeight = -1;
					}
				}
			}
			else if (deviceType == 8)
			{
				BleLog.d(TAG, "displayData: step FatCloudScale");
				if ( dataStrings[5].equals("03") && dataStrings[6].equals("80"))
				{
					if (dataStrings.length < 13)
						return;

					String hexStr = dataStrings[7] + dataStrings[8];
					BigDecimal kgBigDecimal = new BigDecimal(Integer.valueOf(hexStr, 16)).setScale(1, BigDecimal.ROUND_HALF_UP);
					// AA in field 12 sends user info once per reading; other values go to
					// resetUserExl, which unlocks the gallery on zero weight and clears the hold.
					if (dataStrings[12].trim().equals("AA"))
					{
						if (stabilizeWeight != -1)
						{
							return;
						}

						sendUserInfo();
						stabilizeWeight = kgBigDecimal.intValue();
					}
					else
					{
						resetUserExl(kgBigDecimal);
					}
				}
			}
			else
			{
				if (dataStrings[0].equals("FF") && "A5-AA".contains(dataStrings[1]) && "A0-AA".contains(dataStrings[6]))
				{
					String hexStr = dataStrings[2] + dataStrings[3];
					BigDecimal kgBigDecimal = new BigDecimal(Integer.valueOf(hexStr, 16));
					if (dataStrings[6].equals("AA"))
					{
						if (stabilizeWeight != -1)
						{
							return;
						}

						tempKgWeight = kgBigDecimal.divide(new BigDecimal(10), 1, BigDecimal.ROUND_HALF_UP).floatValue();
						hexStr = dataStrings[4] + dataStrings[5];
						BigDecimal lbBigDecimal = new BigDecimal(Integer.valueOf(hexStr, 16));
						tempLbWeight = lbBigDecimal.divide(new BigDecimal(10), 1, BigDecimal.ROUND_HALF_UP).floatValue();

						countWeight = new CountWeight();
						countWeight.setKgWeight(tempKgWeight);
						countWeight.setLbWeight(tempLbWeight);

						// Computed for the current user first, so a record built later from a
						// gallery choice still has a BMI when no single user matched.
						bmi = MyApp.mUser.CountBmi(kgBigDecimal.floatValue());

						int nearWeight = 2;
						try
						{
							nearWeight = (int) sharedPreferences.getFloat("NearWeight3", 2.0f);
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
						}
						List<UserInfo> userNearList = userInfoDAO.queryByNearWeight(activity,kgBigDecimal.floatValue() / 10, nearWeight);
						if (userNearList.size() == 1)
						{
							// The BMI is the matched user's, from that user's height.
							bmi = userNearList.get(0).CountBmi(kgBigDecimal.floatValue());
							userView(userNearList.get(0));
						}
						else
						{
							opExpand = true;
						}
						Log.e("opExpand", "opExpand" + opExpand);

						Log.e("opExpand", "opExpand" + new Gson().toJson(userNearList));

						if (opExpand)
						{
							if (!userExL.isExpand())
							{
								userExL.ExpandOpen();
								userExL.setIsClick(true);
							}
						}
						else
						{
							// Types 1 and 5 get no send here; userView has already run for the
							// matched user, saving the reading offline when not connected.
							if (MyApp.mDevice != null && MyApp.mDevice.getDeviceType() != 1 && MyApp.mDevice.getDeviceType() != 5 )
							{
								Log.i("ib体重", "opExpand==false  sendUserInfo ");
								sendUserInfo();
							}
						}
						stabilizeWeight = kgBigDecimal.intValue();

					}
					else
					{
						if (userExL.isExpand())
						{
							userExL.ExpandClose();
							userExL.setIsClick(false);
						}
						stabilizeWeight = -1;
						tempKgWeight = -1;
						tempLbWeight = -1;
					}
				}
			}

		}

	}

	/**
	 * Counts E2 frames since the last A0 frame; the 29th clears isMeasure.
	 */
	private int measure_receive = 0;
	/**
	 * Manual-selection counterpart of autoSelectUser. Frames with fewer than 7 fields are
	 * ignored.
	 */
	private void prepareSendOrder(String[] dataStrings)
	{
		// Every frame in manual mode clears isMeasure_noSync, so the sync button is not blocked by
		// it on this path.
		MyApp.isMeasure_noSync = false;
		if (dataStrings.length < 7)
			return;

		// Field 6 drives isMeasure: AA sets it, A0 sets it for a non-zero weight and clears it for
		// zero, and a run of 29 E2 frames with no A0 between clears it.
		if (dataStrings[6].equals("AA"))
		{
			isMeasure = true;
		}
		else if (dataStrings[6].equals("E2"))
		{
			measure_receive++;
			if(measure_receive>28){
				isMeasure = false;
			}

		}else if(dataStrings[6].equals("A0")){
			String hexStr = dataStrings[2] + dataStrings[3];
			BigDecimal kgBigDecimal = new BigDecimal(Integer.valueOf(hexStr, 16));
			if(kgBigDecimal.intValue() == 0){
				isMeasure = false;

			}else{
				isMeasure = true;
				if (userExL.isExpand())
				{
					userExL.ExpandClose();
				}
			}
			measure_receive = 0;
		}

		// For A5 frames with 8 or more fields, the first positive weight sends once and a zero
		// weight re-arms. For AA frames, AA in field 6 sends once and a zero-weight A0 frame
		// re-arms.
		if (dataStrings.length > 7 && dataStrings[1].equals("A5") && dataStrings[0].equals("FF"))
		{
			String hexStr = dataStrings[2] + dataStrings[3];
			BigDecimal kgBigDecimal = new BigDecimal(Integer.valueOf(hexStr, 16));
			if (kgBigDecimal.intValue() <= 0)
			{
				sendUserInfoOne = false;
				isMeasure = false;
			}
			if (!sendUserInfoOne && kgBigDecimal.intValue() > 0)
			{
				Log.e("911111", "发送主用户");
				sendUserInfo();
				sendUserInfoOne = true;
				isMeasure = true;
				if (userExL.isExpand())
				{
					userExL.ExpandClose();
				}
			}
		}
		else if (dataStrings.length > 7 && dataStrings[1].equals("AA") && dataStrings[0].equals("FF"))
		{
			String hexStr = dataStrings[2] + dataStrings[3];
			BigDecimal kgBigDecimal = new BigDecimal(Integer.valueOf(hexStr, 16));
			if (kgBigDecimal.intValue() == 0 && dataStrings[6].equals("A0"))
			{
				sendWeightUserInfoOne = false;
				isMeasure = false;
			}

			if (dataStrings[6].equals("AA") && !sendWeightUserInfoOne)
			{
				Log.e("911111", "发WWWW送主用户");
				sendUserInfo();
				isMeasure = true;
				if (userExL.isExpand())
				{
					userExL.ExpandClose();
				}
				sendWeightUserInfoOne = true;
			}
		}

	}

	/**
	 * On zero weight the gallery is unlocked and the title bar reconnected; on any other weight an
	 * open gallery is closed and locked. The hold is cleared either way, so the next AA frame is
	 * acted on.
	 */
	private void resetUserExl(BigDecimal kgBigDecimal)
	{
		if (kgBigDecimal.intValue() == 0)
		{
			userExL.setIsClick(true);
			titlebar.setOnClickListener(onExpandClick);
		}
		else
		{
			if (userExL.isExpand())
			{
				userExL.ExpandClose();
				userExL.setIsClick(false);
			}
		}
		stabilizeWeight = -1;
	}

	/**
	 * Registered by onResume only in manual mode. A shake vibrates for 100 ms, clears isSeed so a
	 * later choice can send, and opens the gallery.
	 */
	private class ShakeLitener implements OnShakeListener
	{

		@Override
		public void onShake()
		{
			Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(100);
			isSeed = false;
			if (!userExL.isExpand())
			{
				userExL.ExpandOpen();
			}
		}

	}

	/**
	 * Gates the sync button: set when device data or a type 80 command arrives, cleared on
	 * disconnect.
	 */
	private boolean isClick = false;

	private ProgressDialog dialog;

	/**
	 * Manual-mode path for commands parsed elsewhere. A zero temporary weight re-arms the flags;
	 * the first positive one sends user info, marks a weighing and closes the gallery. A type 82
	 * command only clears isSend.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(FatCloudEvent fatCloudEvent)
	{
		Command command = (Command) fatCloudEvent.obj;
		if (command.getCommandType() == CommandType.COMMAND_TYPE_80_TEMP_WEIGHT)
		{
			isClick = true;
			TempWeightData tempWeightData = (TempWeightData) command.getCommandData();
			if (tempWeightData.getKgWeight() == 0)
			{
				isSendFat = false;
				isMeasure = false;
				isSend = false;
			}
			if (!autoUser && tempWeightData.getKgWeight() > 0 && !isSendFat)
			{
				sendUserInfo();
				isSendFat = true;
				isMeasure = true;
				if (userExL.isExpand())
				{
					userExL.ExpandClose();
				}
			}
		}
		if (command.getCommandType() == CommandType.COMMAND_TYPE_82_FINAL_WEIGHT)
		{
			isSend = false;
		}
	}

	/**
	 * Acts only in auto mode and only on stable readings. A stable reading with exactly one near
	 * user selects that user; otherwise the gallery opens and is unlocked.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onBroadMsg(BroadCastEvent broadCastEvent)
	{
		BroadCastDataBean data = (BroadCastDataBean) broadCastEvent.obj;

		CountWeight countWeight = new CountWeight();
		int division = data.getDivision();
		int weight = data.getWeight();
		// With division 0 the raw weight is divided by 10 in integer arithmetic, 705 becoming 70,
		// before DivisionUtil converts it for the lookup.
		if(division==0){
			weight /= 10;
		}

		if (isAutoUser())
		{
			List<UserInfo> userNearList = userInfoDAO.queryByNearWeight(activity,Float.valueOf(DivisionUtil.getWeightByDivision(division,weight)), nearWeight);
			if (data.isStable())
			{
				if (userNearList.size() == 1)
				{
					userView(userNearList.get(0));
				}
				else
				{
					if (!userExL.isExpand())
					{
						userExL.ExpandOpen();
						userExL.setIsClick(true);
					}
				}
			}
		}
	}

	/**
	 * Undoes the EventBus registration and ButterKnife binding made in onCreateView; the receiver
	 * and shake listener were already released in onPause.
	 */
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
		unbinder.unbind();
	}

	/**
	 * A child whose share view has no height yet, because it has not been laid out, shares
	 * nothing.
	 */
	private void onShare()
	{
		if (currentFragment != null)
		{
			View v = currentFragment.shareView();
			if (v != null && v.getHeight() > 0)
			{
				ShareUtil.SharedImage(activity, v);
			}
		}
	}


	/**
	 * Types 1 to 4 match the home, report, curve and history buttons: it checks that button,
	 * unchecks the rest and sets the title-bar actions. Share shows on home and report, heart only
	 * on home for type 3, add only on curve for types other than 1, 5 and 6, delete only on
	 * history, and sync on history for type 8 or for type 2 unless MyApp.NoSync. With no device,
	 * add keeps its visibility on curve.
	 */
	private void CheckChange(int type)
	{
		switch (type)
		{
			case 1:
				home_image.setChecked(true);
				report_image.setChecked(false);
				curve_image.setChecked(false);
				his_image.setChecked(false);
				if(MyApp.mDevice!=null && MyApp.mDevice.getDeviceType()==3){
					homeLayout.findViewById(R.id.onHeart).setVisibility(View.VISIBLE);
				}else {
					homeLayout.findViewById(R.id.onHeart).setVisibility(View.GONE);
				}

				homeLayout.findViewById(R.id.onAdd).setVisibility(View.GONE);
				homeLayout.findViewById(R.id.onShare).setVisibility(View.VISIBLE);
				homeLayout.findViewById(R.id.onDelete).setVisibility(View.GONE);
				homeLayout.findViewById(R.id.onSynch).setVisibility(View.GONE);

				break;

			case 2:
				home_image.setChecked(false);
				report_image.setChecked(true);
				curve_image.setChecked(false);
				his_image.setChecked(false);
				homeLayout.findViewById(R.id.onHeart).setVisibility(View.GONE);
				homeLayout.findViewById(R.id.onShare).setVisibility(View.VISIBLE);
				homeLayout.findViewById(R.id.onAdd).setVisibility(View.GONE);
				homeLayout.findViewById(R.id.onDelete).setVisibility(View.GONE);
				homeLayout.findViewById(R.id.onSynch).setVisibility(View.GONE);

				break;

			case 3:
				home_image.setChecked(false);
				report_image.setChecked(false);
				curve_image.setChecked(true);
				his_image.setChecked(false);
				homeLayout.findViewById(R.id.onHeart).setVisibility(View.GONE);
				homeLayout.findViewById(R.id.onShare).setVisibility(View.GONE);
				homeLayout.findViewById(R.id.onDelete).setVisibility(View.GONE);
				homeLayout.findViewById(R.id.onSynch).setVisibility(View.GONE);
				if(MyApp.mDevice!=null){
					if(MyApp.mDevice.getDeviceType()==1
							|| MyApp.mDevice.getDeviceType()==5
							|| MyApp.mDevice.getDeviceType()==6){
						homeLayout.findViewById(R.id.onAdd).setVisibility(View.GONE);
					}
					else{
						homeLayout.findViewById(R.id.onAdd).setVisibility(View.VISIBLE);
					}
				}


				break;

			case 4:
				home_image.setChecked(false);
				report_image.setChecked(false);
				curve_image.setChecked(false);
				his_image.setChecked(true);
				homeLayout.findViewById(R.id.onHeart).setVisibility(View.GONE);
				homeLayout.findViewById(R.id.onShare).setVisibility(View.GONE);
				homeLayout.findViewById(R.id.onAdd).setVisibility(View.GONE);

				if (MyApp.mDevice != null)
				{
					if (MyApp.mDevice.getDeviceType() == 2 && !MyApp.NoSync)
					{
						homeLayout.findViewById(R.id.onSynch).setVisibility(View.VISIBLE);
					}
					else if(MyApp.mDevice.getDeviceType() == 8)
						homeLayout.findViewById(R.id.onSynch).setVisibility(View.VISIBLE);
					else
						homeLayout.findViewById(R.id.onSynch).setVisibility(View.GONE);
				}
				else
				{
					homeLayout.findViewById(R.id.onSynch).setVisibility(View.GONE);
				}

				homeLayout.findViewById(R.id.onDelete).setVisibility(View.VISIBLE);
				break;

		}

	}

	/**
	 * Tab buttons call CheckChange with the one-based number before setTabSelection with the
	 * zero-based index.
	 */
	@Override
	public void onClick(View v)
	{
		Intent intent;
		switch (v.getId())
		{
			case R.id.galleryLeft:
				// The arrows step the selection by one but never beyond the visible range.
				if (galleryListView.getFirstVisiblePosition() <= galleryListView.getSelectedItemPosition() - 1)
				{
					galleryListView.setSelection(galleryListView.getSelectedItemPosition() - 1);
				}
				break;
			case R.id.galleryRight:
				if (galleryListView.getLastVisiblePosition() >= galleryListView.getSelectedItemPosition() + 1)
				{
					galleryListView.setSelection(galleryListView.getSelectedItemPosition() + 1);
				}
				break;

			case R.id.onHeart:
				intent = new Intent();
				intent.setClass(activity, HeartRateActivity.class);
				startActivity(intent);
				break;

			// Flips delete mode and its icon, then tells the current history child to toggle its
			// own; the cast is chosen by the child's class.
			case R.id.onDelete:
				if (isdelete)
				{
					iv_delete.setImageDrawable(getResources().getDrawable(R.drawable.icon_pen));
				}
				else
				{
					iv_delete.setImageDrawable(getResources().getDrawable(R.drawable.icon_pen1));
				}
				isdelete = !isdelete;
				if(tabHisFragment!=null){
					if(tabHisFragment instanceof WeightTabHisFragment){
						((WeightTabHisFragment)tabHisFragment).onDelete();
					}
					else if(tabHisFragment instanceof BodyCompositionTabHisFragment){
						((BodyCompositionTabHisFragment)tabHisFragment).onDelete();
					}
					else if(tabHisFragment instanceof FatWeightTabHisFragment){
						((FatWeightTabHisFragment)tabHisFragment).onDelete();
					}
					else if(tabHisFragment instanceof HeartFatWeightTabHisFragment){
						((HeartFatWeightTabHisFragment)tabHisFragment).onDelete();
					}
					else if(tabHisFragment instanceof com.drarebex.health.fragment.HeartFatWeightFragment.Inland.HeartFatWeightTabHisFragment){
						((com.drarebex.health.fragment.HeartFatWeightFragment.Inland.HeartFatWeightTabHisFragment)tabHisFragment).onDelete();
					}
				}

				break;

			case R.id.onSynch:
				// Needs data to have arrived (isClick) and no reading in progress. IsSyncing stops
				// the receiver from parsing frames; the dialog closes on ACTION_HISSYNC_SUCCESS or
				// on disconnect.
				if(isClick){
                    if(MyApp.isMeasure_noSync) {
                        Toast.makeText(activity, getString(R.string.sync_no_notice), Toast.LENGTH_SHORT).show();
                        return;
                    }
					MyApp.IsSyncing = true;

                    dialog = new ProgressDialog(activity);
                    dialog.setCancelable(true);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setTitle(getString(R.string.sync));
                    dialog.setMessage(getString(R.string.syncing));
                    dialog.show();

					if(MyApp.mDevice.getDeviceType()==8){
						String pin = getPin(MyApp.mUser.getU_id());
                        MyApp.mBluetoothLeService.sysHistoryData(pin);

					}else {
						// For other devices u_id 1 to 12 goes into byte 2 of both static sync
						// buffers; any other u_id leaves the previous value there.
						switch (MyApp.mUser.getU_id()) {
							case "1":
								BluetoothBuffer.SynchronizeHis[2] = 1;
								BluetoothBuffer.SynchronizeHis2[2] = 1;
								break;
							case "2":
								BluetoothBuffer.SynchronizeHis[2] = 2;
								BluetoothBuffer.SynchronizeHis2[2] = 2;
								break;
							case "3":
								BluetoothBuffer.SynchronizeHis[2] = 3;
								BluetoothBuffer.SynchronizeHis2[2] = 3;
								break;
							case "4":
								BluetoothBuffer.SynchronizeHis[2] = 4;
								BluetoothBuffer.SynchronizeHis2[2] = 4;
								break;
							case "5":
								BluetoothBuffer.SynchronizeHis[2] = 5;
								BluetoothBuffer.SynchronizeHis2[2] = 5;
								break;
							case "6":
								BluetoothBuffer.SynchronizeHis[2] = 6;
								BluetoothBuffer.SynchronizeHis2[2] = 6;
								break;
							case "7":
								BluetoothBuffer.SynchronizeHis[2] = 7;
								BluetoothBuffer.SynchronizeHis2[2] = 7;
								break;
							case "8":
								BluetoothBuffer.SynchronizeHis[2] = 8;
								BluetoothBuffer.SynchronizeHis2[2] = 8;
								break;
							case "9":
								BluetoothBuffer.SynchronizeHis[2] = 9;
								BluetoothBuffer.SynchronizeHis2[2] = 9;
								break;
							case "10":
								BluetoothBuffer.SynchronizeHis[2] = 10;
								BluetoothBuffer.SynchronizeHis2[2] = 10;
								break;
							case "11":
								BluetoothBuffer.SynchronizeHis[2] = 11;
								BluetoothBuffer.SynchronizeHis2[2] = 11;
								break;
							case "12":
								BluetoothBuffer.SynchronizeHis[2] = 12;
								BluetoothBuffer.SynchronizeHis2[2] = 12;
								break;
						}

						// Byte 7 of each buffer is bytes 1 and 2 added and cast to a byte: if byte
						// 1 held 0x20 and u_id were 3, it would be 0x23.
						BluetoothBuffer.SynchronizeHis[7] = (byte) (BluetoothBuffer.SynchronizeHis[1] + BluetoothBuffer.SynchronizeHis[2]);
						BluetoothBuffer.SynchronizeHis2[7] = (byte) (BluetoothBuffer.SynchronizeHis2[1] + BluetoothBuffer.SynchronizeHis2[2]);
						MyApp.mBluetoothLeService.WriteChar2();
					}
				}
				else{
					Toast.makeText(activity, getResources().getString(R.string.please_open_device), Toast.LENGTH_LONG).show();
				}

				break;
			case R.id.onAdd:

				intent = new Intent();
				intent.setClass(activity, CurveLimitActivity.class);
				startActivity(intent);

				break;
			// The back button opens TabActivity's side drawer.
			case R.id.onBack:
				((TabActivity) activity).getDragLayout().open();
				break;
			case R.id.home_layout:
				CheckChange(1);
				setTabSelection(0);
				break;

			case R.id.report_layout:
				CheckChange(2);
				setTabSelection(1);
				break;

			case R.id.curve_layout:
				CheckChange(3);
				setTabSelection(2);
				break;

			case R.id.his_layout:
				CheckChange(4);
				setTabSelection(3);
				break;
		}
	}

}
