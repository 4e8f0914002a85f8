/*
 * Parses one complete hex frame into header, length, function code, data and checksum. It then
 * maps the function code to a CommandType and builds the matching BaseCommandData. setCommandType
 * must run before setCommandData because the factory switches on the type. verify recomputes the
 * checksum from the stored frame text.
 */
package drarebex.blelib.device.scale.cloudblelib.command;

import android.text.TextUtils;
import android.util.Log;

public class Command {

    private static final String TAG = "Command";

    String headCode;// 100000c5(4bytes)

    int length;//实际由底层收到的byte[]得到byte[].length*2

    String funCode;//功能码（2byte）

    String dataCode;//数据（byte[]）

    BaseCommandData commandData;

    CommandType commandType;

    String checkCode;//校验码（1byte）  =数据长度(1byte)+功能码+ 数据(byte[])相加低八位;

    /**
     * The whole frame as received; verify reads its bytes back out of it.
     */
    String comStr;

    public Command(String commandStr) {
        // Null or empty input leaves every field null or zero, including commandType.
        if (!TextUtils.isEmpty(commandStr)) {
            comStr = commandStr;
            //100000c5
            headCode = commandStr.substring(0, 8);

            String tempLength = commandStr.substring(8, 10);

            length = Integer.valueOf(tempLength, 16);

            // This is the frame size in hex digits. The string must hold at least this many, or
            // the checksum substring throws.
            length = length * 2;

            funCode = commandStr.substring(10, 14);

            try {
                // Example: length byte 0a gives 20 digits, so the data is digits 14 to 18 and the
                // checksum 18 to 20. A length below 16 makes this substring throw. The exception
                // is logged and dataCode stays null.
                dataCode = commandStr.substring(14, length - 2);//长度可能与实际数据不匹配
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, this.toString());
            }

            checkCode = commandStr.substring(length - 2, length);

            setCommandType();
            setCommandData();

        }
    }

    void setCommandData() {
        commandData = BaseCommandData.getInstance(commandType, dataCode);
    }

    private void setCommandType() {
        // Codes are matched as exact strings, and anything not listed becomes
        // COMMAND_TYPE_UNDEFINITION.
        switch (funCode) {
            case "0380":
                commandType = CommandType.COMMAND_TYPE_80_TEMP_WEIGHT;
                break;
            case "0381":
                commandType = CommandType.COMMAND_TYPE_81_USER_SYC;
                break;
            case "0382":
                commandType = CommandType.COMMAND_TYPE_82_FINAL_WEIGHT;
                break;
            case "0383":
                commandType = CommandType.COMMAND_TYPE_83_TIME_SYC;
                break;
            case "0387":
                commandType = CommandType.COMMAND_TYPE_87_QUERY_ALL_USER;
                break;
            default:
                commandType = CommandType.COMMAND_TYPE_UNDEFINITION;
        }
    }

    @Override
    public String toString() {
        return "Command{" +
                "length=" + length +
                ", headCode='" + headCode + '\'' +
                ", funCode='" + funCode + '\'' +
                ", dataCode='" + dataCode + '\'' +
                ", checkCode='" + checkCode + '\'' +
                ", comStr='" + comStr + '\'' +
                '}';
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public CommandType getCommandType() {
        return commandType;
    }

    public String getHeadCode() {
        return headCode;
    }

    public void setHeadCode(String headCode) {
        this.headCode = headCode;
    }

    public String getFunCode() {
        return funCode;
    }

    public void setFunCode(String funCode) {
        this.funCode = funCode;
    }

    public String getDataCode() {
        return dataCode;
    }

    public void setDataCode(String dataCode) {
        this.dataCode = dataCode;
    }

    public String getCheckCode() {
        return checkCode;
    }

    public void setCheckCode(String checkCode) {
        this.checkCode = checkCode;
    }

    public boolean verify() {
        int total = 0;
        // Sums every byte from the length byte up to, but not including, the checksum. Example: 0a
        // 03 80 01 02 sums to 0x90, so the checksum must be 90.
        for (int i = 8; i < length - 2; i += 2) {
            int dataByte = Integer.parseInt(comStr.substring(i, i + 2), 16);
            total += (dataByte);
        }

        // Both sides are narrowed to byte, so only the low 8 bits are compared.
        byte data1 = (byte) total;

        byte check = (byte) Integer.parseInt(checkCode, 16);
        if (data1 == check)
            return true;
        else
            return false;
    }

    public BaseCommandData getCommandData(Class<? extends BaseCommandData> clazz) {
        try {
            // Requires a no-argument constructor on clazz. On success, the new unfilled instance
            // replaces the parsed commandData. On failure, the trace is printed, null is returned
            // and commandData is left as it was.
            commandData = clazz.newInstance();
            return commandData;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public BaseCommandData getCommandData() {
        return commandData;
    }

    public enum CommandType {
        //体脂秤实时重量命令 int(重量)
        COMMAND_TYPE_80_TEMP_WEIGHT,

        //同步成员信息 int(成员编号)
        COMMAND_TYPE_81_USER_SYC,

        //最终重量命令
        COMMAND_TYPE_82_FINAL_WEIGHT,

        //时间同步
        COMMAND_TYPE_83_TIME_SYC,

        //查询所有用户信息
        COMMAND_TYPE_87_QUERY_ALL_USER,

        /**
         * Covers any unmatched function code; getInstance gives it the plain base class.
         */
        COMMAND_TYPE_UNDEFINITION
    }
}
