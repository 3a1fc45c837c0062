/*
 * Stores smart devices and wall-switch nodes through two ORMLite DAOs kept in static fields, so
 * the DAOs built by the first successful constructor are shared by every later instance. Writes go
 * straight to the DAOs, while reads load whole tables and filter in memory by MAC address or by a
 * stored type number. Nodes belong to a device when their gateway_mac column equals that device's
 * MAC. Every SQLException is printed and swallowed, so a failed write is silent and a failed list
 * query yields an empty list.
 */
package cn.l15.smart_home_library.db;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DBSmartDeviceUtils {
    /**
     * Shared by all instances and set only by the constructor, which fills both DAO fields
     * together.
     */
    public static Dao<SmartDeviceBean, Integer> mSmartDeviceDao = null;
    public static Dao<WallSwitchNodeBean, String> mNodeBeanDao = null;
    /**
     * Stays null on instances built after the DAOs already exist, because the constructor then
     * skips creating a helper.
     */
    public DBHelper dbHelper;

    public DBSmartDeviceUtils(Context context) {
        // The DAOs are rebuilt if either is still null, for example after a getDao failure, so a
        // later construction retries both.
        if (mSmartDeviceDao == null || mNodeBeanDao == null) {
            this.dbHelper = new DBHelper(context);
            try {
                mSmartDeviceDao = this.dbHelper.getDao(SmartDeviceBean.class);
                mNodeBeanDao = this.dbHelper.getDao(WallSwitchNodeBean.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    public void insertSmartDevice(SmartDeviceBean sdb) {
        try {
            // createOrUpdate inserts the bean when no row has its id, and otherwise overwrites
            // that row, so saving the same device twice keeps one row.
            mSmartDeviceDao.createOrUpdate(sdb);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void insertNode(WallSwitchNodeBean wdb) {
        try {
            mNodeBeanDao.createOrUpdate(wdb);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteSmartDevice(SmartDeviceBean sdb) {
        try {
            mSmartDeviceDao.delete(sdb);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteNode(WallSwitchNodeBean nodeBean) {
        try {
            mNodeBeanDao.delete(nodeBean);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads every device and returns the first whose MAC equals the argument, or null when none
     * matches or the load failed. For example, with stored MACs "A1" and "B2", passing "B2"
     * returns the second bean.
     */
    public SmartDeviceBean querySmartDevice(String smartDeviceName) {
        SmartDeviceBean sdb;
        List<SmartDeviceBean> sdbs = queryAllSmartDevice();
        Iterator<SmartDeviceBean> it = sdbs.iterator();
        while (true) {
            if (!it.hasNext()) {
                sdb = null;
                break;
            }
            SmartDeviceBean candidate = it.next();
            if (candidate.getSmartdevice_mac().equals(smartDeviceName)) {
                sdb = candidate;
                break;
            }
        }
        return sdb;
    }

    public List<SmartDeviceBean> queryAllSmartDevice() {
        List<SmartDeviceBean> listsBeans = new ArrayList<>();
        try {
            return mSmartDeviceDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
            return listsBeans;
        }
    }

    /**
     * The caller must pass a non-null device, because its MAC is read to build the where-clause on
     * gateway_mac.
     */
    public List<WallSwitchNodeBean> queryAllNode(SmartDeviceBean sdb) {
        List<WallSwitchNodeBean> listsBeans = new ArrayList<>();
        try {
            return mNodeBeanDao.queryBuilder().where().eq("gateway_mac", sdb.getSmartdevice_mac()).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return listsBeans;
        }
    }

    /**
     * Runs the full-table query twice, once for the null check and once for the count.
     */
    public int getAllSmartDeviceSize() {
        if (queryAllSmartDevice() != null) {
            return queryAllSmartDevice().size();
        }
        return 0;
    }

    public void updateSmartDevice(SmartDeviceBean sdb) {
        try {
            mSmartDeviceDao.update(sdb);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void updateNode(WallSwitchNodeBean nodeBean) {
        try {
            mNodeBeanDao.update(nodeBean);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The static DAOs are not cleared here, so a later constructor reuses them instead of building
     * a new helper.
     */
    public void close() {
        OpenHelperManager.releaseHelper();
        this.dbHelper = null;
    }

    /**
     * Compares the stored int type with the enum ordinal, so reordering the SmartDeviceType
     * constants would change which stored rows count as plugs.
     */
    public int getSmartPlugSize() {
        List<SmartDeviceBean> tmp = queryAllSmartDevice();
        int sum = 0;
        if (tmp != null) {
            for (SmartDeviceBean tmp_smart : tmp) {
                if (tmp_smart.getSmartdevice_type() == SmartDeviceBean.SmartDeviceType.PLUG.ordinal()) {
                    sum++;
                }
            }
        }
        return sum;
    }

    /**
     * If the load fails, listsBeans is still the empty list created above, so the loop adds
     * nothing and an empty list is returned.
     */
    public List<SmartDeviceBean> queryAllSmartPlug() {
        List<SmartDeviceBean> listsBeans = new ArrayList<>();
        List<SmartDeviceBean> tmp = new ArrayList<>();
        try {
            listsBeans = mSmartDeviceDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        for (SmartDeviceBean tmp_smart : listsBeans) {
            if (tmp_smart.getSmartdevice_type() == SmartDeviceBean.SmartDeviceType.PLUG.ordinal()) {
                tmp.add(tmp_smart);
            }
        }
        return tmp;
    }

    /**
     * Works for any type. If type.ordinal() is 2, only rows whose smartdevice_type is 2 are
     * counted, and the result is 0 on an empty table or a failed query.
     */
    public int getAllSmartTypeSize(SmartDeviceBean.SmartDeviceType type) {
        List<SmartDeviceBean> tmp = queryAllSmartDevice();
        int sum = 0;
        if (tmp != null) {
            for (SmartDeviceBean tmp_smart : tmp) {
                if (tmp_smart.getSmartdevice_type() == type.ordinal()) {
                    sum++;
                }
            }
        }
        return sum;
    }

    /**
     * Returns a new list holding only rows of the given type, in the order the DAO returned them.
     */
    public List<SmartDeviceBean> queryAllSmartType(SmartDeviceBean.SmartDeviceType type) {
        List<SmartDeviceBean> listsBeans = new ArrayList<>();
        List<SmartDeviceBean> tmp = new ArrayList<>();
        try {
            listsBeans = mSmartDeviceDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        for (SmartDeviceBean tmp_smart : listsBeans) {
            if (tmp_smart.getSmartdevice_type() == type.ordinal()) {
                tmp.add(tmp_smart);
            }
        }
        return tmp;
    }

    /**
     * Same in-memory filter as queryAllSmartType, fixed to the O2 ordinal.
     */
    public List<SmartDeviceBean> queryAllSmartO2() {
        List<SmartDeviceBean> listsBeans = new ArrayList<>();
        List<SmartDeviceBean> tmp = new ArrayList<>();
        try {
            listsBeans = mSmartDeviceDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        for (SmartDeviceBean tmp_smart : listsBeans) {
            if (tmp_smart.getSmartdevice_type() == SmartDeviceBean.SmartDeviceType.O2.ordinal()) {
                tmp.add(tmp_smart);
            }
        }
        return tmp;
    }

    /**
     * Same in-memory filter as queryAllSmartType, fixed to the AIR ordinal.
     */
    public List<SmartDeviceBean> queryAllSmartAir() {
        List<SmartDeviceBean> listsBeans = new ArrayList<>();
        List<SmartDeviceBean> tmp = new ArrayList<>();
        try {
            listsBeans = mSmartDeviceDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        for (SmartDeviceBean tmp_smart : listsBeans) {
            if (tmp_smart.getSmartdevice_type() == SmartDeviceBean.SmartDeviceType.AIR.ordinal()) {
                tmp.add(tmp_smart);
            }
        }
        return tmp;
    }

    /**
     * Same in-memory filter as queryAllSmartType, fixed to the PLUG86 ordinal, which the
     * comparison keeps separate from PLUG.
     */
    public List<SmartDeviceBean> queryAllSmartPlug86() {
        List<SmartDeviceBean> listsBeans = new ArrayList<>();
        List<SmartDeviceBean> tmp = new ArrayList<>();
        try {
            listsBeans = mSmartDeviceDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        for (SmartDeviceBean tmp_smart : listsBeans) {
            if (tmp_smart.getSmartdevice_type() == SmartDeviceBean.SmartDeviceType.PLUG86.ordinal()) {
                tmp.add(tmp_smart);
            }
        }
        return tmp;
    }

    /**
     * Counts DETECTOR rows. It gives the same result as getAllSmartTypeSize called with DETECTOR.
     */
    public int getSmartDetectorSize() {
        List<SmartDeviceBean> tmp = queryAllSmartDevice();
        int sum = 0;
        if (tmp != null) {
            for (SmartDeviceBean tmp_smart : tmp) {
                if (tmp_smart.getSmartdevice_type() == SmartDeviceBean.SmartDeviceType.DETECTOR.ordinal()) {
                    sum++;
                }
            }
        }
        return sum;
    }

    /**
     * Returns DETECTOR rows, or an empty list when none exist or the query fails.
     */
    public List<SmartDeviceBean> queryAllSmartDetector() {
        List<SmartDeviceBean> listsBeans = new ArrayList<>();
        List<SmartDeviceBean> tmp = new ArrayList<>();
        try {
            listsBeans = mSmartDeviceDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        for (SmartDeviceBean tmp_smart : listsBeans) {
            if (tmp_smart.getSmartdevice_type() == SmartDeviceBean.SmartDeviceType.DETECTOR.ordinal()) {
                tmp.add(tmp_smart);
            }
        }
        return tmp;
    }
}
