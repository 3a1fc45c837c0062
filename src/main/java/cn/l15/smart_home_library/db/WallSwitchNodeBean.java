/*
 * Represents one switch node attached to a gateway, persisted in the node_table ORMLite table with
 * the node MAC as its id column. It is also passed between Android components as a Parcelable. The
 * Parcel constructor reads fields in the same order writeToParcel writes them, so the two must
 * change together.
 */
package cn.l15.smart_home_library.db;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 墙面开关每个节点的信息
 *
 */
@DatabaseTable(tableName = "node_table")
public class WallSwitchNodeBean implements Parcelable {
    /**
     * 节点名称
     */
    @DatabaseField
    public String node_name;
    /**
     * MAC
     */
    @DatabaseField(id = true)
    public String node_mac;
    /**
     * 归属网关MAC
     */
    @DatabaseField
    public String gateway_mac;
    /**
     * 节点类型，0:墙面开关
     */
    @DatabaseField
    public int node_type;
    /**
     * 开关路数,0路，1路，2路，3路
     */
    @DatabaseField
    public int node_num;
    /**
     * 开关状态,0关闭，1开启
     */
    @DatabaseField
    public int node_open;
    /**
     * 在缓冲标志,0:未缓冲状态，1:已发送，等待设备返回
     */
    @DatabaseField
    public int node_state;
    /**
     * 节点图标
     */
    @DatabaseField
    public String node_icon;
    /**
     * 开关名称
     */
    @DatabaseField
	public String switchName;
    /**
     * ORMLite needs this no-arg constructor to build rows. switchName is not set here and stays
     * null, while node_name defaults to a placeholder rather than an empty string.
     */
    public WallSwitchNodeBean() {
        node_name = "未命名";
        node_mac = "";
        gateway_mac = "";
        node_type = 0;
        node_num = 0;
        node_open = 0;
        node_state = 0;
        node_icon = "";
    }

    /**
     * Only CREATOR and subclasses can build from a Parcel; strings and ints are read back in write
     * order, ending with switchName.
     */
    protected WallSwitchNodeBean(Parcel in) {
        node_name = in.readString();
        node_mac = in.readString();
        gateway_mac = in.readString();
        node_type = in.readInt();
        node_num = in.readInt();
        node_open = in.readInt();
        node_state = in.readInt();
        node_icon = in.readString();
        switchName = in.readString();
    }

    public static final Creator<WallSwitchNodeBean> CREATOR = new Creator<WallSwitchNodeBean>() {
        @Override
        public WallSwitchNodeBean createFromParcel(Parcel in) {
            return new WallSwitchNodeBean(in);
        }

        @Override
        public WallSwitchNodeBean[] newArray(int size) {
            return new WallSwitchNodeBean[size];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is name, MAC, gateway MAC, the four int fields, icon, then switchName,
        // matching the Parcel constructor read for read.
        dest.writeString(node_name);
        dest.writeString(node_mac);
        dest.writeString(gateway_mac);
        dest.writeInt(node_type);
        dest.writeInt(node_num);
        dest.writeInt(node_open);
        dest.writeInt(node_state);
        dest.writeString(node_icon);
        dest.writeString(switchName);
    }
}
