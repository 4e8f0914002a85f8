/*
 * Holds a frame's data field as a hex string and decodes it into typed fields. getInstance picks
 * the subclass for a command type. The constructor stores the data, then calls initField, which
 * subclasses override to fill their own fields.
 */
package drarebex.blelib.device.scale.cloudblelib.command;

public class BaseCommandData {

    Command.CommandType commandType;
    String dataCode;

    String type;

    BaseCommandData(Command.CommandType commandType, String dataCode) {
        this.dataCode = dataCode;
        this.commandType = commandType;
        // This runs before subclass field initializers, and any such initializer would overwrite
        // what initField set.
        initField();
    }

    public static BaseCommandData getInstance(Command.CommandType commandType, String dataCode) {
        switch (commandType) {
            case COMMAND_TYPE_80_TEMP_WEIGHT:
                return new TempWeightData(commandType, dataCode);
            case COMMAND_TYPE_82_FINAL_WEIGHT:
                return new FinalWeightData(commandType, dataCode);
            case COMMAND_TYPE_87_QUERY_ALL_USER://查询用户列表响应
                return new UserInfoData(commandType, dataCode);
            // These types, the undefined type and any other type get the base class, which keeps
            // only the raw data.
            case COMMAND_TYPE_81_USER_SYC:
            case COMMAND_TYPE_83_TIME_SYC:
                return new BaseCommandData(commandType, dataCode);
            case COMMAND_TYPE_UNDEFINITION:
                return new BaseCommandData(commandType, dataCode);
            default:
                return new BaseCommandData(commandType, dataCode);
        }
    }

    void initField() {
    }

    int getHexValue(int start, int end) {
        return Integer.valueOf(getStringValue(start, end), 16);
    }

    /**
     * start and end are hex digit positions, two per byte. A null data field yields null, which
     * getHexValue rejects with NumberFormatException.
     */
    String getStringValue(int start, int end) {
        if (dataCode == null) {
            return null;
        } else {
            return dataCode.substring(start, end);
        }
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDataCode() {
        return dataCode;
    }

    public void setDataCode(String dataCode) {
        this.dataCode = dataCode;
    }
}
