/*
 * Wraps the data section of a parsed frame as a hex string and gives subclasses readers by
 * character offset; getInstance picks the subclass from the command type, and each subclass parses
 * its own fields in initField, which the constructor calls once dataStr is set.
 */
package com.drarebex.health.ble.command;

public class BaseCommandData {

    String type;
    Command.CommandType commandType;
    String dataStr;

      /**
       * initField runs inside this constructor, before any subclass constructor body, so subclass
       * fields it fills must have no initializers, or those would reset them afterwards.
       */
      BaseCommandData(Command.CommandType commandType,String dataStr) {
          this.dataStr = dataStr;
          this.commandType = commandType;
          initField();
      }
      public static BaseCommandData getInstance(Command.CommandType commandType, String dataCode) {
        switch (commandType) {
            case COMMAND_TYPE_87_QUERY_ALL_USER:
                return new UserInfoData(commandType,dataCode);
            case COMMAND_TYPE_80_TEMP_WEIGHT:
                return new TempWeightData(commandType,dataCode);
            case COMMAND_TYPE_82_FINAL_WEIGHT:
                return  new FinalWeightData(commandType,dataCode);
        }
        return new BaseCommandData(commandType,dataCode);
    }


     void initField (){

    }
     /**
      * Offsets count characters, two per byte; e.g. dataStr "02BC" read at (0, 4) gives 700.
      */
     int getHexValue(int start, int end) {
        return Integer.valueOf(getStringValue(start, end), 16);
    }
     String getStringValue(int start, int end) {
        if (dataStr == null) {
            return null;
        }
        return dataStr.substring(start, end);
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDataStr() {
        return dataStr;
    }

    public void setDataStr(String dataStr) {
        this.dataStr = dataStr;
    }


}
