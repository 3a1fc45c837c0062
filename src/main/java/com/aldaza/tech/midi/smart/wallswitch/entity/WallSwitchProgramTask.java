/*
 * Holds a switch's full timer program: a program enable flag, a clear flag and an ordered list of
 * WallSwitchProgramItemGroup entries. setWallSwitchProgramTask and setDingTaskFromAll rebuild the
 * list from device bytes and mark the program available, and getCmdToAll packs it back into bytes.
 * The query methods scan the list against the current time or against a candidate entry. The copy
 * constructor duplicates each entry, so edits on a copy leave the source list untouched.
 */
package com.aldaza.tech.midi.smart.wallswitch.entity;

import com.aldaza.tech.midi.smart.utils.MyTools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WallSwitchProgramTask {
	private boolean mEnabled;
	private List<WallSwitchProgramItemGroup> mProgramList;
	private boolean mOpenCloseClear;
	/**
	 * Becomes true only after one of the two parse methods has filled the list; init leaves it
	 * false.
	 */
	private boolean mAvaliable;

	public WallSwitchProgramTask() {
		init();
	}

	public WallSwitchProgramTask(WallSwitchProgramTask other) {
		init();
		mEnabled = other.ismEnabled();
		mProgramList.clear();
		for (WallSwitchProgramItemGroup pg : other.getmProgramList()) {
			mProgramList.add(new WallSwitchProgramItemGroup(pg));
		}
		mAvaliable = other.ismAvaliable();
		mOpenCloseClear = other.ismOpenCloseClear();
	}

	private void init() {
		mProgramList = new ArrayList<WallSwitchProgramItemGroup>();
		mEnabled = false;
		mAvaliable = false;
		mOpenCloseClear = false;
	}

	public boolean ismAvaliable() {
		return mAvaliable;
	}

	public void setmAvaliable(boolean mAvaliable) {
		this.mAvaliable = mAvaliable;
	}

	public boolean ismEnabled() {
		return mEnabled;
	}

	public void setmEnabled(boolean mEnabled) {
		this.mEnabled = mEnabled;
	}

	public List<WallSwitchProgramItemGroup> getmProgramList() {
		return mProgramList;
	}

	public boolean ismOpenCloseClear() {
		return mOpenCloseClear;
	}

	public boolean isLegal() {
		return mProgramList.size() >= 0;
	}

	public boolean haveEnable() {
		for (WallSwitchProgramItemGroup item : mProgramList) {
			if (item.ismEnable()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Layout is the clear flag, the entry count, then 8 bytes per entry from getCmd; e.g. 3
	 * entries give 2 + 24 = 26 bytes. The count occupies a single byte.
	 */
	public byte[] getCmdToAll() {
		int count = mProgramList.size();
		byte[] cmdbuffer = new byte[8 * count + 2];
		int pos = 0;
		cmdbuffer[pos++] = mOpenCloseClear ? (byte) 1 : 0;
		cmdbuffer[pos++] = (byte) count;
		for (int i = 0; i < count; i++) {
			byte[] tmpdata = mProgramList.get(i).getCmd();
			for (int j = 0; j < 8; j++) {
				cmdbuffer[pos++] = tmpdata[j];
			}
		}
		return cmdbuffer;
	}

	public void setWallSwitchProgramTask(byte[] oldData) {
		byte[] data = MyTools.getPartData(oldData, 20, oldData.length - 1);
		// Within the slice, index 3 holds the enable flag, 8 the clear flag and 9 the entry count,
		// and entries start at 10 in 8-byte blocks.
		int pos = 2;
		pos++;
		mEnabled = data[pos++] == 1 ? true : false;
		// skip the four bytes between the enable flag and the clear flag
		pos++;
		pos++;
		pos++;
		pos++;
		mOpenCloseClear = data[pos++] == 1 ? true : false;
		int count = data[pos++];
		mProgramList.clear();
		// count is a signed byte, so zero or a negative value leaves the list empty.
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				WallSwitchProgramItemGroup group = new WallSwitchProgramItemGroup();
				group.setDingShi(MyTools.getPartData(data, pos, pos + 7));
				pos += 8;
				mProgramList.add(group);
			}
		}
		mAvaliable = true;
	}

	/**
	 * Reads the layout getCmdToAll writes, starting at byte 0.
	 */
	public void setDingTaskFromAll(byte[] data) {
		int pos = 0;
		mOpenCloseClear = data[pos++] == 1 ? true : false;
		int count = data[pos++];
		mProgramList.clear();
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				WallSwitchProgramItemGroup group = new WallSwitchProgramItemGroup();
				group.setDingShi(MyTools.getPartData(data, pos, pos + 7));
				pos += 8;
				mProgramList.add(group);
			}
		}
		mAvaliable = true;
	}

	/**
	 * Picks the enabled entry with the smallest time-to-next below ONE_WEEK, and the earlier index
	 * wins ties. Entries with no weekday or no enabled side return ONE_WEEK and are never picked;
	 * if no entry qualifies, the fallback message is returned.
	 */
	public String getNextTaskString() {
		Calendar cd = Calendar.getInstance();
		int id = -1;
		long minTime = WallSwitchProgramItemGroup.ONE_WEEK;
		for (int i = 0; i < mProgramList.size(); i++) {
			WallSwitchProgramItemGroup tmp = mProgramList.get(i);
			if (tmp.ismEnable()) {
				long tmpTime = tmp.getMinTime(cd);
				if (tmpTime < minTime) {
					minTime = tmpTime;
					id = i;
				}
			}
		}
		if (id >= 0) {
			return mProgramList.get(id).toString(cd);
		} else {
			return "无编程任务使能";
		}
	}

	public boolean haveTaskDoing() {
		boolean res = false;
		// One Calendar snapshot is shared, so every entry is judged at the same instant.
		Calendar cd = Calendar.getInstance();
		for (int i = 0; i < mProgramList.size(); i++) {
			WallSwitchProgramItemGroup tmp = mProgramList.get(i);
			if (tmp.isDoingAtTime(cd)) {
				res = true;
				break;
			}
		}
		return res;
	}

	/**
	 * Disabled list entries never conflict, because haveSameTask checks the enable flag of its
	 * argument, here tmp; the candidate's own flag is not checked.
	 */
	public boolean canAdd(WallSwitchProgramItemGroup other) {
		boolean res = true;
		for (WallSwitchProgramItemGroup tmp : mProgramList) {
			if (other.haveSameTask(tmp)) {
				res = false;
				break;
			}
		}
		return res;
	}

	/**
	 * Same check as canAdd but skips index pos, so an edited entry is not compared with its own
	 * earlier values.
	 */
	public boolean canModify(int pos, WallSwitchProgramItemGroup other) {
		boolean res = true;
		for (int i = 0; i < mProgramList.size(); i++) {
			WallSwitchProgramItemGroup tmp = mProgramList.get(i);
			if (i != pos && other.haveSameTask(tmp)) {
				res = false;
				break;
			}
		}
		return res;
	}
}
