package com.drarebex.health.ble.command;

/**
 * The scale's list of users (function 0387); its data stays as received.
 */
public class UserInfoData extends BaseCommandData {

    UserInfoData(Command.CommandType commandType, String dataStr) {
        super(commandType, dataStr);
    }
}
