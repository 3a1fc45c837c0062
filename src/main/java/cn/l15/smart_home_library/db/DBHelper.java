/*
 * Sets up the SQLite file holding two ORMLite tables, one mapped from SmartDeviceBean and one from
 * WallSwitchNodeBean. onCreate builds both tables on first open, and onUpgrade empties the file by
 * dropping them and then calls onCreate to rebuild them.
 */
package cn.l15.smart_home_library.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * 智能设备数据库：设备表和墙壁开关节点表
 */
public class DBHelper extends OrmLiteSqliteOpenHelper {
	private static final String DB_NAME = "smart_device.db";
	/**
	 * Raising this number makes the helper run onUpgrade, which throws away every stored device
	 * and node row.
	 */
	private static final int DB_VERSION = 1;

	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, SmartDeviceBean.class);
			TableUtils.createTable(connectionSource, WallSwitchNodeBean.class);
		} catch (SQLException e) {
			// onCreate cannot throw checked exceptions, so SQLException is wrapped and the
			// database open fails.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			// Passing true ignores drop errors, so a table that is already missing does not stop
			// the rebuild.
			TableUtils.dropTable(connectionSource, SmartDeviceBean.class, true);
			TableUtils.dropTable(connectionSource, WallSwitchNodeBean.class, true);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		onCreate(database, connectionSource);
	}
}
