/*
 * Shows an editable form for one user profile, checks it, stores it through the user DAO and
 * pushes it to a connected Bluetooth scale. onCreateView picks the device slot number newUId from
 * the stored users, init wires the views and action bar, and userView draws mUser into the fields.
 * Each field opens the shared PopupWindow through PopWindow_Option, which writes into mUser, and
 * closing it runs userView again. The save action runs addUser, then insertUser or updateUser,
 * which call sendUserInfo, broadcast the change and navigate according to the host activity and
 * device type. An avatar goes from permission request to camera or gallery, then crop, and waits
 * in photo until a save writes it to disk.
 */
package com.drarebex.health.fragment;

import activity.ScanActivity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.drarebex.health.AddUserActivity;
import com.drarebex.health.R;
import com.drarebex.health.TabActivity;
import com.drarebex.health.application.MyApp;
import com.drarebex.health.dao.DAOFactory;
import com.drarebex.health.dao.User_InfoDAO;
import com.drarebex.health.entity.CountHeight;
import com.drarebex.health.entity.CountWeight;
import com.drarebex.health.entity.UserInfo;
import com.drarebex.health.event.ConnectEvet;
import com.drarebex.health.relative.AppsLocalConfig;
import com.drarebex.health.relative.PopWindow_Option;
import com.drarebex.health.service.BluetoothBuffer;
import com.drarebex.health.service.BroadCast;
import drarebex.blelib.utils.BleLog;
import com.drarebex.health.utils.LengthFilter;
import com.drarebex.health.utils.PhotoUtil;
import com.soundcloud.android.crop.Crop;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.util.ActionBar.zdyActionBar;
import com.util.Bitmap.BitmapUtil;
import com.util.Bitmap.Location;
import com.util.Bitmap.SelectPicPopupWindow;
import com.util.Toast.ToastUtil;
import com.util.dip2px.DensityUtil;

import io.reactivex.Observable;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "UserFragment";
    /**
     * Host activity, cached in onCreateView; every preference read, toast, broadcast and
     * navigation in this class goes through it.
     */
    private Activity activity;
    private View homeLayout;
    private EditText inputName;
    private TextView inputSex;
    private TextView inputBirthdate;
    private TextView inputHeight;
    private TextView inputTarWeight;
    private TextView inputLifeMode;
    private TextView inputDueDate;
    private LinearLayout inputHeightLayout;
    private LinearLayout inputTarWeightLayout;
    private LinearLayout inputLifeModeLayout;  //生活方式布局
    /**
     * One popup shared by all six field pickers; its dismiss listener, set in init, redraws the
     * form.
     */
    private PopupWindow pop = new PopupWindow();
    /**
     * Profile being edited. The name watcher and the picker popups write into this object
     * directly, and setUser can replace it; a fresh instance has the state addUser treats as
     * unfilled.
     */
    private UserInfo mUser = new UserInfo();
    private UserInfo mUserTemp = new UserInfo();
    private ImageView imgSelect;
    /**
     * Cleared once a save passes validation in addUser.
     */
    private boolean isChange;
    private User_InfoDAO userInfoDAO = DAOFactory.getUserInfoDAOInstance();
    /**
     * Link flag: set true on connect, data or a ConnectEvet event, and false on disconnect.
     */
    private boolean isClick;
    /**
     * True only when no user was stored at view creation; addUser then keeps the profile's own
     * U_id, and the back action will not leave AddUserActivity.
     */
    private boolean isFirstUser;

    /**
     * Keeps the caller's object itself, so edits in the form change it. Call this before
     * onCreateView, because the slot choice there reads this user's id and U_id.
     */
    public void setUser(UserInfo userInfo) {
        mUser = userInfo;
    }


    /**
     * 向蓝牙写入后台用户数据；
     *
     * @param user
     */
    private void sendUserInfo(UserInfo user) {

        // Makes the profile the app-wide current user before anything is sent. SelectUser is
        // stored from mUser's id, not from the argument.
        MyApp.setmUser(user);

        SharedPreferences sp = activity.getSharedPreferences("sp", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("SelectUser", mUser.getId());
        editor.commit();
        
        // Announces the newly selected user even when no device is set.
        BroadCast.Update(activity, "com.supra_elektronik.BodyMonitor.ACTION_SELECT_USER");

        // Without a device nothing is written, and the user-info broadcast at the end is also
        // skipped.
        if (MyApp.mDevice != null) {

            // Types 2, 3 and 4 use a frame from BluetoothBuffer that is changed in place. Bytes 2
            // to 7 are filled here, and bytes 0 and 1 stay as the buffer already holds them. Type
            // 4 uses sendBodyBuffer; types 2 and 3 use sendFatBuffer.
            if (MyApp.mDevice.getDeviceType() == 2 || MyApp.mDevice.getDeviceType() == 3 || MyApp.mDevice.getDeviceType() == 4) {
                int deviceType = MyApp.mDevice.getDeviceType();
                byte[] sendBodyFatBuffer;
                if (deviceType == 4) {
                    sendBodyFatBuffer = BluetoothBuffer.sendBodyBuffer;
                } else {
                    sendBodyFatBuffer = BluetoothBuffer.sendFatBuffer;
                }

                // Sex 1 gives 0, any other value gives 8. This becomes the high nibble of byte 2.
                int tmp4 = 0;
                if (user.getSex() == 1) {

                    tmp4 = 0;
                } else {
                    tmp4 = 8;
                }
                // Falls back to slot 1 when U_id is null, the text "null" or not numeric.
                int userId = 1;
                if (user.getU_id() != null && !user.getU_id().equals("null")) {
                    try {
                        userId = Integer.valueOf(user.getU_id());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }

                // Example: sex 2 and U_id "3" give 16 * 8 + 3 = 131 = 0x83. For non-negative
                // values the hex round trip on the next two lines matches a plain cast, which
                // keeps the low 8 bits.
                int tmp2 = 16 * tmp4 + userId;
                String tmp2String = Long.toHexString(tmp2);
                sendBodyFatBuffer[2] = (byte) Integer.parseInt(tmp2String, 16);

                // Age as one byte, e.g. 35 becomes 0x23.
                int tmp3 = user.getAge();
                String tmp3String = Long.toHexString(tmp3).toUpperCase();
                sendBodyFatBuffer[3] = (byte) Integer.parseInt(tmp3String, 16);


                // Height in centimetres as one byte, e.g. 175 becomes 0xAF. Only the low 8 bits
                // survive the cast.
                int tmp4Result = user.getCountHeight().getCmHeight();
                String tmp4String = Long.toHexString(tmp4Result);
                sendBodyFatBuffer[4] = (byte) Integer.parseInt(tmp4String, 16);

                // Type 4 leaves bytes 5 and 6 untouched, and both count as zero in the checksum.
                int tmp5 = 0;
                if (MyApp.mDevice.getDeviceType() == 4) {
                    tmp5 = 0;

                } else {
                    // Imperial height as feet * 120 plus inches, with inches in tenths as userView
                    // shows them. Example: 5 ft 9.0 in gives 5 * 120 + 90 = 690 = 0x2b2, padded to
                    // "02b2", so byte 5 gets "02" = 2. Padding covers only 2- or 3-digit hex, that
                    // is values 16 to 4095.
                    int height = user.getCountHeight().getFtHeight() * 120 + user.getCountHeight().getInHeight();
                    String heightString = Long.toHexString(Integer.valueOf(height));
                    if (heightString.length() == 2) {
                        heightString = "00" + heightString;
                    } else if (heightString.length() == 3) {
                        heightString = "0" + heightString;
                    }
                    heightString = heightString.substring(0, 2);
                    sendBodyFatBuffer[5] = (byte) Integer.parseInt(heightString, 16);
                    tmp5 = Integer.valueOf(heightString, 16);
                }

                int tmp6 = 0;
                if (MyApp.mDevice.getDeviceType() == 4) {
                    tmp6 = 0;
                } else {
                    // Same value as above; this time the low two hex digits go to byte 6. For the
                    // 690 example, "b2" gives 178.
                    int height = user.getCountHeight().getFtHeight() * 120 + user.getCountHeight().getInHeight();
                    String heightString = Long.toHexString(Integer.valueOf(height));
                    if (heightString.length() == 2) {
                        heightString = "00" + heightString;
                    } else if (heightString.length() == 3) {
                        heightString = "0" + heightString;
                    }

                    heightString = heightString.substring(2, 4);
                    sendBodyFatBuffer[6] = (byte) Integer.parseInt(heightString, 16);
                    tmp6 = Integer.valueOf(heightString, 16);
                }

                // Checksum is the sum of the fields plus 0x10, cut to its last two hex digits,
                // that is the sum mod 256. Example: 131 + 16 + 35 + 175 + 2 + 178 = 537 = 0x219,
                // so byte 7 is 0x19. With 0x10 and a non-negative tmp2 in the sum, the hex string
                // has at least two digits.
                String crc = Long.toHexString(tmp2 + 0x10 + tmp3 + tmp4Result + tmp5 + tmp6).toUpperCase();
                String crcnum = crc.substring(crc.length() - 2, crc.length());

                sendBodyFatBuffer[7] = (byte) Integer.parseInt(crcnum, 16);


                Log.i("sendUserInfo", "sendUserInfo发送用户数据");
                // Queues the finished frame on the Bluetooth service.
                MyApp.mBluetoothLeService.addWriteChar(sendBodyFatBuffer);
            } else if (MyApp.mDevice.getDeviceType() == 8) {

                int flagSex = mUser.getSex() == 1 ? 0 : 1;

                int cmHeight = mUser.getCountHeight().getCmHeight();
                int age = mUser.getAge();
                int lifeMode = mUser.getLifeMode();

                byte unitType = (byte) mUser.getUnitType();
                int wight = (int) mUser.getCurrentWeight();
                byte unit = (byte) ((Integer) AppsLocalConfig.readConfig(activity, "sp", "SelectWeightUnit", -1, 1)).intValue();

                BleLog.e(TAG, mUser.getU_id());
                // The service receives U_id as a four-character code, e.g. "3" becomes "0003".
                String input = getPin(mUser.getU_id());
                BleLog.e(TAG, mUser.getU_id() + "\n" + input);

                MyApp.mBluetoothLeService.AddUserInfo(input, flagSex, cmHeight, age, lifeMode, MyApp.selectWeightUnit, wight);

            }

            Log.i("sendUserInfo", "sendUserInfo发送用户数据");
            // Sent for every device type, including types outside 2, 3, 4 and 8.
            BroadCast.Update(activity, "com.supra_elektronik.BodyMonitor.ACTION_SEED_USERINFO");
        }

    }

    /**
     * Left-pads with zeros to four characters. Ids of four or more characters come back unchanged,
     * and a null id throws on length().
     */
    private String getPin(String id) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 4 - id.length(); i++) {
            sb.append("0");
        }
        return sb.append(id).toString();
    }

    /**
     * Checks the form in a fixed order. The first failing check shows a toast and returns -1 with
     * nothing saved. Otherwise it returns 1 after an insert and 2 after an update, and AddAction
     * branches on that result.
     */
    private int addUser() {

        BleLog.e(TAG, new Gson().toJson(mUser));

        if (inputName.getText().toString().isEmpty()) {
            Toast.makeText(activity, R.string.please_inputname, Toast.LENGTH_SHORT).show();
            return -1;
        }
        if (mUser.getSex() == 0) {
            Toast.makeText(activity, R.string.please_selectsex, Toast.LENGTH_SHORT).show();
            return -1;
        }
        if (mUser.getBirthDate() == null) {
            Toast.makeText(activity, R.string.please_selectbirthdate, Toast.LENGTH_SHORT).show();
            return -1;
        }
        // An unset unit type (-1, as clearData leaves it) becomes 0 instead of failing.
        if (mUser.getUnitType() == -1) {
            mUser.setUnitType(0);
        }
        if (mUser.getCountHeight().getCmHeight() == 0) {
            Toast.makeText(activity, R.string.please_selectheight, Toast.LENGTH_SHORT).show();
            return -1;
        }
        // Life mode is required only above age 6, and mode 6 also needs the due-date field filled.
        // At age 6 or below userView has already cleared life mode.
        if (mUser.getAge() > 6) {
            if (mUser.getLifeMode() == 0) {
                Toast.makeText(activity, R.string.please_selectlife, Toast.LENGTH_SHORT).show();
                return -1;
            } else if (mUser.getLifeMode() == 6) {
                if (inputDueDate.getText().toString().isEmpty()) {
                    Toast.makeText(activity, R.string.please_inputduedate, Toast.LENGTH_SHORT).show();
                    return -1;
                }
            }
        }
        if (mUser.getTargetWeight().getKgWeight() == 0) {
            Toast.makeText(activity, R.string.please_selectweight, Toast.LENGTH_SHORT).show();
            return -1;
        }

        // Every user except the first gets the slot chosen in onCreateView, which replaces any
        // earlier U_id.
        if (!isFirstUser) {
            mUser.setU_id(newUId + "");
        }
        // The pending avatar is written only after validation passes, then dropped so a later save
        // does not write it again.
        isChange = false;
        if (mUser != null) saveIcon(photo);
        photo = null;

        // Id -1 marks a profile not yet stored; clearData sets it.
        if (mUser.getId() == -1) {

            // With no current user the new profile takes slot "1".
            if (MyApp.mUser == null) mUser.setU_id("1");
            userInfoDAO.insert(activity, mUser);

            return 1;
        } else {
            // A stored user with id 1 whose U_id is the text "null" is moved to slot "1", both on
            // itself and on the app-wide current user.
            if (mUser.getId() == 1) {

                if (mUser.getU_id().equals("null")) {

                    MyApp.mUser.setU_id("1");
                    mUser.setU_id("1");
                    userInfoDAO.update(activity, mUser);

                    return 2;

                }
            }

            userInfoDAO.update(activity, mUser);

            return 2;

        }

    }


    private SelectPicPopupWindow menuWindow;
    /**
     * Camera output target. The permission callback creates it, and it is replaced by the Uri of
     * the rotated copy before cropping.
     */
    private Uri photoUri = null;
    /**
     * Cropped avatar kept in memory; addUser writes it to disk and clears it.
     */
    Bitmap photo;
    //为弹出窗口实现监听类
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        // Closes the chooser first. Then it launches either the camera into photoUri or the
        // gallery picker, and onActivityResult takes both on to cropping.
        public void onClick(View v) {
            menuWindow.dismiss();
            switch (v.getId()) {
                case R.id.btn_take_photo:
                    BitmapUtil.startCamearPicCut(activity, photoUri);
                    break;
                case R.id.btn_pick_photo:
                    BitmapUtil.CropPickImage(activity);
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("picpic", "requestCode=" + requestCode + "," + "resultCode=" + resultCode);
        // Request code 1 is treated as a camera result. PhotoUtil writes a rotated copy, and
        // cropping then runs on that copy's Uri. Pick results go straight to the crop, and crop
        // results fill the avatar.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    String filePath;
                    filePath = PhotoUtil.amendRotatePhoto(photoUri, getActivity());
                    // No copy was written, so there is nothing to crop.
                    if (filePath == null) break;
                    // 7.0 及以上使用FileProvider生成Uri
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        photoUri = FileProvider.getUriForFile(getContext(),
                                getContext().getPackageName() + ".fileprovider", new File(filePath));
                    } else {
                        photoUri = Uri.fromFile(new File(filePath));
                    }
                    BitmapUtil.beginCrop(activity, photoUri);
                }
                break;
            case Crop.REQUEST_PICK:
                if (resultCode == Activity.RESULT_OK) {
                    BitmapUtil.beginCrop(activity, data.getData());
                }
                break;
            case Crop.REQUEST_CROP:
                if (resultCode == Activity.RESULT_OK) {
                    setPicToView(data);
                } else if (resultCode == Crop.RESULT_ERROR) {
                    // A crop error shows the error's message.
                    Toast.makeText(activity, Crop.getError(data).getMessage(), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }


    /**
     * 检查用户数据库返回的用户id(字符串数组)中可以添加的新id数字id
     *
     * @param touIds
     * @return
     */
    private String[] checkUserId(String[] touIds) {
        // Returns the slots from "1" to "12" that are absent from touIds, in ascending order.
        // Example: {"1","3"} gives {"2","4",...,"12"}, and all twelve taken gives an empty array.
        // Matching is by exact string, and duplicates in the input change nothing.
        String[] AlluId = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"};

        String[] result = new String[AlluId.length];

        int i = 0;
        for (String a : AlluId) {
            boolean isFalg = true;
            for (int n = 0; n < touIds.length; n++) {
                if (a.equals(touIds[n])) {
                    isFalg = false;
                    break;
                }
            }
            if (isFalg) {
                result[i] = a;
                i++;
            }
        }
        return Arrays.copyOf(result, i);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        homeLayout = inflater.inflate(R.layout.layout_user2, container, false);
        activity = getActivity();

        // Keeps the keyboard hidden until the user taps the name field.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        SharedPreferences sp = activity.getSharedPreferences("sp", Context.MODE_PRIVATE);

        int defaultUserid = sp.getInt("DefaultUserid", -1);


        List<UserInfo> userInfoList = userInfoDAO.queryAll(getActivity());

        String[] userIds = new String[userInfoList.size()];
        for (int i = 0; i < userInfoList.size(); i++) {
            // String concatenation turns a null U_id into "null", which matches the "null" checks
            // used elsewhere.
            userIds[i] = "" + userInfoList.get(i).getU_id();
        }

        String[] notUse = checkUserId(userIds);

        if (userInfoList != null && userInfoList.size() > 0) {


            // Editing a stored user keeps that user's own slot; Integer.valueOf throws if that
            // U_id is not numeric. New users get the lowest free slot, or 12 when all twelve are
            // taken.
            if (mUser.getId() != -1 && mUser.getU_id() != null && !mUser.getU_id().equals("null")) {
                isFirstUser = false;
                newUId = Integer.valueOf(mUser.getU_id());
            } else {
                isFirstUser = false;
                if (notUse.length >= 1) {
                    newUId = Integer.valueOf(notUse[0]);
                } else {
                    newUId = 12;
                }

            }

        } else {
            // With no stored users newUId stays 0, and addUser does not apply it because
            // isFirstUser is set.
            isFirstUser = true;
        }

        // Views must be bound by init before userView writes into them.
        init();
        userView();

        // Registers for ConnectEvet; onDestroy unregisters.
        EventBus.getDefault().register(this);

        return homeLayout;
    }


    /**
     * Binds the form views and makes every field row a click target for onClick.
     */
    private void init() {
        inputHeightLayout = homeLayout.findViewById(R.id.inputHeightLayout);
        inputTarWeightLayout = homeLayout.findViewById(R.id.inputTarWeightLayout);
        inputLifeModeLayout = homeLayout.findViewById(R.id.inputLifeModeLayout);
        homeLayout.findViewById(R.id.inputSexLayout).setOnClickListener(this);
        homeLayout.findViewById(R.id.inputBirthdateLayout).setOnClickListener(this);
        homeLayout.findViewById(R.id.inputHeightLayout).setOnClickListener(this);
        homeLayout.findViewById(R.id.inputTarWeightLayout).setOnClickListener(this);
        homeLayout.findViewById(R.id.inputLifeModeLayout).setOnClickListener(this);
        homeLayout.findViewById(R.id.inputdueDateLayout).setOnClickListener(this);
        homeLayout.findViewById(R.id.imgSelect).setOnClickListener(this);
        imgSelect = (ImageView) homeLayout.findViewById(R.id.imgSelect);
        inputName = (EditText) homeLayout.findViewById(R.id.name);
        inputSex = (TextView) homeLayout.findViewById(R.id.sex);
        inputBirthdate = (TextView) homeLayout.findViewById(R.id.birthdate);
        inputHeight = (TextView) homeLayout.findViewById(R.id.height);
        inputTarWeight = (TextView) homeLayout.findViewById(R.id.tarWeight);
        inputLifeMode = (TextView) homeLayout.findViewById(R.id.lifeMode);
        inputDueDate = (TextView) homeLayout.findViewById(R.id.dueDate);

        inputName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Keeps mUser.name in step with every edit, so a save reads the latest text.
                mUser.setName(inputName.getText().toString());
            }
        });

        // Names are capped at 16 characters.
        inputName.setFilters(new InputFilter[]{new LengthFilter(16)});

        if (!isFirstUser && MyApp.mDevice != null) {
            MyApp.mDevice.getDeviceType();
        }

        homeLayout.findViewById(R.id.deleBtn).setOnClickListener(this);

        zdyActionBar actionBar = homeLayout.findViewById(R.id.action_bar);

        // The home action goes back and the added action saves.
        actionBar.setHomeAction(new OnBackAction());
        actionBar.addAction(new AddAction());

        // Picker popups write into mUser, and this redraw makes their values visible in the form.
        pop.setOnDismissListener(() -> {
            userView();
        });

    }


    /**
     * 配置数据
     */
    private void userView() {
        Log.i("long629", "userView");
        int defaultUserid = activity.getSharedPreferences("sp", Context.MODE_PRIVATE).getInt("DefaultUserid", -1);

        // Delete appears only in the tab host, for a stored user that is not the default one.
        if (mUser.getId() != -1 && mUser.getId() != defaultUserid && activity instanceof TabActivity) {
            homeLayout.findViewById(R.id.deleBtn).setVisibility(View.VISIBLE);
        } else {
            homeLayout.findViewById(R.id.deleBtn).setVisibility(View.GONE);
        }

        // The icon is stored as a path relative to filesDir + "/img", so the default reads
        // filesDir/img/img_normal.png.
        if (TextUtils.isEmpty(mUser.getHeadIcon())) {
            mUser.setHeadIcon("/img_normal.png");
        }
        int wig = DensityUtil.dip2px(activity, 30);
        int hig = DensityUtil.dip2px(activity, 30);
        Bitmap face = BitmapFactory.decodeFile(activity.getFilesDir() + "/img" + mUser.getHeadIcon());
        // While a cropped photo is pending, a redraw keeps that preview instead of the stored
        // icon.
        if (photo == null) {
            imgSelect.setImageBitmap(BitmapUtil.ToRoundBitmap(face));
        }

        inputName.setText(mUser.getName() == null ? "" : mUser.getName());

        // Sex 1 falls through to case 2, where the inner check keeps the male text for sex 2 only.
        // Sex 2 also drops life mode 6, leaving that mode to sex 1. Other values match no case
        // and leave the text as it is.
        switch (mUser.getSex()) {
            case 1:
                inputSex.setText(R.string.female);
            case 2:
                if (mUser.getSex() == 2) {
                    inputSex.setText(R.string.male);
                    if (mUser.getLifeMode() == 6) {
                        mUser.setLifeMode(0);
                    }
                }
                break;
            case 0:
                inputSex.setText("");
                break;
        }

        //体重单位
        String tarWeight;
        // Unit 0 shows kg, 1 shows lb, 2 shows stones plus pounds, and any other unit shows an
        // empty text.
        switch (MyApp.selectWeightUnit) {
            case 0:
                tarWeight = mUser.getTargetWeight().getKgWeight() + "kg";
                break;
            case 1:

                tarWeight = mUser.getTargetWeight().getLbWeight() + "lb";

                break;
            case 2:
                tarWeight = mUser.getTargetWeight().getStWeight() + "st" + mUser.getTargetWeight().getStlbWeight() + "lb";

                break;
            default:
                tarWeight = "";
                break;
        }

        //单位
        String height;
        switch (MyApp.selectDistanceUnit) {
            case 0:

                height = mUser.getCountHeight().getCmHeight() + "cm";

                break;
            case 1:

                // Inches are held in tenths, e.g. 5 ft and 95 show as 5 ' 9.5 ".
                height = mUser.getCountHeight().getFtHeight() + " ' " + mUser.getCountHeight().getInHeight() / (float) 10 + " \" ";

                break;
            default:
                height = "";
                break;
        }

        // Unset values (zero) show as blank fields rather than "0cm" or "0kg".
        inputHeight.setText((mUser.getCountHeight().getHeight()) == 0 ? "" : height);
        inputTarWeight.setText((mUser.getTargetWeight().getKgWeight()) == 0 ? "" : tarWeight);

        // Without a birth date the visibility of the life-mode row is left as it was.
        if (mUser.getBirthDate() != null) {
            if (mUser.getAge() <= 6) {
                mUser.setLifeMode(0);
                inputLifeModeLayout.setVisibility(View.GONE);
            } else {
                inputLifeModeLayout.setVisibility(View.VISIBLE);
            }
        }


        if (MyApp.mUser != null) {

            // Id 1 with the text "null" as U_id takes the current user's U_id.
            if (mUser.getU_id() != null && mUser.getU_id().equals("null") && mUser.getId() == 1) {

                mUser.setU_id(MyApp.mUser.getU_id());
            }

        }


        // Modes 1 to 5 get their labels and 0 clears the text. Other values, including 6, leave
        // the text as it was.
        switch (mUser.getLifeMode()) {
            case 1:
                inputLifeMode.setText(R.string.lifeMode1);
                break;

            case 2:
                inputLifeMode.setText(R.string.lifeMode2);
                break;

            case 3:
                inputLifeMode.setText(R.string.lifeMode3);
                break;

            case 4:
                inputLifeMode.setText(R.string.lifeMode4);
                break;

            case 5:
                inputLifeMode.setText(R.string.lifeMode5);
                break;

            case 0:
                inputLifeMode.setText("");
                break;
        }
        inputBirthdate.setText(mUser.getBirthDate() != null ? MyApp.defaultDF.format(mUser.getBirthDate()) : "");
        inputHeightLayout.setVisibility(View.VISIBLE);
        inputTarWeightLayout.setVisibility(View.VISIBLE);

    }


    @Override
    public void onResume() {
        super.onResume();
        // Registration here pairs with the unregister in onPause, so the receiver runs only while
        // the fragment is resumed.
        activity.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
    }

    @Override
    public void onPause() {
        super.onPause();
        activity.unregisterReceiver(mGattUpdateReceiver);
    }

    @Override
    public void onDestroy() {
        // Pairs with the register in onCreateView.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Listens for connect, disconnect and data-available broadcasts.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_DATA_AVAILABLE");
        return intentFilter;
    }

    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.supra_elektronik.BodyMonitor.ACTION_GATT_CONNECTED".equals(action)) {
                isClick = true;
                Log.i("生命周期", "UserFragment--->ACTION_GATT_CONNECTED");
            } else if ("com.supra_elektronik.BodyMonitor.ACTION_GATT_DISCONNECTED".equals(action)) {
                Log.i("生命周期", "UserFragment--->ACTION_GATT_DISCONNECTED");
                // On disconnect it asks the service to reconnect to the stored device address,
                // when both the service and the device exist.
                if (MyApp.mBluetoothLeService != null && MyApp.mDevice != null) {
                    MyApp.mBluetoothLeService.connect(MyApp.mDevice.getDeviceAddress());
                }
                isClick = false;

            } else if ("com.supra_elektronik.BodyMonitor.ACTION_DATA_AVAILABLE".equals(action)) {
                Log.i("生命周期", "UserFragment--->ACTION_DATA_AVAILABLE");
                isClick = true;


            }
        }
    };

    /**
     * 图片裁剪后，设置方法
     *
     * @param picdata
     */
    private void setPicToView(Intent picdata) {
        // Loads the crop output into photo and shows it as a round preview. An IOException leaves
        // photo as it was.
        Uri resultUri = Crop.getOutput(picdata);
        if (resultUri != null) {
            try {

                photo = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), resultUri);

            } catch (IOException e) {
                e.printStackTrace();
            }
            if (photo != null) {
                imgSelect.setImageBitmap(BitmapUtil.ToRoundBitmap(photo));
            }

        }
    }


    @Nullable
    private void saveIcon(Bitmap photo) {
        // Nothing happens without a pending photo, so the stored icon is kept.
        if (photo == null)
            return;
        // The current time in milliseconds names the file "<millis>tmp.jpg" in filesDir/img.
        // HeadIcon stores "/<millis>tmp.jpg", which userView resolves under the same folder.
        Long iso = Calendar.getInstance().getTimeInMillis();
        String imgPath = activity.getFilesDir().getPath() + "/img/";
        BitmapUtil.SaveBitmap(imgPath, photo);
        File mFile = new File(imgPath, iso + "tmp.jpg");
        BitmapUtil.SaveBitmapFile(photo, imgPath, mFile);
        mUser.setHeadIcon("/" + iso + "tmp.jpg");
        String portraitIconPath = activity.getFilesDir().getPath() + "/img/" + iso + "tmp.jpg";

    }


    /**
     * Resets mUser to the new-user state: id -1, unit type -1, zero height and weight, the default
     * icon and no life mode. A save after this inserts a new row.
     */
    private void clearData() {
        mUser.setName("");
        mUser.setSex(0);
        mUser.setBirthDate(null);
        mUser.setUnitType(-1);
        CountHeight countHeight = new CountHeight();
        countHeight.setCmHeight(0);
        countHeight.setFtHeight(0);
        countHeight.setHeight(0);
        countHeight.setInHeight(0);
        mUser.setCountHeight(countHeight);

        CountWeight countWeight = new CountWeight();
        countWeight.setKgWeight(0);
        countWeight.setLbWeight(0);
        countWeight.setStWeight(0);
        countWeight.setStlbWeight(0);
        mUser.setTargetWeight(countWeight);
        mUser.setId(-1);
        mUser.setHeadIcon("/img_normal.png");
        mUser.setLifeMode(0);
    }

    private class OnBackAction extends zdyActionBar.AbstractAction {

        public OnBackAction() {
            super(R.mipmap.icon_back, 0);

        }

        @Override
        public void performAction(View view) {
            // In the tab host the drawer opens. In AddUserActivity with no stored user a notice
            // shows instead of leaving. clearData runs in every case.
            if (activity instanceof TabActivity) {
                ((TabActivity) activity).getDragLayout().open();
            } else if (activity instanceof AddUserActivity) {

                if (isFirstUser)
                    Toast.makeText(activity, getString(R.string.add_user_notice), Toast.LENGTH_SHORT).show();
                else
                    activity.onBackPressed();

            }


            clearData();

        }
    }

    private class AddAction extends zdyActionBar.AbstractAction {

        public AddAction() {
            super(R.mipmap.topbarsave, 0);

        }

        @Override
        public void performAction(View view) {

            // AutoUser is read before addUser, and insertUser or updateUser use it to decide
            // whether to write to the scale.
            final SharedPreferences sp = activity.getSharedPreferences("sp", Context.MODE_PRIVATE);
            boolean autoUser = sp.getBoolean("AutoUser", false);

            // -1 means validation failed and its toast was already shown, so nothing more happens.
            int result = addUser();

            if (result == 1) {

                insertUser(sp, autoUser);

            } else if (result == 2) {

                updateUser(autoUser);
            }
        }

    }

    /**
     * In the tab host, device types 2 and 8 always get the profile, and other types only when
     * AutoUser is off. Then the change is broadcast and tab 0 is shown. In AddUserActivity only
     * type 2 always sends. MyApp.mDevice is dereferenced directly, so a device must be set.
     */
    private void updateUser(boolean autoUser) {

        if (activity instanceof TabActivity) {
            if (MyApp.mDevice.getDeviceType() == 2 || MyApp.mDevice.getDeviceType() == 8) {

                UserFragment.this.sendUserInfo(mUser);
                BroadCast.Update(activity, "com.supra_elektronik.BodyMonitor.ACTION_USER_DATA_CHANGE");

                ((TabActivity) activity).getDragLayout().close();
                ((TabActivity) activity).setTabSelection(0);

                Toast.makeText(activity, getString(R.string.saveSuc), Toast.LENGTH_SHORT).show();


            } else {

                if (!autoUser) {

                    UserFragment.this.sendUserInfo(mUser);
                }
                BroadCast.Update(activity, "com.supra_elektronik.BodyMonitor.ACTION_USER_DATA_CHANGE");
                ((TabActivity) activity).getDragLayout().close();
                ((TabActivity) activity).setTabSelection(0);
                Toast.makeText(activity, getString(R.string.saveSuc), Toast.LENGTH_SHORT).show();

            }
        } else if (activity instanceof AddUserActivity) {
            Log.i("userRecord", "status ==2..AddUserActivity..1");

            if (MyApp.mDevice.getDeviceType() == 2) {

                UserFragment.this.sendUserInfo(mUser);

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The saved profile goes back to the caller as the "User" extra with result code
                // 1.
                bundle.putSerializable("User", mUser);
                intent.putExtras(bundle);
                activity.setResult(1, intent);
                activity.onBackPressed();

            } else {

                if (!autoUser) {
                    UserFragment.this.sendUserInfo(mUser);
                }

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("User", mUser);
                intent.putExtras(bundle);
                activity.setResult(1, intent);
                activity.onBackPressed();

            }
        }

    }

    /**
     * Runs after a new row is inserted. In the tab host it mirrors updateUser, except that types 2
     * and 8 navigate before sending. In AddUserActivity slot "1" starts the scan screen and does
     * not write to the scale.
     */
    private void insertUser(SharedPreferences sp, boolean autoUser) {
        if (activity instanceof TabActivity) {

            if (MyApp.mDevice.getDeviceType() == 2 || MyApp.mDevice.getDeviceType() == 8) {

                Log.i("userRecord", "status == 1======TabActivity..1");
                BroadCast.Update(activity, "com.supra_elektronik.BodyMonitor.ACTION_USER_DATA_CHANGE");
                ((TabActivity) activity).getDragLayout().close();
                ((TabActivity) activity).setTabSelection(0);
                UserFragment.this.sendUserInfo(mUser);

            } else {

                if (!autoUser) {

                    UserFragment.this.sendUserInfo(mUser);

                }
                BroadCast.Update(activity, "com.supra_elektronik.BodyMonitor.ACTION_USER_DATA_CHANGE");
                ((TabActivity) activity).getDragLayout().close();
                ((TabActivity) activity).setTabSelection(0);

            }
        } else if (activity instanceof AddUserActivity) {

            // The first user becomes both the default and the selected user in preferences, and
            // the app-wide current user.
            if (mUser.getU_id().equals("1")) {
                Log.i("userRecord", "status == 1======AddUserActivity..1");
                Intent intent = new Intent();
                intent.setClass(activity, ScanActivity.class);
                startActivity(intent);
                activity.finish();
                MyApp.setmUser(mUser);

                SharedPreferences.Editor editor = sp.edit();
                editor.putInt("DefaultUserid", mUser.getId());
                editor.commit();

                editor.putInt("SelectUser", mUser.getId());
                editor.commit();

            } else {
                //蓝牙给新增用户发送用户数据

                Log.i("userRecord", "status == 1======AddUserActivity..其余");
                // Later users are written to the scale, always for types 2 and 8 and only without
                // AutoUser for others, then returned as the "User" extra with result code 1.
                if (MyApp.mDevice.getDeviceType() == 2 || MyApp.mDevice.getDeviceType() == 8) {

                    UserFragment.this.sendUserInfo(mUser);


                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("User", mUser);
                    intent.putExtras(bundle);
                    UserFragment.this.sendUserInfo(mUser);

                    BroadCast.Update(activity, "com.supra_elektronik.BodyMonitor.ACTION_USER_DATA_CHANGE");
                    activity.setResult(1, intent);
                    activity.onBackPressed();


                } else {


                    if (!autoUser) {
                        UserFragment.this.sendUserInfo(mUser);
                    }

                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("User", mUser);
                    intent.putExtras(bundle);


                    BroadCast.Update(activity, "com.supra_elektronik.BodyMonitor.ACTION_USER_DATA_CHANGE");
                    activity.setResult(1, intent);
                    activity.onBackPressed();
                }
            }
        }

    }

    @Override
    public void onClick(View v) {

        // Each branch hides the keyboard before opening its popup.
        InputMethodManager inputManager =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        switch (v.getId()) {

            case R.id.imgSelect:

                inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

                // requestEach emits one result per permission. isClose marks which of the two have
                // been reported.
                Observable<Permission> permissionObservable = new RxPermissions(activity).requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);

                boolean[] isClose = new boolean[]{false, false};


                permissionObservable.subscribe(permission -> {

                    if (permission.name.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                        isClose[0] = true;
                    }
                    if (permission.name.equals(Manifest.permission.CAMERA)) {

                        isClose[1] = true;
                    }


                    if (permission.granted) {

                        // The chooser opens on the emission that completes the pair, when that
                        // emission is granted. The camera file lives at
                        // filesDir/image/_cache_head.jpg.
                        if (isClose[0] && isClose[1]) {
                            String headPath = getActivity().getFilesDir().getPath();
                            File cameraFile = new File(headPath + "/image/_cache_head.jpg");//转为file

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                photoUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", cameraFile);//通过FileProvider创建一个content类型的Uri（android 7.0需要这样的方法跨应用访问）
                            } else {//否则使用Uri.fromFile(file)方法获取uri
                                photoUri = Uri.fromFile(cameraFile);
                            }

                            //实例化SelectPicPopupWindow(启动popwindow)
                            menuWindow = new SelectPicPopupWindow(activity, itemsOnClick);
                            menuWindow.toggleBright();
                            //显示窗口
                            menuWindow.showAtLocation((View) activity.findViewById(R.id.imgSelect), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, Location.getNavigationBarHeight(activity)); //设置layout在PopupWindow中显示的位置
                        }

                    } else if (permission.shouldShowRequestPermissionRationale) {
                        // Denied permission without ask never again
                        ToastUtil.showToast(activity, getString(R.string.permissions_refuse));
                    } else {
                        // Denied permission with ask never again
                        // Need to go to the settings
                        ToastUtil.showToast(activity, getString(R.string.permissions_refuse));
                    }
                });

                break;

            case R.id.inputSexLayout:
                inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // The number picks the picker kind: 2 sex, 1 birth date, 3 height, 4 target
                // weight, 5 life mode, 6 due date. Each writes into mUser and the shared popup.
                PopWindow_Option.showPopWindow(pop, v, activity, inputSex, 2, mUser);
                break;


            case R.id.inputBirthdateLayout:

                inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                PopWindow_Option.showPopWindow(pop, v, activity, inputBirthdate, 1, mUser);
                break;


            case R.id.inputHeightLayout:

                inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                PopWindow_Option.showPopWindow(pop, v, activity, inputHeight, 3, mUser);
                break;


            case R.id.inputTarWeightLayout:

                inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                PopWindow_Option.showPopWindow(pop, v, activity, inputTarWeight, 4, mUser);
                break;

            case R.id.inputLifeModeLayout:

                inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                PopWindow_Option.showPopWindow(pop, v, activity, inputLifeMode, 5, mUser);
                break;

            case R.id.inputdueDateLayout:

                inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                PopWindow_Option.showPopWindow(pop, v, activity, inputDueDate, 6, mUser);
                break;

            case R.id.deleBtn:

                Log.i("delete", "MyApp.mUser=" + MyApp.mUser.getName() + ",mUser=" + mUser.getName());
                new AlertDialog.Builder(getActivity())
                        .setTitle("")
                        .setIcon(null)
                        .setCancelable(false)
                        .setMessage(R.string.del_prop)
                        .setPositiveButton(R.string.confirm, (dialog, which) -> {
                            // Deleting the current user first switches the current user back to
                            // the stored default and saves that id as SelectUser.
                            if (MyApp.mUser.getId() == mUser.getId()) {
                                SharedPreferences sp1 = activity.getSharedPreferences("sp", Context.MODE_PRIVATE);
                                int defaultUserid = sp1.getInt("DefaultUserid", -1);

                                Log.i("delete", "defaultUserid=" + defaultUserid);
                                Log.i("delete", "userInfoDAO.queryById(activity, defaultUserid)=" + userInfoDAO.queryById(activity, defaultUserid).getName());


                                MyApp.setmUser(userInfoDAO.queryById(activity, defaultUserid));
                                SharedPreferences.Editor spDelete = sp1.edit();
                                spDelete.putInt("SelectUser", defaultUserid);
                                spDelete.commit();
                            }


                            // The user row and the delete-record DAO entries with the same id are
                            // removed. The cast to TabActivity matches userView, which shows this
                            // button only in that host.
                            userInfoDAO.deleteById(activity, mUser.getId());
                            DAOFactory.getDeleteRecordDAOInstance().deleteById(activity, mUser.getId());
                            BroadCast.Update(activity, "com.supra_elektronik.BodyMonitor.ACTION_USER_DATA_CHANGE");
                            ((TabActivity) activity).getDragLayout().close();
                            ((TabActivity) activity).setTabSelection(0);
                        })
                        .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss()).create().show();

                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConnectEvet evet) {
        // Delivered on the main thread; marks the link as usable.
        isClick = true;
    }

    /**
     * Slot number from 1 to 12 for a saved non-first user, set in onCreateView. It is the user's
     * own slot when editing, the lowest free slot when adding, or 12 when all slots are taken.
     */
    int newUId;
}
