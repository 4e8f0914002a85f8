/*
 * Reassembles hex frames from incoming BLE packets and builds outgoing ones. receiveValue starts a
 * frame at the 100000c5 header, appends later packets until the length byte's digit count is
 * reached, then parses, verifies and queues it as a Command. length, sb and lastCommand carry
 * state between calls, so packets must reach one instance in order.
 */
package com.drarebex.health.ble.command;

import java.util.ArrayList;
import java.util.List;

import drarebex.blelib.utils.HexUtil;

public class CommandFactory {

    /**
     * Expected frame size in hex digits, or -1 while no frame is being assembled.
     */
    int length = -1;

    StringBuffer sb = new StringBuffer();
    /**
     * Last completed frame, valid or not; an identical frame right after it is skipped.
     */
    String lastCommand;

    List<Command> commands = new ArrayList<>();

    public static String buildCommand(String funCode, String dataCode) {
        String headCode = "100000c5";
        StringBuffer stringBuffer = new StringBuffer().append(headCode);
        //设置数据长度
        String length = Integer.toHexString((dataCode.length() + 16) / 2);//四个字节头占八位,长度1字节占2位,功能码2字节占4位,校验1字节占2位
        // Example: a 4-digit dataCode gives (4 + 16) / 2 = 10, hex "a", padded here to "0a".
        if (length.length() == 1) {
            length = "0" + length;
        }
        // The checksum is the low 8 bits of the sum, as two hex digits.
        String checkCode = String.format("%02x", HexUtil.getHexValue(length + funCode + dataCode) & 0xFF);
        stringBuffer.append(length);
        stringBuffer.append(funCode);
        stringBuffer.append(dataCode);
        stringBuffer.append(checkCode);

        return stringBuffer.toString();
    }

    public void receiveValue(byte[] value) {

        String commandStr = HexUtil.bytesToHexString(value);

        // 短分包直接进入拼接分支
        if (commandStr.length() >= 10 && "100000c5".equals(commandStr.substring(0, 8).toLowerCase())) {

            length = Integer.valueOf(commandStr.toString().substring(8, 10), 16);

            // The length byte counts whole-frame bytes, so it is doubled to hex digits: 0x0a means
            // 20 digits.
            length = length * 2;

            // A new header always restarts assembly and drops any unfinished frame.
            sb.setLength(0);

            sb.append(commandStr);

            if (sb.length() == length) {

                if (!sb.toString().equals(lastCommand)) {
                    Command command = new Command(sb.toString());

                    if (command.verify()) {
                        addCommand(command);
                    }
                }

                lastCommand = sb.toString();
                length = -1;
                sb.setLength(0);
            }
        } else {

            sb.append(commandStr);

            if (sb.length() == length) {

                if (!sb.toString().equals(lastCommand)) {
                    Command command = new Command(sb.toString());

                    if (command.verify()) {
                        addCommand(command);
                    }
                }

                lastCommand = sb.toString();

                length = -1;
                sb.setLength(0);

            } else if (sb.length() > length) {
                // An overshoot, or a headerless packet while length is -1, discards everything
                // buffered.
                sb.setLength(0);
                length = -1;
            }
        }
    }

    void addCommand(Command command) {
        // clear() nulls the list, so it is recreated on the next valid frame.
        if (commands == null) {
            commands = new ArrayList<>();
        }
        commands.add(command);
    }

    public List<Command> getCommands() {
        // After clear(), returns a fresh empty list that is not stored, so additions to it are
        // lost.
        return commands != null ? commands : new ArrayList<Command>();
    }

    public void clear() {
        if (commands != null) {
            commands.clear();
            commands = null;
        }
    }
}
