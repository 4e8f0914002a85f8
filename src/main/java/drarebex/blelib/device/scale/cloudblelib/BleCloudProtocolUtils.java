/*
 * A single shared facade over BleCloudViseBluetooth that routes scale events to registered
 * listeners and forwards commands to the connection object. Call init before anything else: it
 * gets the connection object, initializes it with a Context, and installs three callbacks. Those
 * callbacks fan status strings, measurement JSON and user lists out to four listener lists. The
 * JSON and user lists are also rebroadcast as intents limited to the app's own package. Most
 * command methods guard against an uninitialised connection or catch and log exceptions. stopSDK
 * closes the connection and drops both it and the singleton, so the next getInstance starts with
 * empty listener lists.
 */
package drarebex.blelib.device.scale.cloudblelib;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

import drarebex.blelib.model.SysUserInfo;
import drarebex.blelib.utils.LOG;

public class BleCloudProtocolUtils {
        /**
         * Null until init and again after stopSDK; the guarded methods test this field to decide
         * whether to return false or 0.
         */
        BleCloudViseBluetooth mBleCloudConnect;
        private static BleCloudProtocolUtils mInstance;
        /**
         * Overwritten by each two-argument Connect before Bluetooth is checked, so it changes even
         * when that connect call returns false.
         */
        public String ModeId = "";

        /**
         * Plain unsynchronized lists that accept duplicates: a callback added twice is called
         * twice, and one remove call drops only one occurrence.
         */
        ArrayList<OnConnectState> mOnConnectStateList = new ArrayList<>();
        ArrayList<OnDisplayDATA> mOnDisplayDATAList = new ArrayList<>();
        ArrayList<OnUserInfoStatus> mOnUserInfoStatusList = new ArrayList<>();
        ArrayList<OnAllUsers> mOnAllUsersList = new ArrayList<>();

        public interface OnAllUsers {
                /**
                 * The boolean is passed through unchanged from the OnAllUserInfoDATA callback of
                 * the connection object.
                 */
                void OnShow(ArrayList<SysUserInfo> mSysUserInfoList, boolean type);
        }

        public interface OnConnectState {
                void OnState(boolean type);
        }

        public interface OnDisplayDATA {
                void OnDATA(JSONObject data);
        }

        public interface OnUserInfoStatus {
                /**
                 * type is 0 for UserInfoNew, 1 for UserInfoEdit, 2 for UserInfoDel and 3 for
                 * UserInfoFull; userid is the fourth dash-separated field of the status string.
                 */
                void OnListener(int type, String userid);
        }

        /**
         * Lazily creates the instance under the class lock; stopSDK sets it back to null, so a
         * later call builds a new instance.
         */
        public static synchronized BleCloudProtocolUtils getInstance() {
                if (mInstance == null) mInstance = new BleCloudProtocolUtils();
                return mInstance;
        }


        /**
         * Must run before the command and callback methods that use mBleCloudConnect without a
         * null check. The given Context is captured by the callbacks and used to send the
         * broadcasts. Returns this so calls can be chained.
         */
        public BleCloudProtocolUtils init(final Context mContext) {
                mBleCloudConnect = BleCloudViseBluetooth.getInstance(this);
                mBleCloudConnect.initialize(mContext);
                mBleCloudConnect.setOnServiceDisplayStatus(new BleCloudViseBluetooth.OnServiceDisplayStatus() {
                        @Override
                        public void OnStatus(String status) {
                                // Status strings are dash-separated, for example
                                // "x-status-UserInfoDel-42" splits to
                                // {"x","status","UserInfoDel","42"}, which calls OnListener(2,
                                // "42") on each user-info listener; a string needs at least two
                                // fields to be indexed here and four for the user-info cases.
                                String[] datalist = status.split("-");
                                // Only statuses whose second field is "status" are handled; every
                                // other kind is dropped.
                                if (datalist[1].equals("status")) {
                                        //连接状态
                                        switch (datalist[2]) {
                                                case "disconnect":
                                                        if (mOnConnectStateList.size() > 0) {
                                                                for (OnConnectState data : mOnConnectStateList)
                                                                        data.OnState(false);
                                                        }
                                                        break;
                                                case "connect":
                                                        if (mOnConnectStateList.size() > 0) {
                                                                for (OnConnectState data : mOnConnectStateList)
                                                                        data.OnState(true);
                                                        }
                                                        break;
                                                case "UserInfoNew":
                                                        if (mOnUserInfoStatusList.size() > 0) {
                                                                for (OnUserInfoStatus data : mOnUserInfoStatusList)
                                                                        data.OnListener(0, datalist[3]);
                                                        }
                                                        break;
                                                case "UserInfoEdit":
                                                        if (mOnUserInfoStatusList.size() > 0) {
                                                                for (OnUserInfoStatus data : mOnUserInfoStatusList)
                                                                        data.OnListener(1, datalist[3]);
                                                        }
                                                        break;
                                                case "UserInfoDel":
                                                        if (mOnUserInfoStatusList.size() > 0) {
                                                                for (OnUserInfoStatus data : mOnUserInfoStatusList)
                                                                        data.OnListener(2, datalist[3]);
                                                        }
                                                        break;
                                                case "UserInfoFull":
                                                        if (mOnUserInfoStatusList.size() > 0) {
                                                                for (OnUserInfoStatus data : mOnUserInfoStatusList)
                                                                        data.OnListener(3, datalist[3]);
                                                        }
                                                        break;
                                                // Unrecognised status names are ignored, and no
                                                // listener is called.
                                                default:
                                                        break;
                                        }
                                }
                        }
                });

                mBleCloudConnect.setOnServiceDisplayDATA(new BleCloudViseBluetooth.OnServiceDisplayDATA() {
                        @Override
                        public void OnDATA(JSONObject data) {
                                // In-process listeners run first, synchronously, before the
                                // broadcast is sent.
                                for (OnDisplayDATA list : mOnDisplayDATAList) {
                                        list.OnDATA(data);
                                }
                                //发到外面
                                final Intent intent = new Intent("cn.drarebex.ble.sdk.ACTION_DATA");
                                intent.putExtra("cn.drarebex.ble.sdk.EXTRA_DATA", data.toString());
                                intent.setPackage(mContext.getPackageName());
                                // Once stopSDK has cleared the field, the listeners still run but
                                // no broadcast is sent.
                                if (null != mBleCloudConnect)
                                        mContext.sendBroadcast(intent);
                        }
                });

                mBleCloudConnect.setOnAllUserInfoDATA(new BleCloudViseBluetooth.OnAllUserInfoDATA() {
                        @Override
                        public void OnUsers(ArrayList<SysUserInfo> list, boolean type) {
                                for (OnAllUsers data : mOnAllUsersList) {
                                        data.OnShow(list, type);
                                }
                                //发到外面
                                final Intent intent = new Intent("cn.drarebex.ble.sdk.ACTION_USERS_DATA");
                                // putParcelableArrayListExtra needs a list of Parcelable elements,
                                // so SysUserInfo has to stay Parcelable for this to compile.
                                intent.putParcelableArrayListExtra("cn.drarebex.ble.sdk.EXTRA_DATA", list);
                                // EXTRA_DATA is the same key used by the measurement broadcast, so
                                // receivers must tell the two apart by the intent action.
                                intent.putExtra("cn.drarebex.ble.sdk.EXTRA_STATUS", type);
                                intent.setPackage(mContext.getPackageName());
                                if (null != mBleCloudConnect)
                                        mContext.sendBroadcast(intent);
                        }

                });

                return this;
        }

        /**
         * 关闭sdk
         */
        public void stopSDK() {
                // After this, callers that still hold the old instance see a null connection, and
                // all of its listener lists are discarded with it.
                if (null != mBleCloudConnect)
                        mBleCloudConnect.close();

                mBleCloudConnect = null;
                mInstance = null;
        }

        public int isConnect() {
                // Gives 0 when the SDK is not initialised; otherwise it returns whatever
                // ismConnect reports.
                return null == mBleCloudConnect ? 0 : mBleCloudConnect.ismConnect();
        }

        public boolean isInit() {
                return null != mBleCloudConnect;
        }

        /**
         * Unlike the Connect overloads, this does not check whether the Bluetooth adapter is
         * enabled.
         */
        public boolean ConnectDeviceId(String address) {
                if (null == mBleCloudConnect) {
                        return false;
                } else {
                        return mBleCloudConnect.connectDeviceId(address);
                }
        }

        public boolean Connect(String address, String modid) {
                ModeId = modid;
                // Refuses to connect while Bluetooth is turned off, returning false without
                // touching the connection object.
                if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                        return false;
                }
                if (null == mBleCloudConnect) {
                        return false;
                } else {
                        return mBleCloudConnect.connect(address);
                }
        }

        public boolean Connect(BluetoothDevice dev, String modid) {
                ModeId = modid;
                if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                        return false;
                }
                if (null == mBleCloudConnect) {
                        return false;
                } else {
                        // Only the device's address string is used, so this behaves the same as
                        // the String overload.
                        return mBleCloudConnect.connect(dev.getAddress());
                }
        }

        /**
         * Skips the adapter check and leaves ModeId unchanged; showid goes to the same connect
         * call as an address.
         */
        public boolean Connect(String showid) {
                if (null == mBleCloudConnect) {
                        return false;
                } else {
                        return mBleCloudConnect.connect(showid);
                }
        }

        /**
         * true means only that a disconnect was requested; the actual link change arrives later
         * through the OnConnectState listeners.
         */
        public boolean Disconnect() {
                if (null == mBleCloudConnect) {
                        return false;
                } else {
                        mBleCloudConnect.disconnect();
                        return true;
                }
        }

        /**
         * Unlike stopSDK, this keeps both the connection object and the singleton in place.
         */
        public boolean Close() {
                // Logs true when the SDK has not been initialised.
                Log.e("info", "mBleCloudConnect=" + (null == mBleCloudConnect));
                if (null == mBleCloudConnect) {
                        return false;
                } else {
                        mBleCloudConnect.close();
                        return true;
                }
        }

        /**
         * No null guard here, so it may only be called after init.
         */
        public boolean writeCharacteristic(byte[] value) {
                return mBleCloudConnect.writeCharacteristic(value);
        }

        /**
         * Any exception, including the one raised when the SDK is not initialised, is caught and
         * only logged, so the caller gets no sign of failure.
         */
        public void AddUserInfo(String UserId, int Gender, int age, int height, int pregnantStatus,
                                int ImpedanceFemaleZoneControlNumber, int ImpedanceMaleZoneControlNumber) {
                try {
                        mBleCloudConnect.AddUserInfo(UserId, Gender, age, height, pregnantStatus, ImpedanceFemaleZoneControlNumber, ImpedanceMaleZoneControlNumber);
                } catch (Exception e) {
                        LOG.e("BleSDK", "发送脂肪测试命令出错");
                }
        }

        public void DelUserInfo(String UserId) {
                try {
                        mBleCloudConnect.DelUserInfo(UserId);
                } catch (Exception e) {
                        LOG.e("BleSDK", "发送删除用户命令出错");
                }
        }


        /**
         * The four sync variants each forward to a different buffer method of the connection
         * object and share one error message.
         */
        public void SendDataCommun(String UserId) {
                try {
                        mBleCloudConnect.DataCommunBuffer(UserId);
                } catch (Exception e) {
                        LOG.e("BleSDK", "发送同步历史命令出错");
                }
        }

        public void SendDataCommun2(String UserId) {
                try {
                        mBleCloudConnect.DataCommunBuffer2(UserId);
                } catch (Exception e) {
                        LOG.e("BleSDK", "发送同步历史命令出错");
                }
        }

        public void SendDataCommunAll(String UserId) {
                try {
                        mBleCloudConnect.DataCommunAllBuffer(UserId);
                } catch (Exception e) {
                        LOG.e("BleSDK", "发送同步历史命令出错");
                }
        }

        public void SendDataCommunAll2(String UserId) {
                try {
                        mBleCloudConnect.DataCommunAllBuffer2(UserId);
                } catch (Exception e) {
                        LOG.e("BleSDK", "发送同步历史命令出错");
                }
        }


        public void QueryAllUserInfo() {
                try {
                        mBleCloudConnect.QueryUserInfoBuffer();
                } catch (Exception e) {
                        LOG.e("BleSDK", "发送同步历史命令出错");
                }
        }

        /**
         * Gives false both when the connection object reports failure and when an exception is
         * thrown.
         */
        public boolean ResetBuffer() {
                try {
                        return mBleCloudConnect.ResetBuffer();
                } catch (Exception e) {
                        LOG.e("BleSDK", "发送重置命令出错");
                        return false;
                }
        }



        /**
         * Listeners added here go to the connection object itself, not to this class's lists, and
         * init must have run first.
         */
        public void addDataCallback(BleDeviceListener callback) {
                mBleCloudConnect.addDeviceListener(callback);
        }

        public void removeDataCallback(BleDeviceListener callback) {
                mBleCloudConnect.removeDeviceListener(callback);
        }

        /**
         * Appends to the list rather than replacing, so every registered callback receives each
         * state change.
         */
        public void setOnConnectState(OnConnectState callback) {
                mOnConnectStateList.add(callback);
        }

        public void RemoveOnConnectState(OnConnectState callback) {
                mOnConnectStateList.remove(callback);
        }

        public void RemoveAllOnConnectState() {
                mOnConnectStateList.clear();
        }

        public void setOnDisplayDATA(OnDisplayDATA callback) {
                mOnDisplayDATAList.add(callback);
        }

        public void RemoveOnDisplayDATA(OnDisplayDATA callback) {
                mOnDisplayDATAList.remove(callback);
        }

        public void RemoveAllOnDisplayDATA() {
                mOnDisplayDATAList.clear();
        }

        public void setOnUserInfoStatus(OnUserInfoStatus callback) {
                mOnUserInfoStatusList.add(callback);
        }

        public void RemoveOnUserInfoStatus(OnUserInfoStatus callback) {
                mOnUserInfoStatusList.remove(callback);
        }

        public void RemoveAllOnUserInfoStatus() {
                mOnUserInfoStatusList.clear();
        }

        public void setOnAllUsers(OnAllUsers callback) {
                mOnAllUsersList.add(callback);
        }

        public void RemoveOnAllUsers(OnAllUsers callback) {
                mOnAllUsersList.remove(callback);
        }

        /**
         * Despite sharing a name with the single-item remover, this overload with no argument
         * clears every OnAllUsers listener.
         */
        public void RemoveOnAllUsers() {
                mOnAllUsersList.clear();
        }

        /**
         * Returns null before init and after stopSDK.
         */
        public BleCloudViseBluetooth getDeivce() {
                return mBleCloudConnect;
        }

}
