package com.solberen.lab.core;

/**
 * The device report that KPlatform.getDeviceInfo fills; the field names are the keys Unity reads.
 */
public class DeviceInfo {
	public String country_code;
	public String OpenUDID;
	public String carrierName;
	public String MNC;
	public String MCC;
	public String deviceID;
	public String mac0;
	public String mobileId;
	public String systemLanguage;
	public String osVersion;
	public String osName;
	public String model;
	public String manufactor;
	public float density;
}
