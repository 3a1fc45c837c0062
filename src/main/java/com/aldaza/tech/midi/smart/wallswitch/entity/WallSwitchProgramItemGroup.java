/*
 * Models one wall-switch timer entry: an optional on time, an optional off time, a master enable
 * flag and a seven-bit weekday mask, with bit 0 for Monday through bit 6 for Sunday. getCmd and
 * setDingShi convert the entry to and from a fixed 8-byte record. The time helpers measure
 * milliseconds from a Calendar "now" to the next firing: getWeekDate builds a candidate date for
 * each selected weekday, and the smallest gap is kept. toString picks the label of whichever
 * enabled side fires sooner. haveSameTask and isDoingAtTime compare times as minutes since
 * midnight.
 */
package com.aldaza.tech.midi.smart.wallswitch.entity;

import android.annotation.SuppressLint;

import java.util.Calendar;

@SuppressLint("DefaultLocale")
public class WallSwitchProgramItemGroup {
	/**
	 * Upper bound for time-to-next values, 604,800,000 ms. It is also returned when a side is
	 * disabled or no weekday is selected, so callers read it as nothing scheduled.
	 */
	public static final long ONE_WEEK = 7 * 24 * 60 * 60 * 1000;
	private boolean mEnable;
	private boolean mOpenEnable, mCloseEnable;
	private byte mOpenHour, mOpenMinute;
	private byte mCloseHour, mCloseMinute;
	private byte mWeek; // bit0-6 weekday：任意组合

	public WallSwitchProgramItemGroup() {

	}

	/**
	 * Copies every field, so the copy can be edited without changing other.
	 */
	public WallSwitchProgramItemGroup(WallSwitchProgramItemGroup other) {
		mOpenHour = other.getmOpenHour();
		mOpenMinute = other.getmOpenMinute();
		mCloseHour = other.getmCloseHour();
		mCloseMinute = other.getmCloseMinute();
		mWeek = other.getmWeek();
		mEnable = other.ismEnable();
		mCloseEnable = other.ismCloseEnable();
		mOpenEnable = other.ismOpenEnable();
	}

	/**
	 * Usable only when at least one side is enabled and, if both are, their times differ; e.g. on
	 * 08:00 with off 08:00 gives false, while on 08:00 with off disabled gives true.
	 */
	public boolean isTimeLegal() {
		boolean readOnly = false;
		if (mOpenEnable && mCloseEnable) {
			readOnly = (mOpenHour == mCloseHour && mOpenMinute == mCloseMinute);
		}
		return !readOnly && (mOpenEnable || mCloseEnable);
	}

	public boolean isNoWeek() {
		return mWeek == 0;
	}

	/**
	 * With both sides enabled, timeMin equals the smaller of timeOn and timeOff, so this returns
	 * the label of the sooner side, and a tie gives the off label. With open disabled, the off
	 * label is returned even if close is disabled too.
	 */
	public String toString(Calendar cd) {
		if (!mOpenEnable) {
			return toOffString();
		}
		if (!mCloseEnable) {
			return toOnString();
		}
		long timeOn = getMinTime(cd, mOpenHour, mOpenMinute);
		long timeOff = getMinTime(cd, mCloseHour, mCloseMinute);
		long timeMin = getMinTime(cd);
		String str;
		if (Math.abs(timeMin - timeOn) < Math.abs(timeMin - timeOff)) {
			str = toOnString();
		} else {
			str = toOffString();
		}
		return str;
	}

	public String toOnString() {
		return String.format("%02d:%02d打开", mOpenHour, mOpenMinute);
	}

	public String toOffString() {
		return String.format("%02d:%02d关闭", mCloseHour, mCloseMinute);
	}

	public String getOpenShowTime() {
		if (mOpenEnable) {
			return String.format("%02d:%02d", mOpenHour, mOpenMinute);
		}
		return "--:--";
	}

	public String getCloseShowTime() {
		if (mCloseEnable) {
			return String.format("%02d:%02d", mCloseHour, mCloseMinute);
		}
		return "--:--";
	}

	/**
	 * day runs 0 for Monday to 6 for Sunday, the same index that getWeekDate and isDoingAtTime
	 * derive from Calendar.DAY_OF_WEEK.
	 */
	public boolean isSelected(int day) {
		return (mWeek & (1 << day)) != 0;
	}

	public void setWeek(int day) {
		mWeek |= (1 << day);
	}

	public void unsetWeek(int day) {
		mWeek &= ~(1 << day);
	}

	/**
	 * Byte order is enable, close enable, close hour, close minute, open enable, open hour, open
	 * minute, week mask; setDingShi reads the same order, so both must change together.
	 */
	public byte[] getCmd() {
		byte[] cmdbuffer = new byte[8];
		int pos = 0;
		cmdbuffer[pos++] = (byte) (mEnable ? 1 : 0);
		cmdbuffer[pos++] = (byte) (mCloseEnable ? 1 : 0);
		cmdbuffer[pos++] = mCloseHour;
		cmdbuffer[pos++] = mCloseMinute;
		cmdbuffer[pos++] = (byte) (mOpenEnable ? 1 : 0);
		cmdbuffer[pos++] = mOpenHour;
		cmdbuffer[pos++] = mOpenMinute;
		cmdbuffer[pos++] = mWeek;
		return cmdbuffer;
	}

	/**
	 * Expects at least 8 bytes in getCmd's order; each flag counts as on only when its byte is
	 * exactly 1.
	 */
	public void setDingShi(byte[] data) {
		int pos = 0;
		mEnable = data[pos++] == 1 ? true : false;
		mCloseEnable = data[pos++] == 1;
		mCloseHour = data[pos++];
		mCloseMinute = data[pos++];
		mOpenEnable = data[pos++] == 1;
		mOpenHour = data[pos++];
		mOpenMinute = data[pos++];
		mWeek = data[pos++];
	}

	/**
	 * Conflict means other is enabled, any enabled time of other equals any enabled time of this
	 * (an open may match a close), and the two share a weekday; e.g. other on 07:30 Monday and
	 * this off 07:30 Monday and Friday conflict. This group's own enable flag is not checked.
	 */
	public boolean haveSameTask(WallSwitchProgramItemGroup other) {
		// 使能
		if (!other.ismEnable()) {
			return false;
		}
		// 时间冲突
		boolean timeSame1 = false, timeSame2 = false;
		boolean timeSame3 = false, timeSame4 = false;
		boolean isSameTime = false;
		if (other.ismOpenEnable()) {
			if (mOpenEnable) {
				timeSame1 = other.getOpenTime() == getOpenTime();
			}
			if (mCloseEnable) {
				timeSame2 = other.getOpenTime() == getCloseTime();
			}
		}
		if (other.ismCloseEnable()) {
			if (mOpenEnable) {
				timeSame3 = other.getCloseTime() == getOpenTime();
			}
			if (mCloseEnable) {
				timeSame4 = other.getCloseTime() == getCloseTime();
			}
		}
		isSameTime = timeSame1 || timeSame2 || timeSame3 || timeSame4;
		if (!isSameTime) {
			return false;
		}
		// 存在同一天
		for (int i = 0; i < 7; i++) {
			if (other.isSelected(i) && this.isSelected(i)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Milliseconds until the sooner enabled side next fires; a disabled side counts as ONE_WEEK,
	 * so with neither side enabled the result is ONE_WEEK.
	 */
	public long getMinTime(Calendar cd) {
		getMinTime(cd, mOpenHour, mOpenMinute);
		getMinTime(cd, mCloseHour, mCloseMinute);
		long timeOn, timeOff;
		if (mOpenEnable) {
			timeOn = getMinTime(cd, mOpenHour, mOpenMinute);
		} else {
			timeOn = ONE_WEEK;
		}
		if (mCloseEnable) {
			timeOff = getMinTime(cd, mCloseHour, mCloseMinute);
		} else {
			timeOff = ONE_WEEK;
		}
		return timeOn <= timeOff ? timeOn : timeOff;
	}

	/**
	 * Soonest future firing of hour:minute over the selected weekdays. A firing already before cd
	 * counts from the same time next week, and an exact match counts as ONE_WEEK.
	 */
	private long getMinTime(Calendar cd, int hour, int minute) {
		long minTime = ONE_WEEK;
		for (int i = 0; i < 7; i++) {
			Calendar taskDate = getWeekDate(cd, i, hour, minute);
			if (taskDate != null) {
				long tmpTime;
				if (taskDate.compareTo(cd) == -1) {
					tmpTime = taskDate.getTime().getTime() + ONE_WEEK
							- cd.getTime().getTime();
				} else if (taskDate.compareTo(cd) == 1) {
					tmpTime = taskDate.getTime().getTime()
							- cd.getTime().getTime();
				} else {
					tmpTime = ONE_WEEK;
				}
				if (tmpTime < minTime) {
					minTime = tmpTime;
				}
			}
		}
		return minTime;
	}

	public boolean isDoingAtTime(Calendar cd) {
		boolean doing = false;
		// Maps Calendar's Sunday=1..Saturday=7 onto the mask index: Sunday 1 becomes 6, Monday 2
		// becomes 0, Saturday 7 becomes 5.
		int curWeek = cd.get(Calendar.DAY_OF_WEEK);
		if (curWeek == 1) {
			curWeek = 6;
		} else {
			curWeek -= 2;
		}
		if (mEnable && isSelected(curWeek)) {
			int curTime = cd.get(Calendar.HOUR_OF_DAY) * 60
					+ cd.get(Calendar.MINUTE);
			// Both times are compared as minutes since midnight; only enabled sides match.
			doing = ((mOpenEnable && curTime == getOpenTime()) || (mCloseEnable && curTime == getCloseTime()));
			if (doing) {
				// A match counts only during seconds 0 to 5 of the matching minute; later in that
				// minute it reports false.
				if (cd.get(Calendar.SECOND) > 5) {
					doing = false;
				}
			}
		}
		return doing;
	}

	/**
	 * True when hour:minute is at or after curHour:curMinute on the same day; e.g. at 09:15 the
	 * times 09:15 and 10:00 give true, 09:10 gives false.
	 */
	private boolean afterTime(int curHour, int curMinute, int hour, int minute) {
		boolean res;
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
	 * Returns null for an unselected day, otherwise the next occurrence of hour:minute on that
	 * weekday with seconds set to zero.
	 */
	private Calendar getWeekDate(Calendar cd, int day, int hour, int minute) {
		int curWeek = cd.get(Calendar.DAY_OF_WEEK);
		if (isSelected(day)) {
			Calendar cd1 = Calendar.getInstance();
			if (curWeek == 1) {
				curWeek = 6;
			} else {
				curWeek -= 2;
			}
			// Same weekday adds 0 days if the time has not passed, else 7; a later weekday adds
			// the gap, e.g. Wednesday (2) to Friday (4) adds 2; an earlier one wraps, e.g.
			// Wednesday to Monday (0) adds 7 + 0 - 2 = 5.
			int addDays = 0;
			if (curWeek == day) {
				if (afterTime(cd.get(Calendar.HOUR_OF_DAY),
						cd.get(Calendar.MINUTE), hour, minute)) {
					addDays = 0;
				} else {
					addDays = 7;
				}
			} else if (day > curWeek) {
				addDays = day - curWeek;
			} else {
				addDays = 7 + day - curWeek;
			}
			// Keeps cd1's own date and milliseconds and replaces only hour, minute and second
			// before shifting by addDays.
			cd1.set(cd1.get(Calendar.YEAR), cd1.get(Calendar.MONTH),
					cd1.get(Calendar.DATE), hour, minute, 0);
			cd1.add(Calendar.DATE, addDays);
			return cd1;
		} else {
			return null;
		}
	}

	/**
	 * Minutes since midnight, e.g. 07:30 gives 450; haveSameTask and isDoingAtTime compare these
	 * values.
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
