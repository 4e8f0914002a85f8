/*
 * Keeps one process-wide facade over a BleFatViseBluetooth link: getInstance creates it lazily,
 * init installs listeners on the link, and stopSDK tears the link down and drops the singleton.
 * The status listener parses strings of the form result-status-xxx and fans each known suffix out
 * to every registered OnConnectState or OnSendDataCommun. Measurement data goes to the single
 * OnDisplayDATA. Command methods such as SynchronizeDate or SendTestFatInfo only forward to the
 * link.
 */
package drarebex.blelib.device.scale.fatblelib;

import android.content.Context;

import java.util.ArrayList;

import drarebex.blelib.device.scale.cloudblelib.BleDeviceListener;
import drarebex.blelib.model.FatMeasure;
import drarebex.blelib.utils.LOG;

public class BleFatProtocolUtils {


    /**
     * Created with the instance and set to null by stopSDK, after which the guarded methods return
     * 0 or false.
     */
    BleFatViseBluetooth mBleFatConnect = new BleFatViseBluetooth();

    private static BleFatProtocolUtils mInstance = null;

    /**
     * Synchronized so two threads calling at once cannot build two instances; after stopSDK the
     * next call builds a fresh one with empty listener lists.
     */
    public static synchronized BleFatProtocolUtils getInstance() {
        if (null == mInstance) {
            mInstance = new BleFatProtocolUtils();
        }
        return mInstance;
    }

    public void init(Context mContext) {
        mBleFatConnect.initialize(mContext);
        mBleFatConnect.setOnServiceDisplayStatus(new BleFatViseBluetooth.OnServiceDisplayStatus() {
            @Override
            public void OnStatus(String status) {
                // Expects at least three dash-separated parts: result-status-connect splits into
                // result, status, connect, and the third part picks the branch. Strings whose
                // second part is not status are ignored.
                String statusTemp[] = status.split("-");
                if (statusTemp[1].equals("status")) {

                    switch (statusTemp[2]) {
                        case "disconnect":
                            // The lists are read through getInstance rather than this object, so
                            // after stopSDK and a new getInstance they reach the new instance's
                            // listeners. They are plain ArrayLists iterated here, so a listener
                            // must not add or remove listeners from inside its own callback.
                            if (BleFatProtocolUtils.getInstance().mOnConnectStateList.size() > 0) {
                                for (OnConnectState mOnConnectState : BleFatProtocolUtils.getInstance().mOnConnectStateList) {
                                    mOnConnectState.OnState(false);
                                }
                            }

                            break;

                        case "connect":
                            if (BleFatProtocolUtils.getInstance().mOnConnectStateList.size() > 0) {
                                for (OnConnectState mOnConnectState : BleFatProtocolUtils.getInstance().mOnConnectStateList) {
                                    mOnConnectState.OnState(true);
                                }
                            }
                            break;
                        // Each remaining suffix maps to one CommunStatus value sent to every
                        // OnSendDataCommun; unknown suffixes reach default and are dropped.
                        case "fatTest":
                            if (BleFatProtocolUtils.getInstance().mOnDataCommunList.size() > 0) {
                                for (OnSendDataCommun mOnSendDataCommun : BleFatProtocolUtils.getInstance().mOnDataCommunList) {
                                    mOnSendDataCommun.OnCommandStatus(CommunStatus.BodyTestCommunSuc);
                                }
                            }
                            break;
                        case "fatTestError":
                            if (BleFatProtocolUtils.getInstance().mOnDataCommunList.size() > 0) {
                                for (OnSendDataCommun mOnSendDataCommun : BleFatProtocolUtils.getInstance().mOnDataCommunList) {
                                    mOnSendDataCommun.OnCommandStatus(CommunStatus.BodyTestError);
                                }
                            }
                            break;
                        case "dataCommun":
                            if (BleFatProtocolUtils.getInstance().mOnDataCommunList.size() > 0) {
                                for (OnSendDataCommun mOnSendDataCommun : BleFatProtocolUtils.getInstance().mOnDataCommunList) {

                                    mOnSendDataCommun.OnCommandStatus(CommunStatus.DataSyncCommunSuc);
                                }
                            }
                            break;
                        case "dataCommunEnd":
                            if (BleFatProtocolUtils.getInstance().mOnDataCommunList.size() > 0) {
                                for (OnSendDataCommun mOnSendDataCommun : BleFatProtocolUtils.getInstance().mOnDataCommunList) {
                                    mOnSendDataCommun.OnCommandStatus(CommunStatus.DataSyncFinish);
                                }
                            }
                            break;
                        case "date":
                            if (BleFatProtocolUtils.getInstance().mOnDataCommunList.size() > 0) {
                                for (OnSendDataCommun mOnSendDataCommun : BleFatProtocolUtils.getInstance().mOnDataCommunList) {
                                    mOnSendDataCommun.OnCommandStatus(CommunStatus.DateCommunSuc);
                                }
                            }
                            break;
                        case "time":
                            if (BleFatProtocolUtils.getInstance().mOnDataCommunList.size() > 0) {
                                for (OnSendDataCommun mOnSendDataCommun : BleFatProtocolUtils.getInstance().mOnDataCommunList) {
                                    mOnSendDataCommun.OnCommandStatus(CommunStatus.TimeCommunSuc);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        });

        mBleFatConnect.setOnServiceDisplayDATA(new BleFatViseBluetooth.OnServiceDisplayDATA() {
            @Override
            public void OnDATA(final FatMeasure mData) {
                // Only one data listener is kept, looked up on the singleton at delivery time, so
                // replacing it takes effect from the next measurement.
                if (BleFatProtocolUtils.getInstance().mOnDisplayDATA != null)
                    BleFatProtocolUtils.getInstance().mOnDisplayDATA.OnDATA(mData);
            }
        });
    }


    /**
     * Runs disconnect before close on the link, then clears both references. Listeners stay
     * registered on the dropped instance, but a new getInstance starts with empty lists.
     */
    public void stopSDK(Context mContext) {
        mBleFatConnect.disconnect();
        mBleFatConnect.close();
        mBleFatConnect = null;
        mInstance = null;
    }


    /**
     * 是否连接上蓝牙
     **/
    public int isConnect() {
        // Returns 0 once stopSDK has run, otherwise the link's own state code.
        return null == mBleFatConnect ? 0 : mBleFatConnect.ismConnect();
    }

    /**
     * sdk是否初始化
     **/
    public boolean isInit() {
        // True from construction until stopSDK, whether or not init has run.
        return null == mBleFatConnect ? false : true;
    }

    /**
     * 绑定原来的接口
     **/
    public void addDataCallback(BleDeviceListener mCallback) {
        // Registers an extra BleDeviceListener directly on the link, alongside the status and data
        // listeners installed by init.
        mBleFatConnect.addDeviceListener(mCallback);
    }

    public void removeDataCallback(BleDeviceListener mCallback) {
        mBleFatConnect.removeDeviceListener(mCallback);
    }


    /**
     * Both connect variants return false without touching the link once stopSDK has run; otherwise
     * they pass back the link's result.
     */
    public boolean ConnectDeviceId(String address) {
        return null == mBleFatConnect ? false : mBleFatConnect.connectDeviceId(address);
    }

    public boolean Connect(String scale) {
        return null == mBleFatConnect ? false : mBleFatConnect.connect(scale);
    }

    /*断开连接*/

    public boolean Disconnect() {
        // Returns true whenever a link exists, whatever disconnect achieves; Close below follows
        // the same rule.
        if (null == mBleFatConnect)
            return false;
        mBleFatConnect.disconnect();
        return true;
    }

    /*关闭连接*/
    public boolean Close() {
        if (null == mBleFatConnect)
            return false;
        mBleFatConnect.close();
        return true;
    }

    public boolean writeCharacteristic(byte[] buff) {
        return mBleFatConnect.writeCharacteristic(buff);
    }

    public void SynchronizeDate(int year, int month, int day) {
        mBleFatConnect.SynchronizeDateBuffer(year, month, day);
    }

    public void SynchronizeTime(int hour, int mintue, int second) {
        mBleFatConnect.SynchronizeTimeBuffer(hour, mintue, second);
    }

    /**
     * Any exception from building or sending the command is logged and swallowed, so the caller
     * gets no failure signal from this method.
     */
    public void SendTestFatInfo(int iUserPosition, int sex, int age, int height) {
        try {
            mBleFatConnect.FatTestBuffer(iUserPosition, sex, age, height);
        } catch (Exception e) {
            LOG.e("BleSDK", "发送脂肪测试命令出错");
        }
    }

    public void SendDataCommun(int iType) {
        try {
            mBleFatConnect.DataCommunBuffer(iType);
        } catch (Exception e) {
            LOG.e("BleSDK", "发送同步历史命令出错");
        }
    }


    /**
     * 连接状态回调函数
     **/
    /*
   * 监听蓝牙连接状态
   * */
    ArrayList<OnConnectState> mOnConnectStateList = new ArrayList<>();

    /**
     * Adds rather than replaces: a listener added twice is called twice per event, and
     * RemoveOnConnectState removes only one occurrence.
     */
    public void setOnConnectState(OnConnectState mOnConnectState) {
        this.mOnConnectStateList.add(mOnConnectState);
    }

    public void RemoveOnConnectState(OnConnectState mOnConnectState) {
        this.mOnConnectStateList.remove(mOnConnectState);
    }

    public void RemoveAllOnConnectState() {
        this.mOnConnectStateList.clear();
    }

    public interface OnConnectState {
        /*
        * true 连接
        * false  断开
        * */
        public void OnState(boolean state);
    }


    /*
   * 主数据 回调函数
   * */
    OnDisplayDATA mOnDisplayDATA = null;


    /**
     * Replaces any earlier data listener; passing null stops delivery, because the callback checks
     * for null.
     */
    public void setOnDisplayDATA(OnDisplayDATA mOnDisplayDATA) {
        this.mOnDisplayDATA = mOnDisplayDATA;
    }


    public interface OnDisplayDATA {
        public void OnDATA(FatMeasure mData);
    }


    public enum CommunStatus {
        BodyTestCommunSuc, BodyTestError, DataSyncCommunSuc, DataSyncFinish, DateCommunSuc, TimeCommunSuc,
    }


    ArrayList<OnSendDataCommun> mOnDataCommunList = new ArrayList<>();

    /**
     * Same add semantics as setOnConnectState: duplicates are kept, and RemoveOnSendDataCommun
     * with an argument removes one occurrence.
     */
    public void setOnSendDataCommun(OnSendDataCommun mOnSendDataCommun) {
        this.mOnDataCommunList.add(mOnSendDataCommun);
    }

    public void RemoveOnSendDataCommun(OnSendDataCommun mOnSendDataCommun) {
        this.mOnDataCommunList.remove(mOnSendDataCommun);
    }

    /**
     * The no-argument overload empties the whole list, so no further CommunStatus events are
     * delivered until a listener is added again.
     */
    public void RemoveOnSendDataCommun() {
        this.mOnDataCommunList.clear();
    }

    public interface OnSendDataCommun {
        public void OnCommandStatus(CommunStatus mCommunStatus);
    }

}
