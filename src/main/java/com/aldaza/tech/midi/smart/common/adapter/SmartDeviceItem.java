/*
 * Holds a device's icon, name and numeric type. getSmartType turns the number into SmartDeviceType
 * by ordinal position, so the order of the enum constants is part of the stored data.
 */
package com.aldaza.tech.midi.smart.common.adapter;

public class SmartDeviceItem {
	public String smartdevice_icon;
	public String smartdevice_name;
	public int smartdevice_type;
	public enum SmartDeviceType{
		NONE,
		PLUG,
		DETECTOR,
		AIR,
		O2,
		PLUG86,
		WARM,
		WALLSWITCH,
		SCENE,
		CLEANWATER,
		}
	public int getSmartdevice_type() {
		return smartdevice_type;
	}
	public void setSmartdevice_type(int smartdevice_type) {
		this.smartdevice_type = smartdevice_type;
	}
	public String getSmartdevice_name() {
		return smartdevice_name;
	}
	public void setSmartdevice_name(String smartdevice_name) {
		this.smartdevice_name = smartdevice_name;
	}
	
	
	/**
	 * Always returns 0.
	 */
	public int describeContents() {
		return 0;
	}
	/**
	 * Type 0 resolves to NONE through getSmartType.
	 */
	public SmartDeviceItem(){
		smartdevice_icon = "";
		smartdevice_name = "";
		smartdevice_type = 0;
	}
	/**
	 * The name comes before the icon.
	 */
	public SmartDeviceItem(String detector_name, String detector_icon,
			int smartdevice_type) {
		super();
		this.smartdevice_name = detector_name;
		this.smartdevice_icon = detector_icon;
		this.smartdevice_type = smartdevice_type;
	}
	public SmartDeviceType getSmartType(){
		// Indexes values() directly, so the type must be 0 to 9. For example, 1 gives PLUG and 9
		// gives CLEANWATER, while any other value throws ArrayIndexOutOfBoundsException.
		return SmartDeviceType.values()[smartdevice_type];
	}
	public String getSmartdevice_icon() {
		return smartdevice_icon;
	}
	public void setSmartdevice_icon(String smartdevice_icon) {
		this.smartdevice_icon = smartdevice_icon;
	}
}
