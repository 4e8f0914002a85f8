/*
 * Singleton bridge between an app and a QiHooViseBluetooth connection. Outgoing commands are byte
 * frames that start with 0xa5 0x5a, then a length byte, 0x03 and a command code, followed by a
 * payload and two CRC bytes from CRC16; each frame is written to the connection. Incoming status
 * strings are parsed in InitSDK and passed to the registered connection and user-info listeners.
 * Incoming data goes to one display listener and is also sent as a broadcast Intent. getInstance
 * must create the object before any command is sent, because the command methods use
 * mBleCloudConnect without checking it, and stopSDK nulls it.
 */
package drarebex.blelib.device.scale.qihoo;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import drarebex.blelib.model.QiHooBleData;
import drarebex.blelib.model.SysUserInfo;
import drarebex.blelib.utils.BleLog;
import drarebex.blelib.utils.HexUtil;

public class QiHooProtocolUtils {

    /**
     * Set by getInstance and cleared by stopSDK, so the next getInstance after a stop builds and
     * initializes a fresh object.
     */
    private static QiHooProtocolUtils mInstance;

    /**
     * Null after stopSDK; the guarded methods below then return 0 or false instead of reaching the
     * connection.
     */
    QiHooViseBluetooth mBleCloudConnect = new QiHooViseBluetooth();

    /**
     * Listener lists are notified in registration order; setOnConnectState keeps this list free of
     * duplicates.
     */
    ArrayList<OnConnectState> mOnConnectStateList = new ArrayList<OnConnectState>();

    OnDisplayDATA mOnDisplayDATA = null;

    ArrayList<OnUserInfoStatus> mOnUserInfoStatusList = new ArrayList<OnUserInfoStatus>();

    OnAllUsers mOnAllUsers = null;

    OnTestDATA mOnTestDATA = null;

    /**
     * Package-private, so outside the package the object is obtained only through getInstance; the
     * connection callbacks are wired here.
     */
    QiHooProtocolUtils(Context mContext) {
        InitSDK(mContext);
    }

    /**
     * 获取实例化对象
     */
    public static synchronized QiHooProtocolUtils getInstance(Context mContext) {
        // Only the Context of the first call is used; a later call with a different Context
        // returns the existing object unchanged.
        if (mInstance == null) {
            mInstance = new QiHooProtocolUtils(mContext);
        }
        return mInstance;
    }

    /**
     * The callbacks below read listeners through getInstance at the moment an event arrives, so
     * listeners added after this call still receive events.
     */
    public void InitSDK(final Context mContext) {
        mBleCloudConnect.initialize(mContext);
        mBleCloudConnect.setOnServiceDisplayStatus(new QiHooViseBluetooth.OnServiceDisplayStatus() {
            @Override
            public void OnStatus(String status) {
                BleLog.e("status:" + status);
                // Expects at least three dash-separated parts with "status" as the second; for
                // example "x-status-UserInfoEdit" selects code 3, and each user-info listener gets
                // 1.
                String strs[] = status.split("-");
                if (strs[1].equals("status")) {
                    int i = -1;
                    // A third part that matches no case leaves i at -1, and the dispatch switch
                    // then notifies nobody.
                    switch (strs[2]) {
                        case "disconnect":
                            i = 0;
                            break;
                        case "connect":
                            i = 1;
                            break;
                        case "UserInfoNew":
                            i = 2;
                            break;
                        case "UserInfoEdit":
                            i = 3;
                            break;
                        case "UserInfoDel":
                            i = 4;
                            break;
                        case "UserInfoFull":
                            i = 5;
                            break;
                    }

                    // Codes 0 and 1 go to connection listeners as false or true; codes 2 to 5 go
                    // to user-info listeners as 0 to 3.
                    switch (i) {
                        case 0:
                            //断开连接
                            if (QiHooProtocolUtils.getInstance(mContext).mOnConnectStateList.size() > 0) {
                                for (OnConnectState mOnstate : QiHooProtocolUtils.getInstance(mContext).mOnConnectStateList) {
                                    mOnstate.OnState(false);
                                }
                            }
                            break;
                        case 1:
                            //已连接
                            if (QiHooProtocolUtils.getInstance(mContext).mOnConnectStateList.size() > 0) {
                                for (OnConnectState mOnstate : QiHooProtocolUtils.getInstance(mContext).mOnConnectStateList) {
                                    mOnstate.OnState(true);
                                }
                            }
                            break;
                        case 2:
                            //需要创建用户信息
                            if (QiHooProtocolUtils.getInstance(mContext).mOnUserInfoStatusList.size() > 0) {
                                for (OnUserInfoStatus mOnstate : QiHooProtocolUtils.getInstance(mContext).mOnUserInfoStatusList) {
                                    mOnstate.OnListener(0);
                                }
                            }
                            break;
                        case 3:
                            //需要修改用户
                            if (QiHooProtocolUtils.getInstance(mContext).mOnUserInfoStatusList.size() > 0) {
                                for (OnUserInfoStatus mOnstate : QiHooProtocolUtils.getInstance(mContext).mOnUserInfoStatusList) {
                                    mOnstate.OnListener(1);
                                }
                            }
                            break;
                        case 4:
                            //需要删除用户
                            if (QiHooProtocolUtils.getInstance(mContext).mOnUserInfoStatusList.size() > 0) {
                                for (OnUserInfoStatus mOnstate : QiHooProtocolUtils.getInstance(mContext).mOnUserInfoStatusList) {
                                    mOnstate.OnListener(2);
                                }
                            }
                            break;
                        case 5:
                            //当前用户信息已满
                            if (QiHooProtocolUtils.getInstance(mContext).mOnUserInfoStatusList.size() > 0) {
                                for (OnUserInfoStatus mOnstate : QiHooProtocolUtils.getInstance(mContext).mOnUserInfoStatusList) {
                                    mOnstate.OnListener(3);
                                }
                            }
                            break;
                    }
                }
            }
        });
        mBleCloudConnect.setOnServiceDisplayDATA(new QiHooViseBluetooth.OnServiceDisplayDATA() {
            @Override
            public void OnDATA(String DATA_TYPE, String DATA) {
                // The display listener is optional; the broadcast below is sent either way, as
                // long as the connection object exists.
                if (QiHooProtocolUtils.getInstance(mContext).mOnDisplayDATA != null)
                    QiHooProtocolUtils.getInstance(mContext).mOnDisplayDATA.OnDATA(DATA_TYPE, DATA);

                // Receivers read the payload type and value from the two extras, which carry the
                // same strings the display listener gets.
                Intent intent = new Intent("cn.drarebex.ble.sdk.ACTION_DATA");
                intent.putExtra("cn.drarebex.ble.sdk.EXTRA_DATA_DATA_TYPE", DATA_TYPE);
                intent.putExtra("cn.drarebex.ble.sdk.EXTRA_DATA", DATA);
                if (mBleCloudConnect != null)
                    mContext.sendBroadcast(intent);
            }
        });
        mBleCloudConnect.setOnTestDATA(new QiHooViseBluetooth.OnTestDATA() {
            @Override
            public void OnDATA(String DATA_TYPE, String DATA) {
                // Test data goes only to the test listener and is never broadcast.
                if (QiHooProtocolUtils.getInstance(mContext).mOnTestDATA != null)
                    QiHooProtocolUtils.getInstance(mContext).mOnTestDATA.OnDATA(DATA_TYPE, DATA);
            }
        });
    }

    /**
     * Disconnects before closing. Nulling both fields makes isInit false and the connect methods
     * return false until getInstance is called again.
     */
    public void stopSDK(Context mContext) {
        mBleCloudConnect.disconnect();
        mBleCloudConnect.close();
        mBleCloudConnect = null;
        mInstance = null;
    }


    /**
     * Returns 0 when the SDK is not initialized; otherwise passes through the connection's own int
     * state.
     */
    public int isConnect() {
        if (mBleCloudConnect == null) {
            return 0;
        } else {
            return mBleCloudConnect.ismConnect();
        }
    }

    public boolean isInit() {
        if (mBleCloudConnect != null) return true;
        else return false;
    }

    /**
     * Returns false without trying when the SDK is stopped; otherwise returns the connection's own
     * result.
     */
    public boolean ConnectDeviceId(String mDeviceIdStr) {
        boolean canConnect = false;
        if (mBleCloudConnect == null) return canConnect;
        else {
            return mBleCloudConnect.connectDeviceId(mDeviceIdStr);
        }
    }

    public boolean Connect(String device_address) {
        boolean canConnect = false;
        if (mBleCloudConnect == null) return canConnect;
        else {
            return mBleCloudConnect.connect(device_address);
        }
    }

    public boolean Disconnect() {
        if (mBleCloudConnect == null) return false;
        else {
            mBleCloudConnect.disconnect();
            return true;
        }
    }

    public boolean Close() {
        if (mBleCloudConnect == null) return false;
        else {
            mBleCloudConnect.close();
            return true;
        }
    }

    /**
     * 密码同步  8位
     *
     * @param UsersCount  当前用户数量
     * @param Password_NS 十六进制串，取首尾各两位
     */
    public void syncUserInfo(int UsersCount, String Password_NS) {
        // An 8-byte body plus 2 CRC bytes gives 10, which matches the length byte 0x0a; command
        // code 0x01.
        byte[] data = new byte[8];
        data[0] = (byte) 0xa5;
        data[1] = (byte) 0x5a;
        data[2] = (byte) 0x0a;
        data[3] = (byte) 0x03;
        data[4] = (byte) 0x01;
        // Only the low 8 bits are kept, so a count of 300 is sent as 44.
        data[5] = (byte) UsersCount;
        // Needs at least two hex characters. "A1B2C3" gives bytes 0xA1 and 0xC3; "AB" gives 0xAB
        // twice; non-hex text throws NumberFormatException.
        String Password_Header = Password_NS.substring(0, 2);
        String Password_Tail = Password_NS.substring(Password_NS.length() - 2, Password_NS.length());
        data[6] = (byte) Integer.parseInt(Password_Header, 16);
        data[7] = (byte) Integer.parseInt(Password_Tail, 16);
        // The CRC is computed over the header and payload, then appended, so it covers every byte
        // before it.
        mBleCloudConnect.write(HexUtil.arraycat(data, byteCRC16(data)));
        BleLog.e("syncUserInfo===" + UsersCount);
    }

    /**
     * Same frame layout and password handling as syncUserInfo, but with command code 0x02.
     */
    public void syncHistoryData(int UsersCount, String Password_NS) {
        byte[] data = new byte[8];
        data[0] = (byte) 0xa5;
        data[1] = (byte) 0x5a;
        data[2] = (byte) 0x0a;
        data[3] = (byte) 0x03;
        data[4] = (byte) 0x02;
        data[5] = (byte) UsersCount;
        String Password_Header = Password_NS.substring(0, 2);
        String Password_Tail = Password_NS.substring(Password_NS.length() - 2, Password_NS.length());
        data[6] = (byte) Integer.parseInt(Password_Header, 16);
        data[7] = (byte) Integer.parseInt(Password_Tail, 16);
        mBleCloudConnect.write(HexUtil.arraycat(data, byteCRC16(data)));
    }


    /**
     * 用户信息同步
     *
     * @param UsersCount    当前用户数量
     * @param sex           性别
     * @param age           年龄
     * @param highL         身高低字节
     * @param highH         身高高字节
     * @param PasswordCount 用户下标
     */
    public void syncUserInfoForEight(int UsersCount, int sex, int age, int highL, int highH, int PasswordCount) {
        // An 11-byte body plus CRC gives 13, which is 0x0d. It shares command code 0x01 with
        // syncUserInfo, so the length byte is what tells the two frames apart. The caller splits
        // the height itself; for example 170 gives highL 0xAA and highH 0.
        byte[] data = new byte[11];
        data[0] = (byte) 0xa5;
        data[1] = (byte) 0x5a;
        data[2] = (byte) 0x0d;
        data[3] = (byte) 0x03;
        data[4] = (byte) 0x01;
        data[5] = (byte) UsersCount;        //当前用户数量
        data[6] = (byte) sex;        //sex
        data[7] = (byte) age;        //age
        data[8] = (byte) highL;    //height
        data[9] = (byte) highH;
        data[10] = (byte) PasswordCount;   //用户下标
        mBleCloudConnect.write(HexUtil.arraycat(data, byteCRC16(data)));
        BleLog.e("syncUserInfo===" + UsersCount);
    }


    public int PINL() {
        return 0;
    }

    public int PINH() {
        return 0;
    }


    /**
     * The fields follow the 5-byte header in the order year, month, day, hour, minute, second; the
     * length byte stays 0x0d whatever size the BCD arrays have.
     */
    public void syncTime(int Year, int Month, int Day, int Hour, int Minute, int Second) {
        byte[] data = new byte[5];
        data[0] = (byte) 0xa5;
        data[1] = (byte) 0x5a;
        data[2] = (byte) 0x0d;
        data[3] = (byte) 0x03;
        data[4] = (byte) 0x03;
        // Each value is turned into its decimal string before the BCD conversion, so 2024 becomes
        // "2024" and 5 becomes "5".
        byte[] arr_Year = HexUtil.str2Bcd(String.valueOf(Year));
        byte[] arr_Month = HexUtil.str2Bcd(String.valueOf(Month));
        byte[] arr_Day = HexUtil.str2Bcd(String.valueOf(Day));
        byte[] arr_Hour = HexUtil.str2Bcd(String.valueOf(Hour));
        byte[] arr_Minute = HexUtil.str2Bcd(String.valueOf(Minute));
        byte[] arr_Second = HexUtil.str2Bcd(String.valueOf(Second));

        data = HexUtil.arraycat(data, arr_Year);
        data = HexUtil.arraycat(data, arr_Month);
        data = HexUtil.arraycat(data, arr_Day);
        data = HexUtil.arraycat(data, arr_Hour);
        data = HexUtil.arraycat(data, arr_Minute);
        data = HexUtil.arraycat(data, arr_Second);

        mBleCloudConnect.write(HexUtil.arraycat(data, byteCRC16(data)));
    }

    /**
     * Six-byte frame plus CRC gives 8; the serial number (0x04), battery (0x05) and user-info
     * (0x07) queries differ only in command code and carry the caller's check byte.
     */
    public void getDeviceSerialNumber(int check) {
        byte[] data = new byte[6];
        data[0] = (byte) 0xa5;
        data[1] = (byte) 0x5a;
        data[2] = (byte) 0x08;
        data[3] = (byte) 0x03;
        data[4] = (byte) 0x04;
        data[5] = (byte) check;
        mBleCloudConnect.write(HexUtil.arraycat(data, byteCRC16(data)));
    }

    public void getBatteryLevel(int check) {
        byte[] data = new byte[6];
        data[0] = (byte) 0xa5;
        data[1] = (byte) 0x5a;
        data[2] = (byte) 0x08;
        data[3] = (byte) 0x03;
        data[4] = (byte) 0x05;
        data[5] = (byte) check;
        mBleCloudConnect.write(HexUtil.arraycat(data, byteCRC16(data)));

    }

    /**
     * Five-byte frame with no payload; 5 plus CRC gives 7. Reset uses code 0x06 and the version
     * query uses 0x08.
     */
    public void resetDevice() {
        byte[] data = new byte[5];
        data[0] = (byte) 0xa5;
        data[1] = (byte) 0x5a;
        data[2] = (byte) 0x07;
        data[3] = (byte) 0x03;
        data[4] = (byte) 0x06;
        mBleCloudConnect.write(HexUtil.arraycat(data, byteCRC16(data)));
    }

    public void getUserInfo(int check) {
        byte[] data = new byte[6];
        data[0] = (byte) 0xa5;
        data[1] = (byte) 0x5a;
        data[2] = (byte) 0x08;
        data[3] = (byte) 0x03;
        data[4] = (byte) 0x07;
        data[5] = (byte) check;
        mBleCloudConnect.write(HexUtil.arraycat(data, byteCRC16(data)));

    }

    public void getDeviceVersion() {
        byte[] data = new byte[5];
        data[0] = (byte) 0xa5;
        data[1] = (byte) 0x5a;
        data[2] = (byte) 0x07;
        data[3] = (byte) 0x03;
        data[4] = (byte) 0x08;
        mBleCloudConnect.write(HexUtil.arraycat(data, byteCRC16(data)));
    }


    /**
     * CRC16 returns an int that is not cut to 16 bits, so it is formatted in hex and only the last
     * four digits are kept, which are the low 16 bits.
     */
    private byte[] byteCRC16(byte[] cmd) {
        String out = String.format("%04X ", CRC16(cmd, cmd.length)).trim();

        Log.e("info===crc16", out);

        // For example, if the int is 0x1A2B3C the text is "1A2B3C" and "2B3C" remains. A negative
        // int prints as eight digits, and the last four are still the low 16 bits.
        out = out.substring(out.length() - 4, out.length());
        BleLog.e("crc:" + out);

        byte[] temp = null;
        temp = HexUtil.hexStringToBytes(out);
        return temp;
    }

    /**
     * Same result as byteCRC16 without the android Log call, and static, so it needs no instance.
     */
    public static byte[] byteCRC16V2(byte[] cmd) {
        String out = String.format("%04X ", CRC16(cmd, cmd.length)).trim();
        out = out.substring(out.length() - 4, out.length());
        BleLog.e("crc:" + out);

        byte[] temp = null;
        temp = HexUtil.hexStringToBytes(out);
        return temp;
    }


    /**
     * 按位计算 CRC16（多项式 0x1021），前两个字节作为初值，其余字节逐位移入
     */
    public static int CRC16(byte[] nData, int wLength) {
        // The first two bytes are the starting register instead of being shifted through it; they
        // are sign-extended from byte, so the upper bits can be set, which the caller discards.
        // Needs at least two bytes.
        int crc = (0 ^ nData[0]) << 8 ^ nData[1];

        for (int i = 2; i < wLength; i++) {
            byte b = nData[i];
            // Each byte is walked from its top bit down: the register shifts left with the data
            // bit coming in at the bottom, and when bit 15 was set before the shift the result is
            // XORed with 0x1021.
            for (int j = 8; j > 0; j--) {
                if ((crc & 0x8000) == 0x8000) {
                    crc = ((b & 0x80) == 0x80 ? crc << 1 | 1 : crc << 1) ^ 0x1021;
                } else if ((b & 0x80) == 0x80) {
                    crc = crc << 1 | 1;
                } else {
                    crc <<= 1;
                }
                b <<= 1;
            }
        }
        return crc;
    }

    ////////////////////////接                                                          口////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 连接状态
     */
    public interface OnConnectState {
        public void OnState(boolean state);
    }

    /**
     * 绑定蓝牙连接状态回调
     */
    public void setOnConnectState(OnConnectState mOnConnectState) {
        // Passing the list through a LinkedHashSet removes duplicates and keeps the order in which
        // listeners were first added, so registering a listener twice still notifies it once.
        Set<OnConnectState> setOnConnectStates = new LinkedHashSet<>();

        mOnConnectStateList.add(mOnConnectState);

        setOnConnectStates.addAll(mOnConnectStateList);

        mOnConnectStateList.clear();

        mOnConnectStateList.addAll(setOnConnectStates);
    }

    /**
     * 移除绑定蓝牙连接状态回调
     */
    public void RemoveOnConnectState(OnConnectState mOnConnectState) {
        mOnConnectStateList.remove(mOnConnectState);
    }

    /**
     * 移除所有蓝牙连接状态回调
     */
    public void RemoveAllOnConnectState() {
        mOnConnectStateList.clear();
    }


    public interface OnDisplayDATA {
        public void OnDATA(String DATA_TYPE, String DATA);
    }

    /**
     * 广播数据
     */
    public void setOnDisplayDATA(OnDisplayDATA mOnDisplayDATA) {
        // A single slot; a new listener replaces the old one, and null turns off the forwarding.
        this.mOnDisplayDATA = mOnDisplayDATA;
    }

    public interface onDecodeBleData {
        public void onShowData(QiHooBleData mQiHooBleData);
    }

    public interface OnUserInfoStatus {
        public void OnListener(int status);//User_New 0 ;User_Edit 1 ;User_Del  2;User_Full 3
    }

    /**
     * 绑定用户同步信息
     */
    public void setOnUserInfoStatus(OnUserInfoStatus mOnUserInfoStatus) {
        // No duplicate check here, unlike setOnConnectState; a listener added twice is called
        // twice for each event.
        mOnUserInfoStatusList.add(mOnUserInfoStatus);
    }

    /**
     * 移除绑定用户同步回调
     */
    public void RemoveOnUserInfoStatus(OnUserInfoStatus mOnUserInfoStatus) {
        mOnUserInfoStatusList.remove(mOnUserInfoStatus);
    }

    /**
     * 移除所有用户同步回调
     */
    public void RemoveAllOnUserInfoStatus() {
        mOnUserInfoStatusList.clear();
    }

    /**
     * 所有用户数据回调
     */
    public interface OnAllUsers {
        public void OnShow(ArrayList<SysUserInfo> mSysUserInfoList, boolean change);
    }

    /**
     * 绑定所有用户数据回调
     */
    public void setOnAllUsers(OnAllUsers mOnAllUsers) {
        this.mOnAllUsers = mOnAllUsers;
    }


    /**
     * 显示测试数据，有测试需求
     */
    public interface OnTestDATA {
        public void OnDATA(String status, String DATA);
    }

    /**
     * 绑定测试数据
     */
    public void setOnTestDATA(OnTestDATA mOnTestDATA) {
        this.mOnTestDATA = mOnTestDATA;
    }


    /**
     * Static, so every instance shares this buffer; each sendKey call overwrites it with new
     * random bytes.
     */
    public static byte[] sendBleKeyByte = new byte[16];
    public static int sendBleKey;

    public static void randomKey() {
        SecureRandom mRandom = new SecureRandom();

        mRandom.nextBytes(sendBleKeyByte);
        // After this step the first two key bytes are never zero.
        if (sendBleKeyByte[0] == 0) sendBleKeyByte[0] = 0x5A;
        if (sendBleKeyByte[1] == 0) sendBleKeyByte[1] = 0x5B;
    }

    public void sendKey(byte[] macBytes) {
        randomKey();

        // A 6-byte header plus the 16 key bytes gives 22, and 2 CRC bytes give 24, which is 0x18;
        // command code 0x00, and the key starts at index 6.
        byte[] data = new byte[6 + sendBleKeyByte.length];
        data[0] = (byte) 0xa5;
        data[1] = (byte) 0x5a;
        data[2] = (byte) 0x18;
        data[3] = (byte) 0x03;
        data[4] = (byte) 0x00;// 命令
        data[5] = (byte) 0x00;
        for (int i = 0; i < sendBleKeyByte.length; i++) {
            data[6 + i] = sendBleKeyByte[i];
        }
        mBleCloudConnect.write(HexUtil.arraycat(data, byteCRC16(data)));

    }

}
