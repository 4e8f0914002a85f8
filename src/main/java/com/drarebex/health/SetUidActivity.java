/*
 * Lists the stored users with their UIDs and pushes each user's profile to a connected Bluetooth
 * LE device as a byte frame. init loads users through the DAO, assigns default UIDs, works out the
 * pool of free UIDs and binds the list adapter; a row opens a detail screen whose "ok" result
 * reloads the list. Sync buttons work only after a data broadcast sets isClick, and a disconnect
 * clears it. The confirm button saves every user and schedules one write every 3 seconds, with the
 * current user last; a reply whose fields 2 and 7 are "10" closes the progress dialog and, after a
 * full sync, opens the tab screen.
 */
package com.drarebex.health;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarebex.health.application.MyApp;
import com.drarebex.health.dao.DAOFactory;
import com.drarebex.health.dao.User_InfoDAO;
import com.drarebex.health.entity.UserInfo;
import com.drarebex.health.fragment.HomeFragment;
import com.drarebex.health.service.BluetoothBuffer;
import com.drarebex.health.service.BroadCast;

import java.util.List;

/**
 * 设置用户UID界面
 */
public class SetUidActivity extends BaseActivity implements View.OnClickListener{

    private UidAdapter adapter ;
    private ListView mListView;	//用户列表
	private User_InfoDAO userInfoDAO = DAOFactory.getUserInfoDAOInstance();
    private List<UserInfo> userInfos_List;
    /**
     * arrayStr holds the UID recorded for each row and is passed to the detail screen, arrayUnUser
     * is the pool of free UIDs, and arrayUsed holds the UIDs read from storage.
     */
    private String[] arrayStr,arrayUnUser,arrayUsed;
    /**
     * Indexed by row position: "0" means the row has not been synced on its own, "1" means its
     * sync button was used, and the full sync then skips it.
     */
    private String [] strings;//同步按钮单击事件标志数组
    /**
     * Cursor into arrayUnUser used by getView; it is reset to 0 only in setAllData.
     */
    private int index = 0 ;
    /**
     * isAllSync is set by the last scheduled send of a full sync, isOnlySync by a single-row sync,
     * and isClick is true after a data broadcast and false after a disconnect.
     */
    private boolean isAllSync, isOnlySync, isClick;
    /**
     * dialog is shown for a single-row sync, dialog2 for the full sync.
     */
    ProgressDialog dialog, dialog2;
    Handler mHandler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setuid);
        init();
    }

    private void init() {
        isAllSync = false;
        isOnlySync = false;

        mListView = (ListView) findViewById(R.id.lv_setuid);
        findViewById(R.id.btn_confirm).setOnClickListener(this);

        userInfos_List = userInfoDAO.queryAll(this);
        for (UserInfo userInfo : userInfos_List) {
            Log.i("roshen", userInfo.getName()+userInfo.getU_id());
        }
        // strings and the arrays below are sized once from this list, because getView and the
        // click handlers index them by row position.
        strings = new String[userInfos_List.size()];

        //当用户只有一个时，uid =1
        if(userInfos_List.size() == 1 && !"".equals(userInfos_List.get(0).getU_id())){
			userInfos_List.get(0).setU_id("1");
			MyApp.mUser.setU_id("1");
        }


        arrayStr = new String[userInfos_List.size()];
        arrayUsed = new String[userInfos_List.size()];
        for (int i = 0; i < userInfos_List.size(); i++) {
            strings[i] = "0";
            //取出已用的uid
            arrayUsed[i] = userInfos_List.get(i).getU_id();
            Log.i("long", "已用的 uid" + userInfos_List.get(i).getU_id());
        }

        //是否已有非空uid
        boolean hasUid = false;
        // The check compares against the text "null", not a null reference, so any other value,
        // including "", counts as an existing UID.
        for (int i = 0; i < arrayUsed.length; i++) {
            if (!"null".equals(arrayUsed[i])) {
                hasUid = true;
            }
        }

        // When no user has a UID, UIDs are numbered from 1 in list order and saved; for example,
        // three users become "1", "2" and "3".
        if (!hasUid) {
            for (int i = 0; i < userInfos_List.size(); i++) {
                UserInfo user = userInfos_List.get(i);
                user.setU_id(String.valueOf(i + 1));
                arrayUsed[i] = String.valueOf(i + 1);
                userInfoDAO.update(this, userInfos_List.get(i));
            }
        }

        //设置未用的uid
        arrayUnUser = unusedUids(arrayUsed);
        adapter = new UidAdapter();
        mListView.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a "result" extra equal to "ok" reloads the list; requestCode and resultCode are not
        // checked.
        if (data != null && data.getExtras() != null) {
            String str = data.getExtras().getString("result");
            if(str!=null){
                if(str.equals("ok")){
                    Log.i("long629","得到新Activity,刷新");
                    adapter.setAllData(userInfoDAO.queryAll(this));
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                //同步全部按钮
                if(isClick){
                    // b turns false if any user holds "- -", and that blocks the whole sync with a
                    // toast.
                    boolean b = true;
                    for (int i = 0; i < userInfos_List.size(); i++) {
                        // A null UID gets its 1-based position before it is saved, so the getU_id
                        // call below has a value to compare.
                        if (userInfos_List.get(i).getU_id()==null) {
                            userInfos_List.get(i).setU_id(String.valueOf(i+1));
                        }
                        //更新uid 数据
                        userInfoDAO.update(this, userInfos_List.get(i));
                        if (userInfos_List.get(i).getU_id().equals("- -")) {
                            b = false;
                        }
                    }


                    if(b){
                        Log.i("dialog2", "dialog2显示");
                        dialog2 = new ProgressDialog(this);
                        dialog2.setCancelable(true);
                        dialog2.setCanceledOnTouchOutside(false);
                        dialog2.setTitle(this.getString(R.string.sync));
                        dialog2.setMessage(this.getString(R.string.syncing));
                        dialog2.show();
                        mHandler = new Handler();
                        // s is a row's slot in the send order and l counts the skipped rows. With
                        // 3 users, the current user at index 1 and none synced: j=0 gives s=1 and
                        // 3000 ms; j=1 is skipped and l becomes 1; j=2 gives s=2 and 6000 ms; the
                        // final send runs at 9000 ms.
                        int s = 0;
                        int l = 0;
                        // With a single user only the final send runs, at (0+1)*3000 = 3000 ms.
                        if (userInfos_List.size()>1) {
                            for (int j = 0; j < userInfos_List.size(); j++) {
                                if (strings[j].equals("0")) {
                                    s=j+1-l;
                                    final int k = j;
                                    if(MyApp.mUser.getU_id() == null){
                                        MyApp.mUser.setU_id("1");
                                    }
                                    // The current user is skipped here because the runnable below
                                    // sends it last.
                                    if (!MyApp.mUser.getU_id().equals(userInfos_List.get(k)
                                            .getU_id())) {
                                        mHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                sendUserInfo(userInfos_List.get(k));
                                            }
                                        }, s*3000);
                                    } else {
                                        l = l+1;
                                    }
                                } else {
                                    l = l+1;
                                }
                            }
                        }
                        // s still holds the last slot given out, so the current user's write
                        // always comes 3000 ms after every other scheduled write.
                        mHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if(MyApp.mUser.getU_id() == null){
                                    MyApp.mUser.setU_id("1");
                                }
                                //最后发送当前用户的uid
                                sendUserInfo(MyApp.mUser);
                                // With isAllSync set, the next acknowledgement in displayData
                                // moves on to TabActivity instead of only closing a dialog.
                                isAllSync = true;
                                HomeFragment.IS_FIRST=true;
                            }
                        }, (s+1)*3000);
                    }else{
                        Toast.makeText(SetUidActivity.this,
                                getResources().getString(R.string.cannot_uid), Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(this,getResources().getString(R.string.please_open_device),Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * 设置未用的uid
     * @param str 已用uid
     */
    private String[] unusedUids(String[] str) {
        String[] strInteger = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10",
                "11", "12", "- -"};
        String[] str2;
        str2 = new String[strInteger.length - str.length];

        int j = 0;
        for (int i = 0; i < strInteger.length; i++) {
            //该uid是否未被使用
            boolean unused = true;
            for (int k = 0; k < str.length; k++) {
                if (strInteger[i].equals(str[k])) {
                    unused = false;
                    break;
                }
            }
            // str2 is sized from str.length alone, so the j bound drops extra candidates when str
            // holds duplicates or values that are not candidates.
            if (unused && j < str2.length) {
                str2[j] = strInteger[i];
                j++;
            }
        }
        return str2;

    }


    /**
     * 发送用户信息
     */
    private void sendUserInfo(UserInfo user) {

        byte[] buffer = null;
        switch (MyApp.mDevice.getDeviceType()){
            case 2:
            case 3:
            case 4:
                switch (MyApp.mDevice.getDeviceType()){
                    case 2:
                    case 3:
                        buffer = BluetoothBuffer.sendFatBuffer;
                        break;
                    case 4:
                        buffer = BluetoothBuffer.sendBodyBuffer;
                        break;
                    default:
                        buffer = BluetoothBuffer.sendFatBuffer;
                }
                int userIndex = 1;
                if (user.getU_id().equals("")) {
                    userIndex = 1;
                } else {
                    userIndex = Integer.valueOf(user.getU_id());
                }
                int isManNumber;
                if (user.getSex()==1) {
                    isManNumber = 0;
                } else {
                    isManNumber = 1;
                }
                // Bit 7 is set when sex is not 1; for example, UID 3 with sex 1 gives 3, and
                // otherwise gives 131.
                int index = (userIndex + 8 * 16 * isManNumber);
                // For a non-negative value the hex-string round trip returns the same number, so
                // each byte here is simply the low 8 bits of the value.
                buffer[2] = (byte) Integer.parseInt(Long.toHexString(index), 16);// 用户信息表索引 + 男女（bit7）
                int age = user.getAge();
                buffer[3] = (byte) Integer.parseInt(Long.toHexString((age)).toUpperCase(), 16);
                int high1 = user.getCountHeight().getCmHeight();
                buffer[4] = (byte) Integer.parseInt(Long.toHexString(high1), 16);
                //兼容不同计量单位下的身高
                int high21 = 0;
                int high22;
                // Type 4 frames leave bytes 5 and 6 as they are, and their share of the checksum
                // is 0.
                if(MyApp.mDevice.getDeviceType() == 4){
                    high22 = 0;
                }else{
                    // Imperial height is combined as feet*120 + inches and padded to four hex
                    // digits, then split into a high byte and a low byte. For example, 5 ft 10 in
                    // gives 610 = 0x262, then "0262", then bytes 0x02 and 0x62.
                    int tempHigh2 = user.getCountHeight().getFtHeight() * 120 + user.getCountHeight().getInHeight();
                    int high2 = Integer.valueOf(tempHigh2);
                    String high2str = Long.toHexString(high2);
                    switch (high2str.length()) {
                        case 1:
                            high2str = "000" + high2str;
                            break;
                        case 2:
                            high2str = "00" + high2str;
                            break;
                        case 3:
                            high2str = "0" + high2str;
                        default:
                            break;
                    }
                    buffer[5] = (byte) Integer.parseInt(high2str.substring(0, 2), 16);
                    high21 = Integer.valueOf(high2str.substring(0, 2), 16);
                    buffer[6] = (byte) Integer.parseInt(high2str.substring(2, 4), 16);
                    high22 = Integer.valueOf(high2str.substring(2, 4), 16);
                }
                // The checksum is the fields plus a fixed 16, and only the last two hex digits are
                // kept, which is the sum mod 256. For example, 3+16+30+175+2+98 = 324 = 0x144, so
                // byte 7 is 0x44.
                int sum = index + 16 + age + high1 + high21 + high22;
                String str = Long.toHexString(sum).toUpperCase();
                buffer[7] = (byte) (Integer.parseInt(str.substring(str.length() - 2, str.length()), 16));

                Log.i("sendinfo", "发布个人信息");
                MyApp.mBluetoothLeService.addWriteChar(buffer);
                break;
            default:
                break;
        }
        BroadCast.Update(this, "com.supra_elektronik.BodyMonitor.ACTION_SEED_USERINFO");
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApp.mBluetoothLeService.connect(MyApp.mDevice.getDeviceAddress());
        registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mGattUpdateReceiver);

    }
    /**
     * A disconnect triggers an immediate reconnect and turns the sync buttons off. Incoming data
     * turns them on and passes the payload to displayData. The connected and services-discovered
     * actions only log.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.supra_elektronik.BodyMonitor.ACTION_GATT_CONNECTED".equals(action)) {
            } else if ("com.supra_elektronik.BodyMonitor.ACTION_GATT_DISCONNECTED".equals(action)) {
                Log.i("生命周期", "setuid-->ACTION_GATT_DISCONNECTED");
                MyApp.mBluetoothLeService.connect(MyApp.mDevice.getDeviceAddress());
                isClick =false;
            } else if ("com.supra_elektronik.BodyMonitor.ACTION_DATA_AVAILABLE".equals(action)) {
                Log.i("生命周期", "setuid-->ACTION_DATA_AVAILABLE");
                isClick = true;
                String newData = intent.getStringExtra("com.supra_elektronik.BodyMonitor.EXTRA_DATA");
                displayData(newData);
            } else if ("com.supra_elektronik.BodyMonitor.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                Log.i("生命周期", "setuid-->ACTION_GATT_SERVICES_DISCOVERED");
            }
        }
    };

    /*
     * 数据处理；
     */
    private void displayData(String resultData) {
        // The payload is split on "-" and needs at least eight fields. When fields 2 and 7 are
        // both "10", that counts as an acknowledgement: a full sync takes priority and opens
        // TabActivity, otherwise a pending single sync closes its dialog.
        isClick = true;
        if (resultData != null) {
            String[] data = resultData.split("-");
            Log.i("dialog2", "收到数据="+resultData);
            if (data[2].equals("10") && data[7].equals("10")) {
                if (isAllSync) {
                    Log.i("dialog2", "dialog2.dismiss()");
                    dialog2.dismiss();
                    Intent intent = new Intent();
                    intent.setClass(SetUidActivity.this, TabActivity.class);
                    finish();
                    startActivity(intent);
                } else if (isOnlySync) {
                    dialog.dismiss();
                    isOnlySync = false;
                }
            }
            Log.i("发送用户号", resultData);

        }
    }
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_USER_DATA_CHANGE");
        return intentFilter;
    }
    /**
     * Rows are bound directly to the activity's userInfos_List, so setAllData refills that same
     * list in place instead of replacing it.
     */
    class UidAdapter extends BaseAdapter {

        //重新设置用户数据
        public void setAllData(List<UserInfo> userinfo) {
            // The current user's UID is refreshed from the reloaded entry with the same name, so
            // the full sync compares against the saved value.
            index = 0;
            userInfos_List.clear();
            userInfos_List.addAll(userinfo);
            for(UserInfo userInfo:userinfo){
                if (userInfo.getName().equals(MyApp.mUser.getName())) {
                    Log.i("11111111111","sendUserInfo");
                    MyApp.mUser.setU_id(userInfo.getU_id());
                }
            }
            notifyDataSetChanged();
        }
        @Override
        public int getCount() {
            return userInfos_List.size();
        }

        @Override
        public Object getItem(int position) {
            return userInfos_List.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View v, ViewGroup arg2) {
            ViewHolder holder;
            // Recycled rows reuse the views cached in the tag, so the lookups only run for newly
            // inflated rows.
            if (v == null) {
                v = getLayoutInflater().inflate(R.layout.item_list_uid, arg2,false);
                holder = new ViewHolder();
                holder.name = (TextView) v.findViewById(R.id.tv_name);
                holder.id = (TextView) v.findViewById(R.id.tv_uid);
                holder.synch = (ImageView) v.findViewById(R.id.iv_synch);
                holder.ll_setUid = (LinearLayout) v.findViewById(R.id.ll_setuid);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }
            final ViewHolder viewHolder = holder;
            final UserInfo userInfo = userInfos_List.get(position);
            holder.name.setText(userInfo.getName());
            // A null UID takes arrayUnUser[index] and is set on the user, while arrayStr records
            // position+1. index advances on every bind, not once per row, so repeated redraws move
            // further through the pool.
            if (userInfo.getU_id()==null) {
                arrayStr[position] =""+ (position+1);
                holder.id.setText(arrayUnUser[index]);
                userInfo.setU_id(arrayUnUser[index]);

            } else {
                arrayStr[position] = ""+userInfo.getU_id();
                holder.id.setText(""+ userInfo.getU_id());
            }
            index++;

            //uid的点击事件
            holder.ll_setUid.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The row's user, with any UID filled in above, is saved before the detail
                    // screen opens. An "ok" result comes back through onActivityResult and reloads
                    // the list.
                    userInfoDAO.update(SetUidActivity.this,userInfo);

                    Intent intent = new Intent(SetUidActivity.this, SetUidDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("userInfo", userInfo);
                    bundle.putStringArray("int", arrayStr);
                    intent.putExtras(bundle);
                    startActivityForResult(intent,1);
                }
            });
            holder.synch.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // A single sync needs a live connection and a row not yet marked "1". Rows
                    // holding "- -" are refused before anything is sent.
                    if(isClick){
                        if (strings[position].equals("0")) {
                            if ("- -".equals(userInfo.getU_id())) {
                                Toast.makeText(SetUidActivity.this,
                                        SetUidActivity.this.getResources().getString(R.string.cannot_uid), Toast.LENGTH_SHORT).show();
                                return;
                            }

                            sendUserInfo(userInfo);
                            isOnlySync = true;

                            dialog = new ProgressDialog(SetUidActivity.this);
                            dialog.setCancelable(true);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setTitle(SetUidActivity.this.getString(R.string.sync));
                            dialog.setMessage(SetUidActivity.this.getString(R.string.syncing));
                            dialog.show();
                            // Marking the row "1" and swapping the icon stops the row being sent
                            // again, and the full sync skips it.
                            strings[position] = "1";
                            viewHolder.synch.setImageResource(R.drawable.icon_confirm_white);
                        }
                    }else{
                        Toast.makeText(SetUidActivity.this,
                                SetUidActivity.this.getResources().getString(R.string.please_open_device), Toast.LENGTH_LONG).show();
                    }
                }
            });
            return v;
        }

        /**
         * Holds the row's views, stored with setTag and read back when a row view is reused.
         */
        class ViewHolder{
            TextView name;
            TextView id;
            ImageView synch;
            LinearLayout ll_setUid;
        }
    }

}
