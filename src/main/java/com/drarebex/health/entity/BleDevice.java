/*
 * Holds one bound scale as plain fields: its name, address, type, manufacturer data and a dc flag.
 * These match the columns of the ble_device table.
 */
package com.drarebex.health.entity;

/**
 * A scale bound to the app. A new one has id -1 until it is saved.
 */
public class BleDevice {
	private int id = -1;
	private String deviceName;
	private String deviceAddress;
	private int deviceType;
	private String manuData;
	/**
	 * isDC and getDc both return this same flag.
	 */
	private boolean dc;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getDeviceAddress() {
		return deviceAddress;
	}

	public void setDeviceAddress(String deviceAddress) {
		this.deviceAddress = deviceAddress;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	public String getManuData() {
		return manuData;
	}

	public void setManuData(String manuData) {
		this.manuData = manuData;
	}

	/**
	 * Both getters read the same field, so callers may use either.
	 */
	public boolean isDC() {
		return dc;
	}

	public boolean getDc() {
		return dc;
	}

	public void setDc(boolean dc) {
		this.dc = dc;
	}
}
