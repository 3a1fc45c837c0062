/*
 * Holds one smart device's identity and connection settings, both as a row of the
 * smartdevice_table ORMLite table and as a Parcelable that Android can pass between components.
 * The MAC string is the id column, so saving another bean with the same MAC targets the same row.
 * The device kind is stored as an int and is mapped to and from SmartDeviceType by enum ordinal
 * through getSmartType and setSmartType. writeToParcel and readFromParcel must keep the same field
 * order.
 */
package cn.l15.smart_home_library.db;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 所有的设备的类型、名称，窗口等参数
 *
 */
@DatabaseTable(tableName = "smartdevice_table")
public class SmartDeviceBean implements Parcelable{
	/**
	 * Primary key column; the no-arg constructor sets it to an empty string, so beans built that
	 * way all share the key "" until a MAC is assigned.
	 */
	@DatabaseField(id = true)
	public String smartdevice_mac;
	@DatabaseField
	public String smartdevice_name;
	@DatabaseField
	public String smartdevice_ip;
	@DatabaseField
	public String smartdevice_icon;
	@DatabaseField
	public String smartdevice_ssid;
	@DatabaseField
	public String smartdevice_pwd;
	@DatabaseField
	public int smartdevice_type;
	@DatabaseField
	public int smartdevice_find;

	// 智能设备的所有类型
	public static enum SmartDeviceType {
		/**
		 * Saved rows hold the ordinal, so inserting or reordering constants changes what every
		 * stored type means. For example, a constant inserted before PLUG would turn a stored 2
		 * into the new constant.
		 */
		NONE, DETECTOR, PLUG, AIR, O2, PLUG86, WARM, WALLSWITCH, CLEANWATER, CLEANBODY,SENSE,ANTIGAME;
	}

	// 获取设备类型
	public SmartDeviceType getSmartType() {
		// Throws ArrayIndexOutOfBoundsException when the stored int is negative or at least 12,
		// the number of constants.
		return SmartDeviceType.values()[this.smartdevice_type];
	}

	// 设置设备类型
	public void setSmartType(SmartDeviceType smartdevice_type) {
		this.smartdevice_type = smartdevice_type.ordinal();
	}

	/**
	 * ORMLite builds beans through this no-arg constructor when reading rows; smartdevice_type
	 * keeps its default 0, which getSmartType maps to NONE.
	 */
	public SmartDeviceBean() {
		super();
		this.smartdevice_name = "";
		this.smartdevice_mac = "";
		this.smartdevice_ip = "";
		this.smartdevice_pwd = "";
		this.smartdevice_find = 0;
		this.smartdevice_icon = "";
		this.smartdevice_ssid = "";
	}

	/**
	 * Leaves smartdevice_ip null and smartdevice_type 0 (NONE), so callers must set both
	 * separately.
	 */
	public SmartDeviceBean(String detector_name, String detector_mac,
			String detector_icon, String detector_ssid,
			String detector_pwd,
			int find) {
		super();
		this.smartdevice_name = detector_name;
		this.smartdevice_pwd = detector_pwd;
		this.smartdevice_mac = detector_mac;
		this.smartdevice_icon = detector_icon;
		this.smartdevice_ssid = detector_ssid;
		this.smartdevice_find = find;
	}

	/**
	 * Android looks up this public static field by the name CREATOR when unparcelling, so the name
	 * must stay as it is.
	 */
	public static Parcelable.Creator<SmartDeviceBean> CREATOR = new Parcelable.Creator<SmartDeviceBean>() {
		public SmartDeviceBean createFromParcel(Parcel source) {
			return new SmartDeviceBean(source);
		}

		public SmartDeviceBean[] newArray(int size) {
			return new SmartDeviceBean[size];
		}
	};

	private SmartDeviceBean(Parcel source) {
		this.readFromParcel(source);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * 从Parcel读取参数
	 * 
	 * @param source
	 */
	private void readFromParcel(Parcel source) {
		// Reads in exactly the order writeToParcel writes: name, icon, MAC, password, SSID, find,
		// type, IP; any mismatch shifts every later field into the wrong member.
		this.smartdevice_name = source.readString();
		this.smartdevice_icon = source.readString();
		this.smartdevice_mac = source.readString();
		this.smartdevice_pwd = source.readString();
		this.smartdevice_ssid = source.readString();
		this.smartdevice_find = source.readInt();
		this.smartdevice_type = source.readInt();
		this.smartdevice_ip = source.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		// A field added here must also be read at the same position in readFromParcel.
		dest.writeString(this.smartdevice_name);
		dest.writeString(this.smartdevice_icon);
		dest.writeString(this.smartdevice_mac);
		dest.writeString(this.smartdevice_pwd);
		dest.writeString(this.smartdevice_ssid);
		dest.writeInt(this.smartdevice_find);
		dest.writeInt(this.smartdevice_type);
		dest.writeString(this.smartdevice_ip);
	}

	public String getSmartdevice_name() {
		return smartdevice_name;
	}

	public void setSmartdevice_name(String smartdevice_name) {
		this.smartdevice_name = smartdevice_name;
	}

	public String getSmartdevice_icon() {
		return smartdevice_icon;
	}

	public void setSmartdevice_icon(String smartdevice_icon) {
		this.smartdevice_icon = smartdevice_icon;
	}

	public String getSmartdevice_mac() {
		return smartdevice_mac;
	}

	public void setSmartdevice_mac(String smartdevice_mac) {
		this.smartdevice_mac = smartdevice_mac;
	}

	public String getSmartdevice_pwd() {
		return smartdevice_pwd;
	}

	public void setSmartdevice_pwd(String smartdevice_pwd) {
		this.smartdevice_pwd = smartdevice_pwd;
	}

	public String getSmartdevice_ssid() {
		return smartdevice_ssid;
	}

	public void setSmartdevice_ssid(String smartdevice_ssid) {
		this.smartdevice_ssid = smartdevice_ssid;
	}

	public int getSmartdevice_find() {
		return smartdevice_find;
	}

	public void setSmartdevice_find(int smartdevice_find) {
		this.smartdevice_find = smartdevice_find;
	}

	public int getSmartdevice_type() {
		return smartdevice_type;
	}

	public void setSmartdevice_type(int smartdevice_type) {
		this.smartdevice_type = smartdevice_type;
	}

	public String getSmartdevice_ip() {
		return smartdevice_ip;
	}

	public void setSmartdevice_ip(String smartdevice_ip) {
		this.smartdevice_ip = smartdevice_ip;
	}

}
