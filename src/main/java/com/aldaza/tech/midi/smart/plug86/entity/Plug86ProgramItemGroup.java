/*
 * Holds one smart-plug schedule entry: an open time and a close time, each with its own enable
 * flag, plus a master enable and a seven-bit weekday mask in which bit 0 is Monday and bit 6 is
 * Sunday. getCmd and setDingShi convert the entry to and from the same eight-byte record: master
 * enable, close enable, close hour, close minute, open enable, open hour, open minute, week mask.
 * getWeekDate turns one selected weekday into the next concrete Calendar instant. The private
 * getMinTime takes the shortest delay over all selected days, and the public getMinTime and
 * toString use it to pick the nearer event. haveSameTask and isDoingAtTime compare times as
 * minutes since midnight through getOpenTime and getCloseTime.
 */
package com.aldaza.tech.midi.smart.plug86.entity;

import android.annotation.SuppressLint;

import java.util.Calendar;

/**
 * 单个定时任务Bean
 * 
 */
@SuppressLint("DefaultLocale")
public class Plug86ProgramItemGroup {
	// 时和分
	private byte mOpenHour, mOpenMinute;
	private byte mCloseHour, mCloseMinute;
	// 每个为代表周的一天,为1表示选上，0代表没选
	private byte mWeek;
	// 是否使能
	private boolean mEnable;
	// 通道1、2是否使能
	private boolean mCloseEnable, mOpenEnable;
	/**
	 * One week in milliseconds (604,800,000). getMinTime also uses it as the result when no
	 * occurrence exists.
	 */
	public final static long ONE_WEEK = 1000L * 60 * 60 * 24 * 7;

	public Plug86ProgramItemGroup() {

	}

	/**
	 * Copies all eight fields into a new object, so later edits to the copy leave dc unchanged.
	 */
	public Plug86ProgramItemGroup(Plug86ProgramItemGroup dc) {
		this.mOpenHour = dc.getmOpenHour();
		this.mOpenMinute = dc.getmOpenMinute();
		this.mCloseHour = dc.getmCloseHour();
		this.mCloseMinute = dc.getmCloseMinute();
		this.mWeek = dc.getmWeek();
		this.mEnable = dc.ismEnable();
		this.mCloseEnable = dc.ismCloseEnable();
		this.mOpenEnable = dc.ismOpenEnable();
	}

	/**
	 * 用这个判断这一组是否有意义(至少要有一个通道使能，同时两个开关时间也不能一样
	 * 
	 * @return
	 */
	public boolean isTimeLegal() {
		boolean open_close_same = false;
		// Times can only collide when both channels are enabled. For example, open 08:30 and close
		// 08:30 with both enabled gives false, while open 08:30 alone gives true; with neither
		// channel enabled the result is always false.
		if (mOpenEnable && mCloseEnable) {
			if (mOpenHour == mCloseHour && mOpenMinute == mCloseMinute) {
				open_close_same = true;
			} else
				open_close_same = false;
		}
		return !open_close_same && (mOpenEnable || mCloseEnable);
	}

	// 判断是否无星期
	public boolean isNoWeek() {
		return mWeek == 0;
	}

	// 给重复星期显示使用
	public String toString(Calendar cd) {
		String res = null;
		if (!mOpenEnable)
			res = toOffString();
		else if (!mCloseEnable)
			res = toOnString();
		else {
			// 比较两个时间，取最近的那个时间
			long dis_on = getMinTime(cd, mOpenHour, mOpenMinute);
			long dis_off = getMinTime(cd, mCloseHour, mCloseMinute);
			long dis_now = getMinTime(cd);
			// Both channels are enabled here, so dis_now equals the smaller of dis_on and dis_off
			// and this test selects whichever event comes sooner. A tie shows the close string.
			if (Math.abs(dis_now - dis_on) < Math.abs(dis_now - dis_off))
				res = toOnString();
			else
				res = toOffString();
		}
		return res;
	}

	public String toOnString() {
		String res = String.format("%02d:%02d打开",
				mOpenHour, mOpenMinute);
		return res;
	}

	public String toOffString() {
		String res = String.format("%02d:%02d关闭",
				mCloseHour, mCloseMinute);
		return res;
	}

	public String getOpenShowTime() {
		String res;
		// A disabled channel shows the placeholder "--:--" instead of its stored time.
		if(mOpenEnable)
			res= String.format("%02d:%02d", mOpenHour, mOpenMinute);
		else
			res = "--:--";
		return res;
	}

	public String getCloseShowTime() {
		String res;
		if(mCloseEnable)
			res = String.format("%02d:%02d", mCloseHour, mCloseMinute);
		else
			res = "--:--";
		return res;
	}
	
	/**
	 * 查询某天是否有选上
	 * 
	 * @param day
	 *            0-6 代表星期中一到星期天
	 * @return
	 */
	public boolean isSelected(int day) {
		boolean res = false;
		// day is a bit index, not a mask. For example, isSelected(2) tests bit 0x04.
		if ((mWeek & (0x01 << day)) != 0)
			res = true;
		return res;
	}

	public void setWeek(int day) {
		// Sets only the bit for day, so calling it twice with the same day is harmless; unsetWeek
		// clears just that bit.
		mWeek |= (0x01 << day);
	}

	public void unsetWeek(int day) {
		mWeek &= (~(0x01 << day));
	}

	// 获得与嵌入式交互的数据
	public byte[] getCmd() {
		// Eight bytes in the order setDingShi reads them back. Plug86ProgramTask relies on this
		// fixed stride when packing a list.
		byte[] cmdbuffer = new byte[8];
		int nu = 0;
		// 是否使能
		cmdbuffer[nu++] = (byte) (mEnable ? 1 : 0);
		// 通道1是否使能
		cmdbuffer[nu++] = (byte) (mCloseEnable ? 1 : 0);
		// 通道1时间
		cmdbuffer[nu++] = mCloseHour;
		cmdbuffer[nu++] = mCloseMinute;
		// 通道2是否使能
		cmdbuffer[nu++] = (byte) (mOpenEnable ? 1 : 0);
		// 通道2时间
		cmdbuffer[nu++] = mOpenHour;
		cmdbuffer[nu++] = mOpenMinute;
		// 星期数据
		cmdbuffer[nu++] = mWeek;
		return cmdbuffer;
	}

	// 把嵌入式获取的数据更新
	public void setDingShi(byte[] data) {
		int nu = 0;
		// Only the exact value 1 counts as enabled. data must hold at least eight bytes, read from
		// index 0 to 7.
		mEnable = (data[nu++] == 1);
		// 通道1
		mCloseEnable = (data[nu++] == 1);
		mCloseHour = data[nu++];
		mCloseMinute = data[nu++];
		// 通道2
		mOpenEnable = (data[nu++] == 1);
		mOpenHour = data[nu++];
		mOpenMinute = data[nu++];
		mWeek = data[nu++];
	}

	public boolean haveSameTask(Plug86ProgramItemGroup dc) {
		boolean res = false, time_same;
		boolean open_on_sameas_on = false, open_on_sameas_off = false;
		boolean open_off_sameas_on = false, open_off_sameas_off = false;
		// A disabled dc never clashes, but this group's own master enable is not checked. A clash
		// needs any enabled event of dc at the same minute as any enabled event of this group; for
		// example, dc opening at 07:00 matches this group closing at 07:00.
		if (dc.ismEnable()) {
			if (dc.ismOpenEnable()) {// 该定时有使能通道1
				if (mOpenEnable)
					if (dc.getOpenTime() == this.getOpenTime())
						open_on_sameas_on = true;
				if (mCloseEnable)
					if (dc.getOpenTime() == this.getCloseTime())
						open_on_sameas_off = true;
			}
			if (dc.ismCloseEnable()) {// 该定时有使能通道2
				if (mOpenEnable)
					if (dc.getCloseTime() == this.getOpenTime())
						open_off_sameas_on = true;
				if (mCloseEnable)
					if (dc.getCloseTime() == this.getCloseTime())
						open_off_sameas_off = true;
			}
			// 时间一致
			time_same = open_on_sameas_on || open_on_sameas_off
					|| open_off_sameas_on || open_off_sameas_off;
			if (time_same) {
				// After a time match, the groups also need at least one selected weekday in
				// common.
				for (int i = 0; i < 7; i++)
					if (dc.isSelected(i) && this.isSelected(i)) {
						res = true;
						break;
					}
			}
		}
		return res;
	}

	/**
	 * 得到该定时时间离现在最短的时间差，其中返回单位是毫秒，即1000为一秒
	 * 
	 * @return
	 */
	public long getMinTime(Calendar cd) {
		// 把最近的开或关的时间找出来
		getMinTime(cd, mOpenHour, mOpenMinute);
		getMinTime(cd, mCloseHour, mCloseMinute);
		// 得到开启离现在的最小时间
		long open_min_time = ONE_WEEK;
		// A disabled channel counts as a full week away. With neither channel enabled the result
		// is ONE_WEEK, and on a tie the open delay is returned.
		if (mOpenEnable)
			open_min_time = getMinTime(cd, mOpenHour, mOpenMinute);
		// 得到关闭离现在的最小时间
		long close_min_time = ONE_WEEK;
		if (mCloseEnable)
			close_min_time = getMinTime(cd, mCloseHour, mCloseMinute);
		// 得到开或关跟现在最小的时间差
		long min_time = close_min_time;
		if (open_min_time <= close_min_time)
			min_time = open_min_time;
		return min_time;
	}

	private long getMinTime(Calendar cd, int hour, int minute) {
		// Days whose bit is clear give null and are skipped, so an empty mask returns ONE_WEEK.
		long min_time = ONE_WEEK;
		for (int i = 0; i < 7; i++) {
			long diss;
			Calendar cs = getWeekDate(cd, i, hour, minute);
			if (cs == null)
				continue;
			// Slots already past count from the same time next week, and a slot exactly at cd
			// counts as a full week away, so the result is never 0.
			if (cs.compareTo(cd) == -1)
				diss = cs.getTime().getTime() + ONE_WEEK - cd.getTime().getTime();
			else if (cs.compareTo(cd) == 1)
				diss = cs.getTime().getTime() - cd.getTime().getTime();
			else
				diss = ONE_WEEK;
			if (diss < min_time)
				min_time = diss;
		}
		return min_time;
	}

	/**
	 * 检测定时的正在执行任务
	 * 
	 * @param cd
	 * @return
	 */
	public boolean isDoingAtTime(Calendar cd) {
		boolean res = false;
		// 先判断是否当天
		int cur_week = cd.get(Calendar.DAY_OF_WEEK);
		// Maps Calendar's DAY_OF_WEEK (Sunday 1 to Saturday 7) onto the mask index: Sunday becomes
		// 6, Monday 0, Saturday 5.
		if (cur_week == 1)
			cur_week = 6;
		else
			cur_week -= 2;
		if (mEnable && isSelected(cur_week)) {
			// 判断是否到开或关闭的时间
			int min_time = 60 * cd.get(Calendar.HOUR_OF_DAY)
					+ cd.get(Calendar.MINUTE);
			boolean is_time = false;
			if ((mOpenEnable && min_time == getOpenTime()) || (mCloseEnable && min_time == getCloseTime()))
				is_time = true;
			if (is_time)
				// 差0-5秒
				if (cd.get(Calendar.SECOND) <= 5)
					res = true;
		}
		return res;
	}

	// 测试某个时间是否不早于当前时间
	private boolean afterTime(int curHour, int curMinute, int hour, int minute) {
		boolean res = false;
		// Returns true when hour:minute is the same as or later than the current time. For
		// example, with the current time 10:15, target 10:15 gives true and 10:14 gives false.
		if (hour > curHour)
			res = true;
		else if (hour == curHour) {
			if (minute >= curMinute)
				res = true;
		} else
			res = false;
		return res;
	}

	private Calendar getWeekDate(Calendar cd, int day, int hour, int minute) {
		int cur_week = cd.get(Calendar.DAY_OF_WEEK);
		Calendar cs = null;
		// 该星期有选上
		if (isSelected(day)) {
			cs = Calendar.getInstance();
			cur_week = cd.get(Calendar.DAY_OF_WEEK);
			if (cur_week == 1)
				cur_week = 6;
			else
				cur_week -= 2;
			int nu;
			// nu is how many days ahead the target lies. Today with the time already past gives 7.
			// For Wednesday (index 2): Friday (4) gives 2 and Monday (0) gives 0+7-2 = 5.
			if (cur_week == day) {// 如果是今天且时间已过,则取下周的该时间
				nu = 0;
				if (!afterTime(cd.get(Calendar.HOUR_OF_DAY),
						cd.get(Calendar.MINUTE), hour, minute))
					nu = 7;
			} else if (day > cur_week)
				nu = day - cur_week;
			else
				nu = day + 7 - cur_week;
			// The base date comes from a fresh Calendar.getInstance(). Its hour and minute are
			// replaced, seconds are zeroed, and then it is shifted forward nu days.
			cs.set(cs.get(Calendar.YEAR), cs.get(Calendar.MONTH),
					cs.get(Calendar.DAY_OF_MONTH), hour, minute, 0);
			cs.add(Calendar.DAY_OF_MONTH, nu);
		}
		return cs;
	}

	// 获得开启的时间，方便后面比较时间判断
	public int getOpenTime() {
		// For example, 08:30 gives 510.
		return mOpenHour * 60 + mOpenMinute;
	}

	// 获得关闭的时间，方便后面比较时间判断
	public int getCloseTime() {
		return mCloseHour * 60 + mCloseMinute;
	}

	public boolean ismOpenEnable() {
		return mOpenEnable;
	}

	public void setmOpenEnable(boolean mOpenEnable) {
		this.mOpenEnable = mOpenEnable;
	}

	public boolean ismCloseEnable() {
		return mCloseEnable;
	}

	public void setmCloseEnable(boolean mCloseEnable) {
		this.mCloseEnable = mCloseEnable;
	}

	public void setmOpenHour(byte mOpenHour) {
		this.mOpenHour = mOpenHour;
	}

	public void setmOpenMinute(byte mOpenMinute) {
		this.mOpenMinute = mOpenMinute;
	}

	public void setmCloseHour(byte mCloseHour) {
		this.mCloseHour = mCloseHour;
	}

	public void setmCloseMinute(byte mCloseMinute) {
		this.mCloseMinute = mCloseMinute;
	}

	public byte getmOpenHour() {
		return mOpenHour;
	}

	public byte getmOpenMinute() {
		return mOpenMinute;
	}

	public byte getmCloseHour() {
		return mCloseHour;
	}

	public byte getmCloseMinute() {
		return mCloseMinute;
	}

	public byte getmWeek() {
		return mWeek;
	}

	public boolean ismEnable() {
		return mEnable;
	}

	public void setmEnable(boolean mEnable) {
		this.mEnable = mEnable;
	}

}
