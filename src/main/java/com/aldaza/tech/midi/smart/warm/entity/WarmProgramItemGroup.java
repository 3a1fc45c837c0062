/*
 * Holds one timer entry of a heating program: an open time and a close time, each with its own
 * enable flag, plus a weekday bitmask and a group enable flag. getCmd and setDingShi write and
 * read the same 8-byte record. The scheduling methods map Calendar.DAY_OF_WEEK onto bit indexes 0
 * (Monday) to 6 (Sunday). getWeekDate, afterTime and the private getMinTime then combine to give
 * the milliseconds until the next open or close, which toString and the task list use.
 */
package com.aldaza.tech.midi.smart.warm.entity;

import android.annotation.SuppressLint;

import java.util.Calendar;

/**
 * 定时器
 * 
 * 代表一组时间设置
 * 
 */
@SuppressLint("DefaultLocale")
public class WarmProgramItemGroup
{
	/**
	 * Seven days in milliseconds (604,800,000), small enough for the int arithmetic on the right.
	 * It is also the "no occurrence" result of getMinTime.
	 */
	public static final long ONE_WEEK = 7 * 24 * 60 * 60 * 1000;

	private byte mOpenHour; // 起始小时 [24小时制]
	private byte mOpenMinute; // 起始分钟

	private byte mCloseHour; // 结束小时[24小时制]
	private byte mCloseMinute; // 结束分钟

	private byte mWeek;// 星期，按位表示，bit0表示星期一,bit6表示星期天

	private boolean mEnable;// 是否使能
	private boolean mCloseEnable;// 是否关闭使能
	private boolean mOpenEnable;// 是否打开使能

	public WarmProgramItemGroup()
	{

	}

	/**
	 * Copies every field of dc, and all of them are primitives, so later changes to one object do
	 * not affect the other.
	 */
	public WarmProgramItemGroup(WarmProgramItemGroup dc)
	{
		mOpenHour = dc.getmOpenHour();
		mOpenMinute = dc.getmOpenMinute();
		mCloseHour = dc.getmCloseHour();
		mCloseMinute = dc.getmCloseMinute();
		mWeek = dc.getmWeek();
		mEnable = dc.ismEnable();
		mCloseEnable = dc.ismCloseEnable();
		mOpenEnable = dc.ismOpenEnable();
	}

	/**
	 * 是否是一个合法的时间设置
	 * 
	 * @return
	 */
	public boolean isTimeLegal()
	{
		// True when at least one side is enabled, unless both are enabled at the same minute. Both
		// on at 08:00 sets loop true in the first block, which the second block turns to false;
		// open only gives true; neither side gives false.
		boolean loop = false;

		if(mOpenEnable && mCloseEnable)
		{
			if(mOpenHour == mCloseHour && mOpenMinute == mCloseMinute)
			{
				loop = true;
			}
			else
			{
				loop = false;
			}
		}

		if(!loop && (mOpenEnable || mCloseEnable))
		{
			loop = true;
		}
		else
		{
			loop = false;
		}

		return loop;
	}

	/**
	 * 是否没有选中任何一天
	 * 
	 * @return
	 */
	public boolean isNoWeek()
	{
		return (mWeek == 0);
	}

	/**
	 * 显示文字
	 * 
	 * @param dataCal
	 *            当前系统时间
	 * @return
	 */
	public String toString(Calendar dataCal)
	{
		String dataString = "";

		if(!mOpenEnable)
		{
			dataString = toOffString();
		}
		else if(!mCloseEnable)
		{
			dataString = toOnString();
		}
		else
		{
			// With both sides enabled, timeMin equals the smaller of timeOn and timeOff, so the
			// closer event wins. With open in 2 h and close in 5 h, 0 < 3 h picks the open text; a
			// tie falls to the close text.
			long timeOn = getMinTime(dataCal, mOpenHour, mOpenMinute);
			long timeOff = getMinTime(dataCal, mCloseHour, mCloseMinute);
			long timeMin = getMinTime(dataCal);

			if(Math.abs(timeMin - timeOn) < Math.abs(timeMin - timeOff))
			{
				dataString = toOnString();
			}
			else
			{
				dataString = toOffString();
			}
		}

		return dataString;
	}

	public String toOnString()
	{

		String str = String.format("%02d:%02d打开", mOpenHour, mOpenMinute);
		return str;
	}

	public String toOffString()
	{
		String str = String.format("%02d:%02d关闭", mCloseHour, mCloseMinute);
		return str;
	}

	public String getOpenShowTime()
	{
		if(mOpenEnable)
		{
			return String.format("%02d:%02d", mOpenHour, mOpenMinute);
		}
		return "--:--";
	}

	public String getCloseShowTime()
	{
		if(mCloseEnable)
		{
			return String.format("%02d:%02d", mCloseHour, mCloseMinute);
		}
		return "--:--";
	}

	/**
	 * 获取该天是否被选中
	 * 
	 * @param i
	 * @return
	 */
	public boolean isSelected(int i)
	{
		// i is 0 for Monday through 6 for Sunday; i = 2 tests mask 4.
		int ww = 1 << i;

		if((mWeek & ww) != 0)
		{
			return true;
		}

		return false;
	}

	/**
	 * 选中某天
	 * 
	 * @param i
	 */
	public void setWeek(int i)
	{
		int ww = 1 << i;
		mWeek = (byte)(mWeek | ww);
	}

	/**
	 * 取消某天
	 * 
	 * @param i
	 */
	public void unsetWeek(int i)
	{
		// Mask with only bit i cleared in the low byte: i = 2 gives 255 - 4 = 251 (11111011).
		int ww = 255 - (1 << i);
		mWeek = (byte)(mWeek & ww);
	}

	public byte[] getCmd()
	{
		int pos = 0;
		// Record layout, shared with setDingShi: enable, close enable, close hour, close minute,
		// open enable, open hour, open minute, week mask.
		byte[] cmdbuffer = new byte[8];
		cmdbuffer[pos++] = (byte)(mEnable ? (1) : 0);
		cmdbuffer[pos++] = (byte)(mCloseEnable ? (1) : 0);
		cmdbuffer[pos++] = mCloseHour;
		cmdbuffer[pos++] = mCloseMinute;

		cmdbuffer[pos++] = (byte)(mOpenEnable ? (1) : 0);
		cmdbuffer[pos++] = mOpenHour;
		cmdbuffer[pos++] = mOpenMinute;
		cmdbuffer[pos++] = mWeek;
		return cmdbuffer;
	}

	/**
	 * 设置定时数据
	 * 
	 * @param data
	 */
	public void setDingShi(byte[] data)
	{
		int pos = 0;
		// Needs at least 8 bytes. A flag is true only when its byte is exactly 1, so 2 or -1 read
		// as false.
		mEnable = (data[pos++] == 1) ? true : false;
		mCloseEnable = (data[pos++] == 1) ? true : false;
		mCloseHour = data[pos++];
		mCloseMinute = data[pos++];
		mOpenEnable = (data[pos++] == 1) ? true : false;
		mOpenHour = data[pos++];
		mOpenMinute = data[pos++];
		mWeek = data[pos++];
	}

	/**
	 * 哪些存在相同
	 * 
	 * @param dc
	 */
	public boolean haveSameTask(WarmProgramItemGroup dc)
	{
		boolean settingOk = false;

		boolean sameOpen2Open = false;// 开的时间是同时刻的
		boolean sameOpen2Close = false;
		boolean sameClose2Close = false;
		boolean sameClose2Open = false;

		// Only dc's group enable is checked. Any enabled time of dc that equals any enabled time
		// of this group, compared as minutes since midnight, counts as a clash: dc opening at
		// 08:00 (480) clashes with this group closing at 08:00. A clash also needs a weekday that
		// both groups have selected.
		if(dc.ismEnable())
		{
			if(dc.ismOpenEnable())
			{
				if(mOpenEnable)
				{
					sameOpen2Open = dc.getOpenTime() == getOpenTime();
				}
				if(mCloseEnable)
				{
					sameOpen2Close = dc.getOpenTime() == getCloseTime();
				}
			}

			if(dc.ismCloseEnable())
			{
				if(mOpenEnable)
				{
					sameClose2Open = dc.getCloseTime() == getOpenTime();
				}
				if(mCloseEnable)
				{
					sameClose2Close = dc.getCloseTime() == getCloseTime();
				}
			}

			if(sameOpen2Open || sameOpen2Close || sameClose2Close || sameClose2Open)
			{
				settingOk = true;
			}

			if(settingOk)
			{
				settingOk = false;

				for(int i = 0; i < 7; i++)
				{
					if(dc.isSelected(i) && isSelected(i))
					{
						settingOk = true;
						break;
					}
				}
			}
		}

		return settingOk;
	}

	/**
	 * 获取组别中，距离最近的时间
	 * 
	 * @param cd
	 * @return
	 */
	public long getMinTime(Calendar cd)
	{
		long timeOn = getMinTime(cd, mOpenHour, mOpenMinute);
		long timeOff = getMinTime(cd, mCloseHour, mCloseMinute);
		// A disabled side counts as ONE_WEEK so it never wins the minimum; with both sides
		// disabled the result is ONE_WEEK.
		timeOn = mOpenEnable ? (getMinTime(cd, mOpenHour, mOpenMinute)) : ONE_WEEK;
		timeOff = mCloseEnable ? (getMinTime(cd, mCloseHour, mCloseMinute)) : ONE_WEEK;

		return (timeOn > timeOff) ? timeOff : timeOn;
	}

	/**
	 * Returns the milliseconds from cd to the nearest occurrence of hour:minute on any selected
	 * weekday, or ONE_WEEK when no day is selected.
	 */
	private long getMinTime(Calendar cd, int mHour, int minute)
	{
		long timeMin = ONE_WEEK;

		for(int i = 0; i < 7; i++)
		{
			// 获取下一个日期
			Calendar taskDate = getWeekDate(cd, i, mHour, minute);
			if(taskDate == null)
				continue;

			long tmpTime;

			// A past occurrence counts from the same time next week. An exact match counts as one
			// week away.
			if(taskDate.compareTo(cd) == -1)
			{
				tmpTime = taskDate.getTime().getTime() + ONE_WEEK - cd.getTime().getTime();
			}
			else if(taskDate.compareTo(cd) == 1)
			{
				tmpTime = taskDate.getTime().getTime() - cd.getTime().getTime();
			}
			else
			{
				tmpTime = ONE_WEEK;
			}

			if(tmpTime < timeMin)
			{
				timeMin = tmpTime;
			}
		}

		return timeMin;
	}

	/**
	 * 该时刻是否正在做定时任务
	 * 
	 * @param cd
	 *            时间
	 * @return
	 */
	public boolean isDoingAtTime(Calendar cd)
	{
		// DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7. This maps Sunday to 6, Monday (2) to 0
		// and Saturday (7) to 5, matching the mWeek bit order.
		int curWeek = cd.get(Calendar.DAY_OF_WEEK);
		boolean loop = false;

		if(curWeek == 1)
		{
			curWeek = 6;
		}
		else
		{
			curWeek -= 2;
		}

		if(mEnable && isSelected(curWeek))
		{
			int curTime = (cd.get(Calendar.HOUR_OF_DAY)) * 60 + (cd.get(Calendar.MINUTE));

			if((mOpenEnable && curTime == getOpenTime()) || (mCloseEnable && curTime == getCloseTime()))
			{
				// Only seconds 0 to 5 of the matching minute count. Only enabled sides of an
				// enabled group match.
				if(cd.get(Calendar.SECOND) <= 5)
				{
					loop = true;
				}
			}

		}

		return loop;
	}

	/**
	 * True when hour:minute is at or after the current time of day; an equal minute counts as
	 * after, as with 10:30 against 10:30.
	 */
	private boolean afterTime(int curHour, int curMinute, int hour, int minute)
	{
		boolean res = false;
		if(hour > curHour)
		{
			res = true;
		}
		else if(hour == curHour)
		{
			res = ((minute - curMinute) >= 0) ? true : false;
		}

		return res;
	}

	/**
	 * 获取下一个工作时间
	 * 
	 * @param cd
	 * @param i
	 * @return
	 */
	private Calendar getWeekDate(Calendar cd, int i, int ddHour, int ddMinute)
	{
		// The date base comes from Calendar.getInstance(), while the weekday offset is worked out
		// from cd.
		Calendar calNow = Calendar.getInstance();

		int addDay;
		int curDay = cd.get(Calendar.DAY_OF_WEEK);

		if(isSelected(i))
		{

			if(curDay == 1)
			{
				curDay = 6;
			}
			else
			{
				curDay -= 2;
			}

			// On the same weekday the result is today if the time is still ahead, otherwise next
			// week. Other days step forward: with cd on Wednesday (curDay 2), Friday (i = 4) gives
			// 2 days, and Monday (i = 0) gives 0 + 7 - 2 = 5.
			if(curDay == i)
			{
				addDay = 0;
				if(!afterTime(cd.get(Calendar.HOUR_OF_DAY), cd.get(Calendar.MINUTE), ddHour, ddMinute))
				{
					addDay = 7;
				}
			}
			else if(i > curDay)
			{
				addDay = i - curDay;
			}
			else
			{
				addDay = i + 7 - curDay;
			}

			calNow.set(calNow.get(Calendar.YEAR), calNow.get(Calendar.MONTH), calNow.get(Calendar.DATE), ddHour, ddMinute, 0);
			calNow.add(Calendar.DAY_OF_MONTH, addDay);
		}
		else
		{
			calNow = null;
		}

		return calNow;
	}

	/**
	 * 将打开的时 分，转换成分钟数
	 * 
	 * @return
	 */
	public int getOpenTime()
	{
		// Minutes since midnight, so 07:30 gives 450; haveSameTask and isDoingAtTime compare these
		// values.
		return mOpenHour * 60 + mOpenMinute;
	}

	/**
	 * 将关闭的时 分，转换成分钟数
	 * 
	 * @return
	 */
	public int getCloseTime()
	{
		return mCloseHour * 60 + mCloseMinute;
	}

	public boolean ismOpenEnable()
	{
		return mOpenEnable;
	}

	public void setmOpenEnable(boolean mOpenEnable)
	{
		this.mOpenEnable = mOpenEnable;
	}

	public boolean ismCloseEnable()
	{
		return mCloseEnable;
	}

	public void setmCloseEnable(boolean mCloseEnable)
	{
		this.mCloseEnable = mCloseEnable;
	}

	public void setmOpenHour(byte mOpenHour)
	{
		this.mOpenHour = mOpenHour;
	}

	public void setmOpenMinute(byte mOpenMinute)
	{
		this.mOpenMinute = mOpenMinute;
	}

	public void setmCloseHour(byte mCloseHour)
	{
		this.mCloseHour = mCloseHour;
	}

	public void setmCloseMinute(byte mCloseMinute)
	{
		this.mCloseMinute = mCloseMinute;
	}

	public byte getmOpenHour()
	{
		return mOpenHour;
	}

	public byte getmOpenMinute()
	{
		return mOpenMinute;
	}

	public byte getmCloseHour()
	{
		return mCloseHour;
	}

	public byte getmCloseMinute()
	{
		return mCloseMinute;
	}

	public byte getmWeek()
	{
		return mWeek;
	}

	public boolean ismEnable()
	{
		return mEnable;
	}

	public void setmEnable(boolean mEnable)
	{
		this.mEnable = mEnable;
	}

}
