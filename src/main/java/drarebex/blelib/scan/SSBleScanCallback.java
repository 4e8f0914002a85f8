/*
 * Receives scan events from BleScan. Subclasses must implement onScanResult, while the start, stop
 * and failure hooks do nothing unless overridden. onScanFail receives one of the three ERROR_TYPE
 * codes below.
 */
package drarebex.blelib.scan;

import android.support.annotation.Keep;

import drarebex.blelib.IBleDevice;

@Keep
public abstract class SSBleScanCallback {

    @Keep
    public static final int ERROR_TYPE_LOCATION = 1;
    @Keep
    public static final int ERROR_TYPE_PERMISSION = 2;
    @Keep
    public static final int ERROR_TYPE_BLUE = 3;

    /**
     * 扫描到设备，返回结果
     */
    @Keep
    public abstract void onScanResult(IBleDevice bleDevice);

    /**
     * 开始准备扫描
     */
    @Keep
    public void onScanStartPrepare() {

    }

    /**
     * 停止扫描
     */
    @Keep
    public void onScanStop() {

    }

    /**
     * 失败回调，用于提示用户
     */
    @Keep
    public void onScanFail(int errorType) {

    }
}
