/*
 * Holds one timer entry for a plug: an optional open time, an optional close time, a seven-day
 * selection mask and an overall enable flag. getCmd and setDingShi turn it into and out of the
 * same 8-byte layout. The private getMinTime and getWeekDate find the next matching weekday and
 * the time left until it. The other members check for clashes with another entry, tell whether an
 * action is due this minute, and format times for display.
 */
package com.aldaza.tech.midi.smart.plug.entity;

import android.annotation.SuppressLint;

import java.util.Calendar;

@SuppressLint("DefaultLocale")
public class ProgramItemGroup {
	/**
	 * One week in milliseconds; getMinTime uses it as the upper bound and as the result when no
	 * time or weekday is enabled.
	 */
	public static final long ONE_WEEK = 7l * 24l * 60l * 60l * 1000l;
	private byte mOpenHour;
	private byte mOpenMinute;
	private byte mCloseHour;
	private byte mCloseMinute;
	/**
	 * Bit i marks day i, where 0 is Monday through 6 is Sunday, matching the DAY_OF_WEEK mapping
	 * in isDoingAtTime and getWeekDate.
	 */
	private byte mWeek;
	private boolean mEnable;
	private boolean mCloseEnable;
	private boolean mOpenEnable;

	public ProgramItemGroup() {

	}

	public ProgramItemGroup(ProgramItemGroup dc) {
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
	 * Needs at least one enabled action; when both are enabled they must differ, so open 08:00
	 * with close 08:00 returns false.
	 */
	public boolean isTimeLegal() {
		boolean same = false;
		if (mOpenEnable && mCloseEnable) {
			if ((mOpenHour == mCloseHour) && (mOpenMinute == mCloseMinute)) {
				same = true;
			} else {
				same = false;
			}
		}
		return (!same) && (mOpenEnable || mCloseEnable);

	}

	public boolean isNoWeek() {
		return mWeek == 0;
	}

	/**
	 * With both actions enabled, getMinTime(cd) equals the nearer of the two times, so that side's
	 * difference is 0 and is picked; a tie picks the close string.
	 */
	public String toString(Calendar cd) {
		String s;
		if (mOpenEnable == false) {
			s = toOffString();
		} else {
			if (mCloseEnable == false) {
				s = toOnString();
			} else {
				long timeOn = getMinTime(cd, mOpenHour, mOpenMinute);
				long timeOff = getMinTime(cd, mCloseHour, mCloseMinute);
				long timeMin = getMinTime(cd);
				if (Math.abs(timeMin - timeOn) < Math.abs(timeMin - timeOff)) {
					s = toOnString();
				} else {
					s = toOffString();
				}

			}
		}
		return s;
	}

	public String toOnString() {
		return String.format("%02d:%02d打开", mOpenHour, mOpenMinute);
	}

	public String toOffString() {
		return String.format("%02d:%02d关闭", mCloseHour, mCloseMinute);
	}

	public String getOpenShowTime() {
		return mOpenEnable ? String.format("%02d:%02d", mOpenHour, mOpenMinute) : "--:--";
	}

	public String getCloseShowTime() {
		return mCloseEnable ? String.format("%02d:%02d", mCloseHour, mCloseMinute) : "--:--";
	}

	public boolean isSelected(int day) {
		return (mWeek & (0x01 << day)) != 0;
	}

	public void setWeek(int day) {
		mWeek = (byte) (mWeek | (0x01 << day));
	}

	public void unsetWeek(int day) {
		mWeek = (byte) (mWeek & (~(0x01 << day)));
	}

	/**
	 * Byte order is enable, close enable, close hour, close minute, open enable, open hour, open
	 * minute, week mask; setDingShi reads the same order back.
	 */
	public byte[] getCmd() {
		int pos = 0;
		byte[] cmdbuffer = new byte[8];

		cmdbuffer[pos++] = (byte) (mEnable ? 1 : 0);
		cmdbuffer[pos++] = (byte) (mCloseEnable ? 1 : 0);
		cmdbuffer[pos++] = (byte) (mCloseHour);

		cmdbuffer[pos++] = (byte) (mCloseMinute);
		cmdbuffer[pos++] = (byte) (mOpenEnable ? 1 : 0);
		cmdbuffer[pos++] = (byte) (mOpenHour);

		cmdbuffer[pos++] = (byte) (mOpenMinute);
		cmdbuffer[pos++] = (byte) (mWeek);
		return cmdbuffer;
	}

	/**
	 * Needs at least 8 bytes; a flag counts as set only when its byte is exactly 1.
	 */
	public void setDingShi(byte[] data) {
		int pos = 0;
		mEnable = data[pos++] == 1;
		mCloseEnable = data[pos++] == 1;
		mCloseHour = data[pos++];

		mCloseMinute = data[pos++];
		mOpenEnable = data[pos++] == 1;
		mOpenHour = data[pos++];

		mOpenMinute = data[pos++];
		mWeek = data[pos++];
	}

	/**
	 * Only dc's enable flag is checked. Any enabled time of dc is compared with any enabled time
	 * of this entry, open against close as well. An example: this opens at 07:30 on Monday, and dc
	 * closes at 07:30 on Monday and Tuesday; timeSame3 is true and Monday is shared, so the result
	 * is true.
	 */
	public boolean haveSameTask(ProgramItemGroup dc) {
		if (!dc.ismEnable()) {
			return false;
		}

		boolean timeSame1 = false;
		boolean timeSame2 = false;
		boolean timeSame3 = false;
		boolean timeSame4 = false;

		if (dc.ismOpenEnable() == false) {

		} else {

			if (mOpenEnable) {
				if (dc.getOpenTime() == getOpenTime()) {
					timeSame1 = true;
				}
			}
			if (mCloseEnable) {
				if (dc.getOpenTime() == getCloseTime()) {
					timeSame2 = true;
				}
			}
		}
		if (dc.ismCloseEnable() == false) {

		} else {
			if (mOpenEnable) {
				if (dc.getCloseTime() == getOpenTime()) {
					timeSame3 = true;
				}
			}
			if (mCloseEnable) {
				if (dc.getCloseTime() == getCloseTime()) {
					timeSame4 = true;
				}
			}
		}
		boolean timeSame = timeSame1 || timeSame2 || timeSame3 || timeSame4;

		if (timeSame) {

		} else {
			return false;
		}
		boolean weekHaveSame = false;
		for (int i = 0; i < 7; i++) {
			if (dc.isSelected(i) && isSelected(i)) {
				weekHaveSame = true;
				break;
			}
		}
		return weekHaveSame;

	}

	/**
	 * Takes the sooner of the enabled open and close times; returns ONE_WEEK if neither is enabled
	 * or no weekday is selected.
	 */
	public long getMinTime(Calendar cd) {
		long tmpTime1 = getMinTime(cd, mOpenHour, mOpenMinute);
		long tmpTime2 = getMinTime(cd, mCloseHour, mCloseMinute);

		long time1 = ONE_WEEK;
		long time2 = ONE_WEEK;

		if (mOpenEnable) {
			time1 = getMinTime(cd, mOpenHour, mOpenMinute);
		}
		if (mCloseEnable) {
			time2 = getMinTime(cd, mCloseHour, mCloseMinute);
		}
		return (time1 < time2) ? time1 : time2;
	}

	/**
	 * Earliest future occurrence over the selected weekdays. An occurrence before cd counts from
	 * the same time next week, and one exactly at cd counts as ONE_WEEK.
	 */
	private long getMinTime(Calendar cd, int hour, int minute) {
		long minTime = ONE_WEEK;
		for (int i = 0; i < 7; i++) {
			Calendar taskDate = getWeekDate(cd, i, hour, minute);
			if (taskDate != null) {
				long tmpTime;
				// Calendar.compareTo returns only -1, 0 or 1. A date before cd can still come back
				// when the minute matches but cd is past second 0. For example, a Monday 10:00
				// task checked at Monday 10:00:30 gives one week minus 30 seconds.
				if (taskDate.compareTo(cd) == -1) {
					tmpTime = taskDate.getTime().getTime() + ONE_WEEK - cd.getTime().getTime();
				} else {
					if (taskDate.compareTo(cd) == 1) {
						tmpTime = (taskDate.getTime().getTime() - cd.getTime().getTime());
					} else {
						tmpTime = ONE_WEEK;
					}
				}
				if (tmpTime < minTime) {
					minTime = tmpTime;
				}
			}
		}
		return minTime;
	}

	/**
	 * Maps DAY_OF_WEEK so that Sunday is 6 and Monday is 0. The entry counts as doing only during
	 * seconds 0 to 5 of a matching minute, so an 08:15 open is true at 08:15:05 and false at
	 * 08:15:06.
	 */
	public boolean isDoingAtTime(Calendar cd) {
		int curWeek = cd.get(Calendar.DAY_OF_WEEK);
		boolean doing = false;
		if (curWeek == Calendar.SUNDAY) {
			curWeek = 6;
		} else {
			curWeek -= 2;
		}

		if (mEnable && isSelected(curWeek)) {
			int curTime = cd.get(Calendar.HOUR_OF_DAY) * 60 + cd.get(Calendar.MINUTE);
			boolean timeSame = ((mOpenEnable && curTime == getOpenTime()) || (mCloseEnable && curTime == getCloseTime()));
			if (timeSame) {
				doing = cd.get(Calendar.SECOND) > 5 ? false : true;
			}
		}

		return doing;
	}

	/**
	 * Returns true when hour:minute is at or after curHour:curMinute, so the current minute still
	 * counts as today.
	 */
	private boolean afterTime(int curHour, int curMinute, int hour, int minute) {
		boolean res = false;
		if (hour > curHour) {
			res = true;
		} else {
			if (hour == curHour) {
				if (minute >= curMinute) {
					res = true;
				} else {
					res = false;
				}
			} else {
				res = false;
			}
		}
		return res;
	}

	/**
	 * Returns null for an unselected day. The day gap comes from cd's weekday, but the base date
	 * comes from Calendar.getInstance(). For example, with cd on Wednesday (2) and i = 0, addDays
	 * = 0 + 7 - 2 = 5. The same weekday at an earlier time gives 7.
	 */
	private Calendar getWeekDate(Calendar cd, int i, int hour, int minute) {
		int curWeek = cd.get(Calendar.DAY_OF_WEEK);
		int addDays = 0;
		if (isSelected(i)) {
			Calendar td = Calendar.getInstance();
			if (curWeek == Calendar.SUNDAY) {
				curWeek = 6;
			} else {
				curWeek -= 2;
			}

			if (curWeek == i) {
				addDays = 0;
				if (!afterTime(cd.get(Calendar.HOUR_OF_DAY), cd.get(Calendar.MINUTE), hour, minute)) {
					addDays = 7;
				}
			} else {
				if (i > curWeek) {
					addDays = i - curWeek;
				} else {
					addDays = i + 7 - curWeek;
				}
			}

			td.set(td.get(Calendar.YEAR), td.get(Calendar.MONTH), td.get(Calendar.DAY_OF_MONTH), hour, minute, 0);
			td.add(Calendar.DATE, addDays);

			return td;
		} else {
			return null;
		}
	}

	/**
	 * Minutes since midnight, for example 08:30 gives 510; haveSameTask and isDoingAtTime compare
	 * these values.
	 */
	public int getOpenTime() {
		return mOpenHour * 60 + mOpenMinute;
	}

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
