/*
 * Keeps a plug's full list of schedule entries together with task-level flags, and converts the
 * set to and from device byte frames. setPlug86ProgramTask parses a status frame after passing it
 * through MyTools.getPartData from offset 13 to its last index. setDingTaskFromAll parses a bare
 * list frame. Both rebuild the list from eight-byte records and mark the task available, and
 * getCmdToAll writes the layout that setDingTaskFromAll reads. The other methods scan the list to
 * find the next event, an event running now, or a clash before adding or editing an entry.
 */
package com.aldaza.tech.midi.smart.plug86.entity;

import com.aldaza.tech.midi.smart.utils.MyTools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Plug86ProgramTask {

	private List<Plug86ProgramItemGroup> mProgramList;
	private boolean mAvaliable, mEnabled, mOpenCloseClear;

	public Plug86ProgramTask() {
		this.init();
	}

	/**
	 * Each entry is rebuilt through the copy constructor, so editing the copy leaves pt's entries
	 * unchanged.
	 */
	public Plug86ProgramTask(Plug86ProgramTask pt) {
		this.init();
		this.mEnabled = pt.ismEnabled();
		this.mProgramList.clear();
		for (Plug86ProgramItemGroup dc : pt.getmProgramList()) {
			mProgramList.add(new Plug86ProgramItemGroup(dc));
		}
		this.mAvaliable = pt.ismAvaliable();
		this.mOpenCloseClear = pt.ismOpenCloseClear();
	}

	private void init() {
		mProgramList = new ArrayList<Plug86ProgramItemGroup>();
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

	public List<Plug86ProgramItemGroup> getmProgramList() {
		// Returns the live list, so a caller's additions or removals change this task directly.
		return mProgramList;
	}

	public boolean ismOpenCloseClear() {
		return mOpenCloseClear;
	}

	public boolean isLegal() {
		return mProgramList.size() >= 0;
	}

	/**
	 * 有任何一项使能，则为true，否则返回false
	 * 
	 * @return
	 */
	public boolean haveEnable() {
		for (Plug86ProgramItemGroup dc : mProgramList) {
			if (dc.ismEnable())
				return true;
		}
		return false;
	}

	public byte[] getCmdToAll() {
		int nu = mProgramList.size();
		// Layout: byte 0 is the clear flag, byte 1 the count, then eight bytes per entry; three
		// entries give 26 bytes. A count above 127 turns negative when cast to byte.
		byte[] cmdbuffer = new byte[8 * nu + 2];
		int tmpnu = 0;
		// 通道关闭时定时是否清零
		if (mOpenCloseClear)
			cmdbuffer[tmpnu++] = 1;
		else
			cmdbuffer[tmpnu++] = 0;
		// 设置个数
		cmdbuffer[tmpnu++] = (byte) nu;
		for (int i = 0; i < nu; i++) {
			Plug86ProgramItemGroup dc = mProgramList.get(i);
			byte[] tmpdata = dc.getCmd();
			for (int j = 0; j < 8; j++) {
				cmdbuffer[tmpnu++] = tmpdata[j];
			}
		}
		return cmdbuffer;
	}

	public void setPlug86ProgramTask(byte[] oldData) {
		byte[] data = MyTools.getPartData(oldData, 13, oldData.length - 1);
		int nu = 0;
		// 跳过首字节
		nu++;
		// 定时是否使能
		if (data[nu++] == 1)
			mEnabled = true;
		else
			mEnabled = false;
		// 保存数据
		nu++;
		// 通道开关时是否定时清除
		nu++;
		// 保存数据2
		nu++;
		// 保存数据3
		nu++;
		// In the slice, offset 1 is the master enable and offset 6 the clear flag; offsets 0 and 2
		// to 5 are skipped.
		if (data[nu++] == 1)
			mOpenCloseClear = true;
		else
			mOpenCloseClear = false;
		// 设置的定时个数
		int nu2 = Math.min(data[nu++], (data.length - nu) / 8);
		mProgramList.clear();
		if (nu2 > 0) {
			for (int i = 0; i < nu2; i++) {
				Plug86ProgramItemGroup ding = new Plug86ProgramItemGroup();
				// Offsets nu to nu+7 inclusive give exactly one eight-byte record.
				ding.setDingShi(MyTools.getPartData(data, nu, nu + 7));
				nu = nu + 8;
				mProgramList.add(ding);
			}
		}
		// Set only after a parse, so ismAvaliable tells callers that device data has been loaded.
		mAvaliable = true;
	}

	public void setDingTaskFromAll(byte[] data) {
		int nu = 0;
		// 通道开关时是否定时清除
		if (data[nu++] == 1)
			mOpenCloseClear = true;
		else
			mOpenCloseClear = false;
		// 设置的定时个数
		int nu2 = Math.min(data[nu++], (data.length - nu) / 8);
		mProgramList.clear();
		if (nu2 > 0) {
			for (int i = 0; i < nu2; i++) {
				Plug86ProgramItemGroup ding = new Plug86ProgramItemGroup();
				ding.setDingShi(MyTools.getPartData(data, nu, nu + 7));
				nu = nu + 8;
				mProgramList.add(ding);
			}
		}
		mAvaliable = true;
	}

	/**
	 * 获得下一个任务的显示字符串
	 * 
	 * @return
	 */
	public String getNextTaskString() {
		String res = "";
		// 获取当前时间
		Calendar cd = Calendar.getInstance();
		// 获得最先执行的定时
		long min_time = 1000 * 60 * 60 * 24 * 7L;
		// id stays -1 when no entry is enabled. An entry whose delay is ONE_WEEK never wins
		// because of the strict comparison, and on ties the earlier index is kept.
		int id = -1;
		for (int i = 0; i < mProgramList.size(); i++) {
			Plug86ProgramItemGroup tmp = mProgramList.get(i);
			if (!tmp.ismEnable())
				continue;
			long tmp_time = tmp.getMinTime(cd);
			if (tmp_time < min_time) {
				min_time = tmp_time;
				id = i;
			}
		}
		// 如果有任务
		if (id >= 0)
			res = mProgramList.get(id).toString(cd);
		else
			res = "无编程任务使能";
		return res;
	}

	// 返回是否有任务在执行
	public boolean haveTaskDoing() {
		boolean res = false;
		// 获取当前时间
		Calendar cd = Calendar.getInstance();
		for (int i = 0; i < mProgramList.size(); i++) {
			Plug86ProgramItemGroup tmp = mProgramList.get(i);
			// The first entry firing within the current minute's first six seconds ends the scan.
			if (tmp.isDoingAtTime(cd)) {
				res = true;
				break;
			}
		}
		return res;
	}

	/**
	 * 检测要添加的任务是否有与其他任务相同(有相同执行星期的且执行时间也一样)
	 * 
	 * @param dc
	 * @return
	 */
	public boolean canAdd(Plug86ProgramItemGroup dc) {
		boolean can_do = true;
		for (Plug86ProgramItemGroup tmp : mProgramList) {
			// dc.haveSameTask(tmp) only reports a clash when tmp is enabled, so disabled entries
			// never block an add.
			if (dc.haveSameTask(tmp)) {
				can_do = false;
				break;
			}
		}
		return can_do;
	}

	/**
	 * 检测修改后的定时任务是否有跟其他任务冲突
	 * 
	 * @param pos
	 * @param dc
	 * @return
	 */
	public boolean canModify(int pos, Plug86ProgramItemGroup dc) {
		boolean can_do = true;
		for (int i = 0; i < mProgramList.size(); i++) {
			Plug86ProgramItemGroup tmp = mProgramList.get(i);
			// Skips the entry being edited so it is not compared with its own old version.
			if (i == pos)
				continue;
			if (dc.haveSameTask(tmp)) {
				can_do = false;
				break;
			}
		}
		return can_do;
	}

}
