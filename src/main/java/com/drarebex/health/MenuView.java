/*
 * Builds and refreshes the slide-out menu of TabActivity: view() binds the menu icons, expandable
 * sections, click handlers and the avatar, then fills the user and device lists from the DAOs. The
 * two refresh methods reload a list from storage, size its ListView to fit every row, collapse its
 * section and install a new adapter, so they can be called again after data changes. Selecting a
 * user, a device or the avatar switches TabActivity's tab, closes the drag layout and hands the
 * chosen entity to the matching fragment. The default user id comes from the "sp" preferences key
 * DefaultUserid, and MyApp.mDevice decides which optional menu buttons show.
 */
package com.drarebex.health;

import activity.ScanActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarebex.health.adapter.DeviceListAdapter;
import com.drarebex.health.adapter.UserListAdapter;
import com.drarebex.health.application.MyApp;
import com.drarebex.health.dao.Ble_DeviceDAO;
import com.drarebex.health.dao.DAOFactory;
import com.drarebex.health.dao.User_InfoDAO;
import com.drarebex.health.entity.BleDevice;
import com.drarebex.health.entity.UserInfo;
import com.drarebex.health.relative.ExpandableLayout;
import com.util.Bitmap.BitmapUtil;
import com.util.dip2px.DensityUtil;

import java.util.List;

//菜单View
public  class  MenuView {

    /**
     * Set only by view(), and every other method dereferences it, so view() must run before either
     * refresh method is called.
     */
    private TabActivity activity;
    private User_InfoDAO userInfoDAO = DAOFactory.getUserInfoDAOInstance();
    private Ble_DeviceDAO bleDeviceDAO = DAOFactory.getBleDeviceDAOInstance();

    //主控件
    private ListView userListView,deviceListView;
    /**
     * Replaced on each refresh; the list click handlers read items from whichever adapter is
     * current, so a clicked position maps to the last loaded list.
     */
    private UserListAdapter userAdapter;
    private DeviceListAdapter deviceAdapter;
    /**
     * Default user loaded by NotiUserListView; it is shown in the header and taken out of the
     * selectable user list.
     */
    private UserInfo appInfo;
    private ExpandableLayout personsManagement;//人员管理
    private ExpandableLayout devicesManagement;//设备管理
    private ExpandableLayout unitManagement;//设类型切换

    /**
     * Casts the given Activity to TabActivity, so passing any other Activity throws
     * ClassCastException. Listeners are registered before the lists are filled, and the two
     * refresh calls near the end create the adapters those listeners read.
     */
    public void view(Activity ac) {
        activity = (TabActivity) ac;
        // setCompoundDrawables draws with each drawable's existing bounds rather than measuring
        // it, so every icon is given bounds built from 25dp and 21dp converted to pixels for this
        // screen.
        int vaw = DensityUtil.dip2px(activity,25);
        int var = DensityUtil.dip2px(activity,21);

        ((TextView) activity.findViewById(R.id.homeTv)).setCompoundDrawables(BitmapUtil.SetBound(activity.getResources().getDrawable(R.mipmap.icon_home),0,0,vaw,var),null,null,null);
        ((TextView) activity.findViewById(R.id.personsTv)).setCompoundDrawables(BitmapUtil.SetBound(activity.getResources().getDrawable(R.mipmap.icon_persons),0,0,vaw,var),null,null,null);
        ((TextView) activity.findViewById(R.id.deviceTv)).setCompoundDrawables(BitmapUtil.SetBound(activity.getResources().getDrawable(R.mipmap.icon_devices),0,0,vaw,var),null,null,null);
        ((TextView) activity.findViewById(R.id.alarmTv)).setCompoundDrawables(BitmapUtil.SetBound(activity.getResources().getDrawable(R.mipmap.icon_alarm),0,0,vaw,var),null,null,null);
        ((TextView) activity.findViewById(R.id.explanationTv)).setCompoundDrawables(BitmapUtil.SetBound(activity.getResources().getDrawable(R.mipmap.icon_star),0,0,vaw,var),null,null,null);
        // The alarm entry is shown only when a current device exists and its type is 6; with no
        // device, or any other type, it is set to GONE.
        if (MyApp.mDevice != null) {
            if (MyApp.mDevice.getDeviceType() == 6) {
                activity.findViewById(R.id.alarmBtn).setVisibility(View.VISIBLE);
                ((TextView) activity.findViewById(R.id.alarmTv)).setCompoundDrawables(BitmapUtil.SetBound(activity.getResources().getDrawable(R.mipmap.icon_alarm), 0, 0, vaw, var), null, null, null);
            } else {
                activity.findViewById(R.id.alarmBtn).setVisibility(View.GONE);
            }
        }else{
            activity.findViewById(R.id.alarmBtn).setVisibility(View.GONE);
        }
        // The explanation entry is set to GONE only when there is no current device; for type 2
        // its star icon is bound again.
        if (MyApp.mDevice != null) {
            if (MyApp.mDevice.getDeviceType() == 2) {
                activity.findViewById(R.id.explanationBtn).setVisibility(View.VISIBLE);
                ((TextView) activity.findViewById(R.id.explanationTv)).setCompoundDrawables(BitmapUtil.SetBound(activity.getResources().getDrawable(R.mipmap.icon_star), 0, 0, vaw, var), null, null, null);
            }else{
                activity.findViewById(R.id.explanationBtn).setVisibility(View.VISIBLE);
            }
        }else{
            activity.findViewById(R.id.explanationBtn).setVisibility(View.GONE);
        }
        ((TextView) activity.findViewById(R.id.settingTv)).setCompoundDrawables(BitmapUtil.SetBound(activity.getResources().getDrawable(R.mipmap.icon_setting),0,0,vaw,var),null,null,null);
        //设置展开缩小动画监听
        ExpandableLayout.OnExpandListener expandListener = new ExpandableLayout.OnExpandListener() {
            @Override
            public void OnExpandListener(ViewGroup v, boolean expand) {
                // Plays the push-in or push-out animation on the child tagged ExpandImage inside
                // the section whose state changed, depending on the new expanded state.
                if (expand)
                    v.findViewWithTag("ExpandImage").startAnimation(AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.point_push_in));
                else
                    v.findViewWithTag("ExpandImage").startAnimation(AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.point_push_out));
            }
        };

        //设置展开缩小监听
        personsManagement = (ExpandableLayout) activity.findViewById(R.id.personsManagement);
        devicesManagement = (ExpandableLayout) activity.findViewById(R.id.devicesManagement);

        //设置关闭展开视图
        activity.findViewById(R.id.personsBtn).setOnClickListener(personsManagement.getExpandListener());
        activity.findViewById(R.id.devicesBtn).setOnClickListener(devicesManagement.getExpandListener());

        //设置展开监听
        personsManagement.setOnExpandListener(expandListener);
        devicesManagement.setOnExpandListener(expandListener);

        //用户列表点击事件
        userListView = (ListView) activity.findViewById(R.id.userList);
        userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Switches to tab 1 and closes the drag layout, then passes the chosen user to the
                // user fragment.
                activity.setTabSelection(1);
                activity.getDragLayout().close();
                UserInfo selectUser = userAdapter.getItem(position);
                UserInfo user;

                SharedPreferences sp = activity.getSharedPreferences("sp", Context.MODE_PRIVATE);
                int DefaultUserid = sp.getInt("DefaultUserid",-1);
                // Entries with id -1 or the stored default id are used exactly as the adapter
                // holds them; any other id is reloaded from the DAO, so the fragment receives the
                // stored record.
                if (selectUser.getId() == -1 ||selectUser.getId() == DefaultUserid){
                    user = userAdapter.getItem(position);
                }else{
                    user = userInfoDAO.queryById(activity,selectUser.getId());
                }
                activity.getUserFragment().setUser(user);
            }
        });

        //设备列表点击事件
        deviceListView = (ListView) activity.findViewById(R.id.deviceList);
        deviceListView.setOnItemClickListener((parent, view, position, id)->{
            BleDevice selectDevice = deviceAdapter.getItem(position);
            // An id of -1 marks the add-device entry, which opens ScanActivity and finishes this
            // activity; any other device switches to tab 2 and is handed to the device fragment.
            if (selectDevice.getId() == -1){
                //添加设备
                Intent intent = new Intent();
                intent.setClass(activity, ScanActivity.class);
                activity.startActivity(intent);
                activity.finish();
            }else{
                //跳转到设备fragment
                activity.setTabSelection(2);
                activity.getDragLayout().close();
                activity.getDeviceFragment().setBleDevice(selectDevice);
            }
        });

        NotiUserListView();
        NotiDeviceListView();

        //头像点击事件,查询默认用户
        ImageView userIcon = (ImageView) activity.findViewById(R.id.userIcon);
        // The avatar opens the stored default user, looked up again from the DAO on each tap.
        userIcon.setOnClickListener((view)->{
            activity.setTabSelection(1);
            activity.getDragLayout().close();
            SharedPreferences sp = activity.getSharedPreferences("sp", Context.MODE_PRIVATE);
            int DefaultUserId = sp.getInt("DefaultUserid",-1);
            UserInfo user = userInfoDAO.queryById(activity,DefaultUserId);
            activity.getUserFragment().setUser(user);
        });
    }

    public void NotiUserListView(UserInfo  user) {

    }

    /**
     * Reloads the default user into the header, rebuilds the list of the other users and resizes
     * the ListView so all rows show without scrolling.
     */
    public void NotiUserListView() {
        SharedPreferences sp = activity.getSharedPreferences("sp", Context.MODE_PRIVATE);
        int DefaultUserid = sp.getInt("DefaultUserid",-1);
        appInfo = userInfoDAO.queryById(activity,DefaultUserid);

        ImageView userIcon = (ImageView) activity.findViewById(R.id.userIcon);

        if (appInfo != null) {
            Bitmap bm;
            // Avatar files sit in the app files directory as "img" followed by the stored head
            // icon value; if decoding fails, the previous image stays in place.
            bm = BitmapFactory.decodeFile(activity.getFilesDir().getPath()+"/img" + appInfo.getHeadIcon());
            if (bm!=null)
                userIcon.setImageBitmap(BitmapUtil.ToRoundBitmap(bm));
        }

        TextView userName = (TextView) activity.findViewById(R.id.userName);
        if (appInfo!=null&&appInfo.getName() != null)
            userName.setText(appInfo.getName());

        List<UserInfo> userList = userInfoDAO.queryAll(activity);
        // A blank UserInfo row is appended while fewer than 12 users exist; at 12 or more, no
        // extra row is added.
        if (userList.size() < 12)
            userList.add(new UserInfo());
        // Removal relies on UserInfo's equality to find the default user's entry; if nothing
        // matches, the list is left unchanged.
        userList.remove(appInfo);//从已添加用户列表移除当前用户纪录

        //更新用户列表
        userListView = (ListView) activity.findViewById(R.id.userList);
        ViewGroup.LayoutParams params = userListView.getLayoutParams();//得到userList控件的布局参数对象
        // Height is row count times 35dp, e.g. 4 users plus the blank row give 5 × 35 = 175dp
        // converted to pixels.
        params.height = userList.size()*DensityUtil.dip2px(activity,35);//根据行高度设置高度
        userListView.setLayoutParams(params);

        // Collapses the persons section each time its list is rebuilt.
        personsManagement.ExpandClose();
        userAdapter = new UserListAdapter(activity,userList);
        userListView.setAdapter(userAdapter);
    }

    /**
     * Applies the same explanation-entry rule as view(), then rebuilds the device list from the
     * DAO and sizes it at 50dp per row.
     */
    public void NotiDeviceListView() {
        int vaw = DensityUtil.dip2px(activity,25);
        int var = DensityUtil.dip2px(activity,21);
        if (MyApp.mDevice != null) {
            if (MyApp.mDevice.getDeviceType() == 2) {
                activity.findViewById(R.id.explanationBtn).setVisibility(View.VISIBLE);
                ((TextView) activity.findViewById(R.id.explanationTv)).setCompoundDrawables(BitmapUtil.SetBound(activity.getResources().getDrawable(R.mipmap.icon_star), 0, 0, vaw, var), null, null, null);
            }else{
                activity.findViewById(R.id.explanationBtn).setVisibility(View.VISIBLE);
            }
        }else{
            activity.findViewById(R.id.explanationBtn).setVisibility(View.GONE);
        }
        List<BleDevice> deviceList = bleDeviceDAO.queryAll(activity);

        // An empty result gets one blank BleDevice, so the list always has at least one row; with
        // 0 stored devices the list is still 50dp tall.
        if (deviceList.size() == 0)
            deviceList.add(new BleDevice());

        //更新设备deviceList
        deviceListView = (ListView) activity.findViewById(R.id.deviceList);
        ViewGroup.LayoutParams params = deviceListView.getLayoutParams();//得到deviceList控件的布局参数对象
        params.height = deviceList.size()*DensityUtil.dip2px(activity,50);//根据行高度设置高度
        deviceListView.setLayoutParams(params);

        devicesManagement.ExpandClose();
        deviceAdapter = new DeviceListAdapter(activity,deviceList);
        deviceListView.setAdapter(deviceAdapter);
    }

}
