package drarebex.blelib.device.scale.fatblelib;

import android.bluetooth.BluetoothProfile;

import drarebex.blelib.device.scale.ViseBluetooth;
import drarebex.blelib.model.FatMeasure;

/**
 * The GATT link to a fat scale of the older 8-byte frames: FE, a command, five data bytes and the
 * low byte of the sum of bytes 1 to 6 from the app; FF, A5, two 16-bit values, a status code and a
 * check byte from the scale. The scale echoes a command in byte 2 of its acknowledgement.
 */
public class BleFatViseBluetooth extends ViseBluetooth {
    static final int USER = 0x10, HISTORY = 0x20, DATE = 0x30, TIME = 0x31;

    private OnServiceDisplayStatus mOnServiceDisplayStatus;
    private OnServiceDisplayDATA mOnServiceDisplayDATA;

    public interface OnServiceDisplayStatus {
        void OnStatus(String status);
    }

    public interface OnServiceDisplayDATA {
        void OnDATA(FatMeasure data);
    }

    public void setOnServiceDisplayStatus(OnServiceDisplayStatus l) {
        mOnServiceDisplayStatus = l;
    }

    public void setOnServiceDisplayDATA(OnServiceDisplayDATA l) {
        mOnServiceDisplayDATA = l;
    }

    private void status(String event) {
        if (mOnServiceDisplayStatus != null) {
            mOnServiceDisplayStatus.OnStatus("result-status-" + event);
        }
    }

    @Override
    protected void onStatus(int state) {
        status(state == BluetoothProfile.STATE_CONNECTED ? "connect" : "disconnect");
    }

    @Override
    protected void onReceived(byte[] v) {
        if (v.length < 8 || (v[0] & 0xFF) != 0xFF) {
            return;
        }
        int command = v[2] & 0xFF;
        if (command == (v[7] & 0xFF)) {
            switch (command) {
                case USER:
                    status("fatTest");
                    return;
                case HISTORY:
                case HISTORY + 1:
                    status("dataCommun");
                    return;
                case DATE:
                    status("date");
                    return;
                case TIME:
                    status("time");
                    return;
                default:
                    break;
            }
        }
        String code = String.format("%02X", v[6]);
        if ("F0".equals(code)) {
            status("dataCommunEnd");
        } else if ("E3".equals(code)) {
            status("fatTestError");
        } else if (mOnServiceDisplayDATA != null) {
            mOnServiceDisplayDATA.OnDATA(new FatMeasure(code, (v[2] & 0xFF) << 8 | (v[3] & 0xFF), (v[4] & 0xFF) << 8 | (v[5] & 0xFF)));
        }
    }

    private void send(int command, int b2, int b3, int b4, int b5, int b6) {
        byte[] frame = {(byte) 0xFE, (byte) command, (byte) b2, (byte) b3, (byte) b4, (byte) b5, (byte) b6, 0};
        frame[7] = (byte) (command + b2 + b3 + b4 + b5 + b6);
        writeCharacteristic(frame);
    }

    public void SynchronizeDateBuffer(int year, int month, int day) {
        send(DATE, year % 100, month, day, 0, 0);
    }

    public void SynchronizeTimeBuffer(int hour, int minute, int second) {
        send(TIME, hour, minute, second, 0, 0);
    }

    /**
     * @param sex 1 for a man, who has the high bit of the slot byte set
     */
    public void FatTestBuffer(int userPosition, int sex, int age, int height) {
        send(USER, userPosition | (sex == 1 ? 0x80 : 0), age, height, 0, 0);
    }

    /**
     * @param type the user slot whose stored records the scale is to send
     */
    public void DataCommunBuffer(int type) {
        send(HISTORY, type, 0, 0, 0, 0);
    }
}
