/*
 * Holds a device's list of timer entries together with an overall enabled flag and a clear flag.
 * It loads the list from either of two byte replies and builds the matching buffer that sends the
 * whole list. It also reports the next upcoming action, tells whether any entry is firing now, and
 * checks a new or edited entry for clashes with the entries already stored.
 */
package com.aldaza.tech.midi.smart.plug.entity;

import com.aldaza.tech.midi.smart.utils.MyTools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ProgramTask {
	private boolean mEnabled;
	private boolean mOpenCloseClear;
	private List<ProgramItemGroup> mProgramList;
	/**
	 * Starts false and becomes true once either parse method has filled the list; the copy
	 * constructor keeps it.
	 */
	private boolean mAvaliable;

	/**
	 * default constructor
	 */
	public ProgramTask() {
		init();
	}

	/**
	 * copy constructor
	 */
	public ProgramTask(ProgramTask pt) {
		// init runs first so the list exists before it is filled. Each entry goes through
		// ProgramItemGroup's copy constructor, so editing the copy does not change pt's entries.
		init();
		mEnabled = pt.ismEnabled();
		mProgramList.clear();
		for (ProgramItemGroup pg : pt.getmProgramList()) {
			mProgramList.add(new ProgramItemGroup(pg));
		}
		mAvaliable = pt.ismAvaliable();
		mOpenCloseClear = pt.ismOpenCloseClear();
	}

	private void init() {
		mProgramList = new ArrayList<ProgramItemGroup>();
		mEnabled = false;
		mAvaliable = false;
		mOpenCloseClear = false;
	}

	public boolean ismAvaliable() {
		return mAvaliable;
	}

	public void setmAvaliable(boolean bl) {
		mAvaliable = bl;
	}

	public boolean ismEnabled() {
		return mEnabled;
	}

	public void setmEnabled(boolean mEnabled) {
		this.mEnabled = mEnabled;
	}

	public List<ProgramItemGroup> getmProgramList() {
		return mProgramList;
	}

	public boolean ismOpenCloseClear() {
		return mOpenCloseClear;
	}

	/**
	 * at least one program item exists
	 */
	public boolean isLegal() {
		return (mProgramList.size() > 0);
	}

	/**
	 * have enable program item
	 */
	public boolean haveEnable() {
		boolean result = false;
		for (ProgramItemGroup item : mProgramList) {
			if (item.ismEnable()) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * The layout is the clear flag, then the entry count, then 8 bytes per entry; three entries
	 * give 2 + 24 = 26 bytes.
	 */
	public byte[] getCmdToAll() {
		int pos = 0;
		int nu = mProgramList.size();
		byte[] cmdbuffer = new byte[2 + 8 * nu];

		if (mOpenCloseClear) {
			cmdbuffer[pos++] = 1;
		} else {
			cmdbuffer[pos++] = 0;
		}
		cmdbuffer[pos++] = (byte) nu;
		for (int i = 0; i < nu; i++) {
			byte tmpdata[] = mProgramList.get(i).getCmd();
			for (int j = 0; j < 8; j++) {
				cmdbuffer[pos++] = tmpdata[j];
			}
		}
		return cmdbuffer;
	}

	public void setProgramTask(byte[] oldData) {
		int pos = 0;
		byte data[] = MyTools.getPartData(oldData, 13, oldData.length - 1);
		// In data, index 1 is the enabled flag, indexes 2 to 5 are skipped, 6 is the clear flag, 7
		// is the count and entries start at 8.
		pos++;
		if (data[pos++] == 1) {
			mEnabled = true;
		} else {
			mEnabled = false;
		}
		pos += 4;
		if (data[pos++] == 1) {
			mOpenCloseClear = true;
		} else {
			mOpenCloseClear = false;
		}

		int nu = data[pos++];
		mProgramList.clear();
		if (nu > 0) {
			for (int i = 0; i < nu; i++) {
				ProgramItemGroup ding = new ProgramItemGroup();
				// Each entry takes the inclusive range pos to pos + 7, which is 8 bytes, and pos
				// then moves past it.
				ding.setDingShi(MyTools.getPartData(data, pos, pos + 7));
				pos += 8;
				mProgramList.add(ding);
			}
		}
		mAvaliable = true;
	}

	/**
	 * Reads the layout that getCmdToAll writes; mEnabled is left unchanged.
	 */
	public void setDingTaskFromAll(byte[] data) {
		int pos = 0;
		if (data[pos++] == 1) {
			mOpenCloseClear = true;
		} else {
			mOpenCloseClear = false;
		}
		int nu = data[pos++];
		mProgramList.clear();
		if (nu > 0) {
			for (int i = 0; i < nu; i++) {
				ProgramItemGroup ding = new ProgramItemGroup();
				ding.setDingShi(MyTools.getPartData(data, pos, pos + 7));
				pos += 8;
				mProgramList.add(ding);
			}
		}
		mAvaliable = true;
	}

	/**
	 * Only enabled entries count, and the strict < keeps the lowest index on a tie. An entry with
	 * no enabled time or weekday returns ONE_WEEK, so it never wins, and the fallback text is
	 * returned instead.
	 */
	public String getNextTaskString() {
		Calendar cd = Calendar.getInstance();
		long minTime = ProgramItemGroup.ONE_WEEK;
		int id = -1;
		for (int i = 0; i < mProgramList.size(); i++) {
			ProgramItemGroup tmp = mProgramList.get(i);
			if (tmp.ismEnable()) {
				long tmpTime = tmp.getMinTime(cd);
				if (tmpTime < minTime) {
					minTime = tmpTime;
					id = i;
				}
			}
		}
		return id >= 0 ? mProgramList.get(id).toString(cd)
				: "无编程任务使能";
	}

	/**
	 * Every entry is checked, but isDoingAtTime itself returns false for a disabled one.
	 */
	public boolean haveTaskDoing() {
		boolean res = false;
		Calendar cd = Calendar.getInstance();
		for (int i = 0; i < mProgramList.size(); i++) {
			ProgramItemGroup tmp = mProgramList.get(i);
			if (tmp.isDoingAtTime(cd)) {
				res = true;
				break;
			}
		}
		return res;
	}

	/**
	 * Checks that no existing item has the same task as dc
	 */
	public boolean canAdd(ProgramItemGroup dc) {
		boolean res = true;
		for (ProgramItemGroup tmp : mProgramList) {
			// dc is the receiver and tmp the argument, so a disabled existing entry never blocks
			// dc.
			if (dc.haveSameTask(tmp)) {
				res = false;
				break;
			}
		}
		return res;
	}

	/**
	 * Checks that no item other than the one at pos has the same task as dc
	 */
	public boolean canModify(int pos, ProgramItemGroup dc) {
		boolean res = true;
		for (int i = 0; i < mProgramList.size(); i++) {
			ProgramItemGroup tmp = mProgramList.get(i);
			// Skipping pos keeps the entry being edited from clashing with its own old values.
			if (i != pos && dc.haveSameTask(tmp)) {
				res = false;
				break;
			}
		}
		return res;
	}

}
