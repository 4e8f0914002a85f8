/*
 * Exposes one shared BroadCastCloudViseBluetooth wrapper through a lazily created singleton. init
 * wires the wrapper's status callback to the OnConnectState listeners. It wires the data callback
 * to the OnDisplayDATA listeners and to an Android broadcast. stopSDK closes the wrapper and drops
 * both it and the singleton, so the next getInstance builds a new instance that needs init again.
 */
package drarebex.blelib.device.scale.cloudbroadcastlib;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

import drarebex.blelib.model.BleDevice;

public class BroadCastCloudProtocolUtils {
    /**
     * stopSDK nulls this field; the null-checked methods then return 0 or false. setDeviceType,
     * addDeviceType and openBroadcast use it directly, so they must not run after stopSDK.
     */
    BroadCastCloudViseBluetooth mBroadCastCloudConnect = new BroadCastCloudViseBluetooth();
    // 单例
    private static BroadCastCloudProtocolUtils mInstance;

    ArrayList<OnConnectState> mOnConnectStateList = new ArrayList<OnConnectState>();

    ArrayList<OnDisplayDATA> mOnDisplayDATAList = new ArrayList<OnDisplayDATA>();

    // 单例 getInstance 方法
    public static synchronized BroadCastCloudProtocolUtils getInstance() {
        if (mInstance == null) {
            mInstance = new BroadCastCloudProtocolUtils();
        }
        return mInstance;

    }

    public void setDeviceType(BleDevice.DeviceType type) {
        mBroadCastCloudConnect.setDeviceType(type);
    }

    public void addDeviceType(BleDevice.DeviceType type) {
        mBroadCastCloudConnect.addDeviceType(type);
    }

    public void init(Context mContext) {
        mBroadCastCloudConnect.initialize(mContext);
        mBroadCastCloudConnect
                .setOnServiceDisplayStatus(new BroadCastCloudViseBluetooth.OnServiceDisplayStatus() {
                    @Override
                    public void OnStatus(String Data) {
                        // Status text is split on "-": the second part must be "status" and the
                        // third "connect" or "disconnect". Other states are ignored. Text with too
                        // few parts throws out of this callback.
                        String[] da = Data.split("-");
                        if (da[1].equals("status")) {
                            switch (da[2]) {
                                case "disconnect":
                                    if (getInstance().mOnConnectStateList.size() > 0) {
                                        try {
                                            // Reads listeners from the current singleton, not this
                                            // instance; after stopSDK this call creates a new,
                                            // empty singleton. One try covers the whole loop, so a
                                            // throwing listener stops delivery to the rest.
                                            for (OnConnectState state : getInstance().mOnConnectStateList) {
                                                state.OnState(false);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    break;
                                case "connect":
                                    if (getInstance().mOnConnectStateList.size() > 0) {
                                        try {
                                            for (OnConnectState state : getInstance().mOnConnectStateList) {
                                                state.OnState(true);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    break;
                            }
                        }
                    }
                });
        mBroadCastCloudConnect.setOnServiceDisplayDATA(new BroadCastCloudViseBluetooth.OnServiceDisplayDATA() {
            @Override
            public void OnDATA(JSONObject Data) {
                try {
                    // Uses this instance's own list. A throwing listener, or a list change during
                    // iteration, ends the loop but not the broadcast below.
                    for (OnDisplayDATA data : mOnDisplayDATAList) {
                        data.OnDATA(Data);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                final Intent intent = new Intent("cn.drarebex.ble.sdk.ACTION_DATA");
                intent.putExtra("cn.drarebex.ble.sdk.EXTRA_DATA", Data);
                // After stopSDK the wrapper is null, so listeners still run but no broadcast is
                // sent.
                if (mBroadCastCloudConnect != null) {
                    mContext.sendBroadcast(intent);
                }
            }
        });
    }

    public void stopSDK(Context mContext) {
        mBroadCastCloudConnect.close();
        mBroadCastCloudConnect = null;
        // The next getInstance creates a new instance with a fresh wrapper and empty listener
        // lists.
        mInstance = null;
    }

    public int isConnect() {
        if (mBroadCastCloudConnect != null) {
            // Returns the wrapper's own state value, or 0 once the wrapper is gone.
            return mBroadCastCloudConnect.ismConnect();
        } else {
            return 0;
        }
    }

    public boolean Connect(String address) {
        if (mBroadCastCloudConnect != null) {
            return mBroadCastCloudConnect.connect(address);
        } else {
            return false;
        }
    }

    public boolean Disconnect() {
        if (mBroadCastCloudConnect != null) {
            // Unlike stopSDK, this keeps the wrapper and the singleton in place; Close behaves the
            // same way.
            mBroadCastCloudConnect.close();
            return true;
        } else {
            return false;
        }
    }

    public void openBroadcast() {
        mBroadCastCloudConnect.openBroadcast();
    }

    public boolean Close() {
        if (mBroadCastCloudConnect != null) {
            mBroadCastCloudConnect.close();
            return true;
        } else {
            return false;
        }
    }

    public void setOnConnectState(OnConnectState state) {
        // There is no duplicate check: a listener added twice is called twice, and each remove
        // call drops one copy.
        mOnConnectStateList.add(state);
    }

    public void RemoveOnConnectState(OnConnectState state) {
        mOnConnectStateList.remove(state);
    }

    public void RemoveAllOnConnectState() {
        mOnConnectStateList.clear();
    }

    public void setOnDisplayDATA(OnDisplayDATA data) {
        mOnDisplayDATAList.add(data);
    }


    public void RemoveOnDisplayDATA(OnDisplayDATA data) {
        mOnDisplayDATAList.remove(data);
    }


    public interface OnConnectState {
        void OnState(boolean state);
    }

    public interface OnDisplayDATA {
        void OnDATA(JSONObject data);
    }

}
