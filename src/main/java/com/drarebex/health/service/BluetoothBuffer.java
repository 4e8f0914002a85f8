package com.drarebex.health.service;

/**
 * The 8-byte frames written to the older scales: FE, a command byte, five data bytes that the
 * screens fill in, and a check byte. The scale echoes the command byte in byte 2 of its answer.
 */
public class BluetoothBuffer {
    /** A user's profile for a fat scale: slot and sex, age, height in cm, height in inches (2 bytes). */
    public static byte[] sendFatBuffer = {(byte) 0xFE, 0x10, 0, 0, 0, 0, 0, 0};
    /** A user's profile for a body-composition scale. */
    public static byte[] sendBodyBuffer = {(byte) 0xFE, 0x10, 0, 0, 0, 0, 0, 0};
    /** An alarm: hour, minute, tune, days (bit 0 Sunday) and alarm number. */
    public static byte[] sendTimeAlarmBuffer = {(byte) 0xFE, 0x32, 0, 0, 0, 0, 0, 0};
    /** The stored records of the user in byte 2, then their composition. */
    public static byte[] SynchronizeHis = {(byte) 0xFE, 0x20, 0, 0, 0, 0, 0, 0x20};
    public static byte[] SynchronizeHis2 = {(byte) 0xFE, 0x21, 0, 0, 0, 0, 0, 0x21};
}
