/*
 * Parses one device frame given as a hex string. The constructor cuts it into header, length,
 * function code, data and check code by fixed character offsets, maps the function code to a
 * CommandType, then hands the type and data to BaseCommandData.getInstance. verify recomputes the
 * byte checksum over the same frame. Fields are filled only when the string is non-empty;
 * otherwise they stay null or zero.
 */
package com.drarebex.health.ble.command;

import android.text.TextUtils;
import android.util.Log;

/**
 * 指令
 */
public class Command {
    private static final String TAG = "Command";
    /**
     * 指令长度
     */
    int length;
    /**
     * 指令类型
     */
    CommandType commandType;
    String funCode;
    BaseCommandData commandData;

    public Command(String comStr) {
        if (TextUtils.isEmpty(comStr)) {
            return;
        }
        this.comStr = comStr;
        headCode = comStr.substring(0, 8);
        // The length byte counts bytes, so it is doubled to get characters; e.g. "0A" gives 10
        // bytes and length 20, so dataCode is characters 14 to 18 and checkCode is characters 18
        // to 20.
        length = Integer.valueOf(comStr.substring(8, 10), 16) * 2;
        funCode = comStr.substring(10, 14);

        // If the frame is shorter than its declared length, substring throws here; the error is
        // logged and dataCode stays null.
        try {
            dataCode = comStr.substring(14, length - 2);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, toString());
        }
        checkCode = comStr.substring(length - 2, length);
        // The type must be set before the data, because getInstance switches on commandType to
        // choose the parser.
        setCommandType();
        setCommandData();
    }

    void setCommandData() {
        commandData = BaseCommandData.getInstance(commandType, dataCode);
    }

    private void setCommandType() {
        String type = funCode;
        CommandType commandType;
        // Any function code not listed falls to COMMAND_TYPE_UNDEFINITION, and for that type
        // getInstance returns a plain BaseCommandData with no parsed fields.
        switch (type) {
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
                break;
        }
        this.commandType = commandType;
    }

    public enum CommandType {
        COMMAND_TYPE_80_TEMP_WEIGHT, COMMAND_TYPE_81_USER_SYC,COMMAND_TYPE_82_FINAL_WEIGHT,COMMAND_TYPE_83_TIME_SYC,COMMAND_TYPE_87_QUERY_ALL_USER,COMMAND_TYPE_UNDEFINITION
    }

    /**
     * 指令头
     */
     String headCode;



    /**
     * 指令数据
     */
     String dataCode;
    /**
     * 校验码
     */
     String checkCode;

    /**
     * 完整指令
     */
    String comStr;

    @Override
    public String toString() {
        return "Command{" +
                "length=" + length +
                ", headCode='" + headCode + '\'' +
                ", funCode='" + funCode + '\'' +
                ", dataStr='" + dataCode + '\'' +
                ", checkCode='" + checkCode + '\'' +
                ", comStr='" + comStr + '\'' +
                '}';
    }

    public String getComStr() {
        return comStr;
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

    /**
     * 校验和
     */
    public boolean verify() {
        int temp = 0;
        // Sums each byte from the length byte up to the one before the check code, leaving out the
        // four-byte header.
        for (int i = 8; i < length - 2; i += 2) {
            // 数据校验和计数
            temp += Integer.parseInt(comStr.substring(i, i + 2), 16);
        }
        // Only the low eight bits are compared, so the sum wraps; e.g. bytes 0A, 03 and 80 sum to
        // 0x8D and match a check code of "8D".
        if ((byte) temp == (byte) Integer.parseInt(checkCode, 16)) {
            return true;
        } else {
            return false;
        }

    }

    public BaseCommandData getCommandData() {
        return commandData;
    }
}
