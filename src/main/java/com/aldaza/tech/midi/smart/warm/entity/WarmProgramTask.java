/*
 * Holds a program's list of timer groups along with a master enable flag and an open/close-clear
 * flag. Two parsers fill it from device bytes: one reads a full frame starting at offset 13, the
 * other a bare list. getCmdToAll writes the bare list format back, one 8-byte record per group.
 * The remaining methods scan the list to find the next event text, whether a group fires now, and
 * whether a new or edited group clashes with another.
 */
package com.aldaza.tech.midi.smart.warm.entity;

import com.aldaza.tech.midi.smart.utils.MyTools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 定时器
 * 
 * <p>
 * 代表若干组时间设置
 * </p>
 * 
 */
public class WarmProgramTask
{

	private List<WarmProgramItemGroup> mProgramList;// 时间列表

	private boolean mEnabled;// 定时总开关
	private boolean mAvaliable;
	private boolean mOpenCloseClear;// 定时时，开关键，跳转到程序始

	public WarmProgramTask()
	{
		init();
	}

	public WarmProgramTask(WarmProgramTask pt)
	{
		// Groups are rebuilt through the copy constructor, so the copy shares no group objects
		// with pt.
		init();

		this.mEnabled = pt.ismEnabled();
		this.mProgramList.clear();

		for(WarmProgramItemGroup pg : pt.getmProgramList())
		{
			this.mProgramList.add(new WarmProgramItemGroup(pg));
		}

		this.mAvaliable = pt.ismAvaliable();
		this.mOpenCloseClear = pt.ismOpenCloseClear();
	}

	private void init()
	{
		mProgramList = new ArrayList<WarmProgramItemGroup>();
		mEnabled = false;
		mAvaliable = false;
		mOpenCloseClear = false;
	}

	public boolean ismAvaliable()
	{
		return mAvaliable;
	}

	public void setmAvaliable(boolean mAvaliable)
	{
		this.mAvaliable = mAvaliable;
	}

	public boolean ismEnabled()
	{
		return mEnabled;
	}

	public void setmEnabled(boolean mEnabled)
	{
		this.mEnabled = mEnabled;
	}

	public List<WarmProgramItemGroup> getmProgramList()
	{
		return mProgramList;
	}

	public boolean ismOpenCloseClear()
	{
		return mOpenCloseClear;
	}

	/**
	 * 检测数据的合法性
	 * 
	 * @return
	 */
	public boolean isLegal()
	{

		if(mProgramList.size() < 0)
		{
			return false;
		}

		return true;
	}

	/**
	 * 是否存在 一个 可用的定时器
	 * 
	 * @return
	 */
	public boolean haveEnable()
	{
		boolean loop = false;

		for(WarmProgramItemGroup tmp : mProgramList)
		{
			if(tmp.ismEnable())
			{
				loop = true;
				break;
			}
		}
		return loop;
	}

	public byte[] getCmdToAll()
	{
		int pos = 0;
		int nu = mProgramList.size();
		// Layout: open/close-clear flag, group count, then 8 bytes per group, so 3 groups give 26
		// bytes. The count is cast to a single byte.
		byte[] cmdbuffer = new byte[2 + nu * 8];

		cmdbuffer[pos++] = (byte)(mOpenCloseClear ? 1 : 0);
		cmdbuffer[pos++] = (byte)nu;

		for(int i = 0; i < nu; i++)
		{
			byte[] tmpdata = mProgramList.get(i).getCmd();

			for(byte tmp : tmpdata)
			{
				cmdbuffer[pos++] = tmp;
			}
		}

		return cmdbuffer;
	}

	/**
	 * 设置定时任务
	 * 
	 * @param oldData
	 *            oldData 不是按照独立的ding数据顺序排序的哦，需要从一开始处理的
	 */
	public void setWarmProgramTask(byte[] oldData)
	{
		int pos = 0;
		int pos1 = 13;
		int pos2 = 15;

		// data starts at offset 13 of the frame. Relative to it, byte 1 is the master enable (true
		// only when it equals 2), byte 15 is the clear flag, byte 16 the count and byte 17 the
		// first group record.
		byte[] data = MyTools.getPartData(oldData, pos1, oldData.length - 1);

		pos++;// CMD

		mEnabled = (data[pos++] == 2) ? true : false;

		mOpenCloseClear = (data[pos2++] == 1) ? true : false;
		// The count is a signed byte, so values above 127 read as negative and no groups are
		// added.
		int nu = data[pos2++];// NU
		mProgramList.clear();
		if(nu > 0)
		{
			for(int i = 0; i < nu; i++)
			{
				WarmProgramItemGroup ding = new WarmProgramItemGroup();
				ding.setDingShi(MyTools.getPartData(data, pos2, pos2 + 7));
				pos2 += 8;
				mProgramList.add(ding);
			}
		}

		mAvaliable = true;
	}

	/**
	 * 设置定时列表
	 * 
	 * @param data
	 *            data 【0】： OCclear [1]: 组NU [2]--- : ding0 , ding1 ....
	 * 
	 */
	public void setDingTaskFromAll(byte[] data)
	{
		// Reads the format that getCmdToAll writes; mEnabled is left unchanged.
		int pos = 0;

		mOpenCloseClear = (data[pos++] == 1) ? true : false;// OCclear
		int nu = data[pos++];// NU
		mProgramList.clear();
		if(nu > 0)
		{
			for(int i = 0; i < nu; i++)
			{
				WarmProgramItemGroup ding = new WarmProgramItemGroup();
				// Records start at index 2 and are taken as pos through pos + 7, the 8 bytes
				// setDingShi reads.
				ding.setDingShi(MyTools.getPartData(data, pos, pos + 7));
				pos += 8;
				mProgramList.add(ding);
			}
		}
		mAvaliable = true;
	}

	/**
	 * 获取下一个正在执行的任务时间
	 * 
	 * @return
	 */
	public String getNextTaskString()
	{
		Calendar cd = Calendar.getInstance();
		int id = -1;
		long minTime = WarmProgramItemGroup.ONE_WEEK;
		WarmProgramItemGroup tmp;

		for(int i = 0; i < mProgramList.size(); i++)
		{
			tmp = mProgramList.get(i);
			if(!tmp.ismEnable())
				continue;

			long tmpTime = tmp.getMinTime(cd);

			// Strict comparison: the earliest index wins a tie, and a group whose result is
			// ONE_WEEK is never chosen.
			if(tmpTime < minTime)
			{
				minTime = tmpTime;
				id = i;
			}

		}

		if(id >= 0)
			return mProgramList.get(id).toString(cd);

		return "无编程任务使能";
	}

	/**
	 * 当前是否属于任务时间
	 * 
	 * @return
	 */
	public boolean haveTaskDoing()
	{
		Calendar cd = Calendar.getInstance();
		boolean res = false;
		WarmProgramItemGroup tmp;

		for(int i = 0; i < mProgramList.size(); i++)
		{
			tmp = mProgramList.get(i);

			// Each group applies its own enable flags and weekday mask; mEnabled is not consulted
			// here.
			if(tmp.isDoingAtTime(cd))
			{
				res = true;
				break;
			}

		}

		return res;
	}

	/**
	 * 检测一个定时组是否可以添加
	 * 
	 * @param dc
	 * @return
	 */
	public boolean canAdd(WarmProgramItemGroup dc)
	{
		boolean res = true;

		for(WarmProgramItemGroup tmp : mProgramList)
		{
			// Inside haveSameTask it is the existing group whose enable flag is checked, so
			// disabled groups never block an addition.
			if(dc.haveSameTask(tmp))
			{
				res = false;
				break;
			}
		}

		return res;
	}

	public boolean canModify(int pos, WarmProgramItemGroup dc)
	{
		boolean res = true;
		WarmProgramItemGroup tmp;
		for(int i = 0; i < mProgramList.size(); i++)
		{
			tmp = mProgramList.get(i);
			// Skips the group being edited so it does not clash with its own old settings.
			if(i == pos)
				continue;

			if(dc.haveSameTask(tmp))
			{
				res = false;
				break;
			}
		}

		return res;
	}
}
