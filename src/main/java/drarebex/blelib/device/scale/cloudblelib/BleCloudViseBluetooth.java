/*
 * Feeds raw notifications to a CommandFactory and routes each assembled command by type. Live and
 * final weights become JSON for the data listener, a user sync becomes a status string, and a user
 * query becomes a list for the users listener. Outgoing requests are built as hex frames from a
 * function code and data, then written through the base class's queued writes. Connect and
 * disconnect from the base class reach the status listener with the same "result-status-" prefix.
 */
package drarebex.blelib.device.scale.cloudblelib;

import android.bluetooth.BluetoothProfile;

import com.alibaba.fastjson.JSONObject;
import com.drarebex.health.ble.command.Command;
import com.drarebex.health.ble.command.CommandFactory;
import com.drarebex.health.ble.command.FinalWeightData;
import com.drarebex.health.ble.command.TempWeightData;

import java.util.ArrayList;
import java.util.Locale;

import drarebex.blelib.device.scale.ViseBluetooth;
import drarebex.blelib.model.SysUserInfo;
import drarebex.blelib.utils.HexUtil;
import drarebex.blelib.utils.LOG;

/**
 * The GATT link to a cloud scale, whose frames are "100000c5", a length byte, a 2-byte function
 * code, the data and a checksum (CommandFactory). Weights and results reach the listener as JSON,
 * the link state as "result-status-connect" / "result-status-disconnect", a user's slot as
 * "result-status-UserInfoNew-pin", the scale's users as a list.
 */
public class BleCloudViseBluetooth extends ViseBluetooth {
    private static final String TAG = "BleCloudViseBluetooth";
    /** Function codes the app sends: a user's profile, a user's stored records, a user's removal, the user list, a reset. */
    static final String FUN_USER = "0381", FUN_HISTORY = "0382", FUN_DELETE_USER = "0384", FUN_QUERY_USERS = "0387", FUN_RESET = "0389";

    /**
     * getInstance creates it on the first call and returns the same object after that.
     */
    private static BleCloudViseBluetooth instance;
    private CommandFactory commandFactory = new CommandFactory();
    private OnServiceDisplayStatus mOnServiceDisplayStatus;
    private OnServiceDisplayDATA mOnServiceDisplayDATA;
    private OnAllUserInfoDATA mOnAllUserInfoDATA;

    public interface OnServiceDisplayStatus {
        void OnStatus(String status);
    }

    public interface OnServiceDisplayDATA {
        void OnDATA(JSONObject data);
    }

    public interface OnAllUserInfoDATA {
        void OnUsers(ArrayList<SysUserInfo> users, boolean getUserSuccess);
    }

    public static synchronized BleCloudViseBluetooth getInstance(BleCloudProtocolUtils utils) {
        if (instance == null) {
            instance = new BleCloudViseBluetooth();
        }
        return instance;
    }

    public void setOnServiceDisplayStatus(OnServiceDisplayStatus l) {
        mOnServiceDisplayStatus = l;
    }

    public void setOnServiceDisplayDATA(OnServiceDisplayDATA l) {
        mOnServiceDisplayDATA = l;
    }

    public void setOnAllUserInfoDATA(OnAllUserInfoDATA l) {
        mOnAllUserInfoDATA = l;
    }

    @Override
    protected void onStatus(int state) {
        status(state == BluetoothProfile.STATE_CONNECTED ? "connect" : "disconnect");
    }

    private void status(String event) {
        if (mOnServiceDisplayStatus != null) {
            mOnServiceDisplayStatus.OnStatus("result-status-" + event);
        }
    }

    @Override
    protected void onReceived(byte[] value) {
        try {
            // A frame the factory can't parse throws. The factory is then replaced, discarding its
            // buffered state, and nothing from this notification is handled.
            commandFactory.receiveValue(value);
        } catch (RuntimeException e) {
            LOG.w(TAG, "broken frame " + HexUtil.bytesToHexString(value));
            commandFactory = new CommandFactory();
            return;
        }
        for (Command command : commandFactory.getCommands()) {
            try {
                // A failure in one command is logged and skipped, so the remaining commands still
                // reach the listeners.
                handle(command);
            } catch (RuntimeException e) {
                LOG.w(TAG, "bad frame " + command);
            }
        }
        commandFactory.clear();
    }

    private void handle(Command command) {
        JSONObject json = new JSONObject();
        // Type drops the first two characters of the function code, so "0382" gives "82".
        json.put("Type", command.getFunCode().substring(2));
        json.put("address", getAddress());
        switch (command.getCommandType()) {
            case COMMAND_TYPE_80_TEMP_WEIGHT:
                TempWeightData temp = (TempWeightData) command.getCommandData();
                json.put("weight", temp.getKgWeight());
                json.put("lbWeight", temp.getLbWeight());
                json.put("unit", String.valueOf(temp.getUnit()));
                json.put("division", String.valueOf(temp.getDivision()));
                json.put("ifStable", temp.isStable());
                break;
            case COMMAND_TYPE_82_FINAL_WEIGHT:
                FinalWeightData result = (FinalWeightData) command.getCommandData();
                json.put("weight", result.getKgWeight());
                // Negative division and heart rate values are reported as 0.
                json.put("division", String.valueOf(Math.max(result.getDivision(), 0)));
                json.put("zuKang", String.valueOf(result.getZuKang()));
                json.put("pin", result.getPin());
                // The flag is read as hex, so "0A" becomes "10".
                json.put("result", String.valueOf(Integer.parseInt(result.getFlag(), 16)));
                json.put("fat", result.getFat());
                json.put("moisture", result.getMoisture());
                json.put("muscles", result.getMuscles());
                json.put("bone", result.getBone());
                json.put("BMR", result.getBmr());
                json.put("heartRate", Math.max(result.getHeartRate(), 0));
                // dateTime is the current epoch second minus the record's time value.
                json.put("dateTime", System.currentTimeMillis() / 1000 - result.getTime());
                json.put("ifStable", true);
                break;
            case COMMAND_TYPE_81_USER_SYC:
                // Only a status string is sent, carrying the first four hex digits of the data.
                status("UserInfoNew-" + command.getDataCode().substring(0, 4));
                return;
            case COMMAND_TYPE_87_QUERY_ALL_USER:
                // One byte a user: the slot, then its 2-byte pin.
                ArrayList<SysUserInfo> users = new ArrayList<>();
                String data = command.getDataCode();
                // Each group of six hex digits gives a slot from its first two digits and a pin
                // from the other four, so "010012" yields slot 1 with pin "0012"; a trailing
                // shorter group is ignored.
                for (int i = 0; i + 6 <= data.length(); i += 6) {
                    users.add(new SysUserInfo(Integer.parseInt(data.substring(i, i + 2), 16), data.substring(i + 2, i + 6)));
                }
                if (mOnAllUserInfoDATA != null) {
                    mOnAllUserInfoDATA.OnUsers(users, true);
                }
                return;
            default:
                break;
        }
        // The default case still posts a JSON that holds only Type and address.
        if (mOnServiceDisplayDATA != null) {
            mOnServiceDisplayDATA.OnDATA(json);
        }
    }

    /**
     * The hex frame is converted to bytes and queued in 20-byte chunks. The result is false when
     * no link is ready, and only ResetBuffer passes it back.
     */
    private boolean send(String funCode, String data) {
        return writeCharacteristic(HexUtil.hexStringToBytes(CommandFactory.buildCommand(funCode, data)));
    }

    private static String pin(String userId) {
        // Left-pads to four characters with zeros and keeps the first four: "12" becomes "0012"
        // and "123456" becomes "1234". Spaces inside the id also turn into zeros.
        return String.format(Locale.ENGLISH, "%4s", userId).replace(' ', '0').substring(0, 4);
    }

    private static String hex(int value, int bytes) {
        // Masks the value to the given number of bytes and writes it as lowercase hex, two digits
        // a byte: hex(175, 1) is "af", hex(300, 1) is "2c" and hex(-1, 2) is "ffff".
        return String.format(Locale.ENGLISH, "%0" + bytes * 2 + "x", value & ((1 << bytes * 8) - 1));
    }

    /**
     * The user's profile: pin, sex (0 female, 1 male), age, height in cm, and two more settings
     * the scale keeps as they are (activity, unit or impedance zones).
     */
    public void AddUserInfo(String userId, int sex, int age, int height, int activity, int setting1, int setting2) {
        // Nine data bytes: AddUserInfo("7", 1, 30, 175, 2, 0, 0) sends "0007", "01", "1e", "af",
        // "02", "00" and "0000".
        send(FUN_USER, pin(userId) + hex(sex, 1) + hex(age, 1) + hex(height, 1) + hex(activity, 1)
                + hex(setting1, 1) + hex(setting2, 2));
    }

    public void DelUserInfo(String userId) {
        send(FUN_DELETE_USER, pin(userId));
    }

    /** The user's new records. */
    public void DataCommunBuffer(String userId) {
        send(FUN_HISTORY, pin(userId) + "01");
    }

    /** The user's new records, removed from the scale once sent. */
    public void DataCommunBuffer2(String userId) {
        send(FUN_HISTORY, pin(userId) + "02");
    }

    /** All the user's records. */
    public void DataCommunAllBuffer(String userId) {
        send(FUN_HISTORY, pin(userId) + "03");
    }

    /** All the user's records, removed from the scale once sent. */
    public void DataCommunAllBuffer2(String userId) {
        send(FUN_HISTORY, pin(userId) + "04");
    }

    public void QueryUserInfoBuffer() {
        send(FUN_QUERY_USERS, "");
    }

    public boolean ResetBuffer() {
        return send(FUN_RESET, "");
    }
}
