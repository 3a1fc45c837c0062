/*
 * Edits one timer item of the shared ActivityProgramTask.mProgramTask list: on time, off time and
 * weekdays. The item is new when the passed index is -1, otherwise a ProgramItemGroup built from
 * that list entry. Time cells open a wheel popup, and mTimeType records which time the chosen
 * value goes to. Weekday toggles live only in the views until saveTask copies them in and checks
 * the time, at least one weekday and conflicts with other items. Only then is the list entry added
 * or replaced and ActivityProgramTask.changed raised.
 */
package com.aldaza.tech.midi.smart.plug.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.aldaza.tech.midi.smart.R;
import com.aldaza.tech.midi.smart.plug.entity.ProgramItemGroup;
import com.aldaza.tech.midi.smart.utils.MyRecord;
import com.aldaza.tech.midi.smart.utils.MyTools;
import com.aldaza.tech.midi.smart.utils.ShowNotice;
import com.aldaza.tech.midi.smart.utils.VibrateUtil;
import com.aldaza.tech.midi.smart.utils.ViewClickVibrate;
import com.aldaza.tech.midi.smart.widget.IDialogSimpleInterface;
import com.aldaza.tech.midi.smart.widget.PopupTimeWheelView;
import com.aldaza.tech.midi.smart.widget.TitleView;

/**
 * 智能插座定时任务编辑界面
 * 
 * @Title : ActivityProgramTaskEdit.java
 * @Description:定时任务编辑界面
 */
public class ActivityProgramTaskEdit extends Activity implements  android.view.View.OnClickListener,CompoundButton.OnCheckedChangeListener{
	/** 定时任务结构 */
	private ProgramItemGroup mProgramItemGroup;
	/** 定时任务在List中的ID */
	private int mId;
	/** 上电时间编辑控件 */
	private TextView mOnTime;
	/** 上电时间清空按钮 */
	private ImageView mOnDeleteBtn;
	/** 下电时间编辑控件 */
	private TextView mOffTime;
	/** 下电时间清空按钮 */
	private ImageView mOffDeleteBtn;
	/**
	 * Index 0..6 lines up with the weeks labels and with ProgramItemGroup's
	 * isSelected/setWeek/unsetWeek indexes.
	 */
	private ToggleButton[] mWeeks = new ToggleButton[7];
	private String[] weeks;
	private TextView mSelectedWeek;

	/** 标题控件 */
	private TitleView mTitle;
	/** 保存按钮 */
	private Button mSaveBtn;
	/** 时间选择窗口 */
	private PopupWindow mSelectTimeWindow;
	/** 时间选择视图 */
	private PopupTimeWheelView mTimeView;
	/** 1：编辑上电时间，0：编辑下电时间 */
	private int mTimeType;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plug_program_edit);
		// Keeps the soft keyboard hidden, since all input comes from the time wheel and toggles.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Must load before initData, because setChecked there fires onCheckedChanged, which reads
		// weeks through selectedWeek.
		weeks = getResources().getStringArray(R.array.weeks);

		initView();
		initData();
	}

	/**
	 * 页面UI显示初始化
	 */
	private void initView() {
		mTitle = (TitleView) findViewById(R.id.plug_program_edit_title);
		mTitle.setLeftButton(R.drawable.title_btn_back);
		mTitle.setLeftButtonOnClickListener(new ViewClickVibrate() {
			@Override
			public void onClick(View v) {
				super.onClick(v);
				checkUnSave(true);
				close();
			}
		});
		mTitle.removeRightButton();
		mTitle.showTitleName(getResources().getString(R.string.title_program_item_set));

		mSelectedWeek = (TextView) findViewById(R.id.plug_program_edit_selected_week);

		mOnTime = (TextView) findViewById(R.id.plug_program_edit_on_time);
		mOnTime.setOnClickListener(this);
		mOffTime = (TextView) findViewById(R.id.plug_program_edit_off_time);
		mOffTime.setOnClickListener(this);

		mOnDeleteBtn = (ImageView) findViewById(R.id.plug_program_edit_on_delete);
		mOnDeleteBtn.setOnClickListener(this);
		mOffDeleteBtn = (ImageView) findViewById(R.id.plug_program_edit_off_delete);
		mOffDeleteBtn.setOnClickListener(this);

		mWeeks[0] = (ToggleButton) findViewById(R.id.plug_program_edit_week_1);
		mWeeks[1] = (ToggleButton) findViewById(R.id.plug_program_edit_week_2);
		mWeeks[2] = (ToggleButton) findViewById(R.id.plug_program_edit_week_3);
		mWeeks[3] = (ToggleButton) findViewById(R.id.plug_program_edit_week_4);
		mWeeks[4] = (ToggleButton) findViewById(R.id.plug_program_edit_week_5);
		mWeeks[5] = (ToggleButton) findViewById(R.id.plug_program_edit_week_6);
		mWeeks[6] = (ToggleButton) findViewById(R.id.plug_program_edit_week_7);
		for(int i=0;i<7;i++)
		{
			mWeeks[i].setOnCheckedChangeListener(this);
		}

		mSaveBtn = (Button) findViewById(R.id.plug_program_edit_save_btn);
		mSaveBtn.setOnClickListener(this);
	}

	/**
	 * 获取需要编辑的定时任务，并获取智能设备对象<br>
	 * 如果修改数据，那么标记文件需要存储标记为，需要提示用户存储<br>
	 */
	private void initData() {
		// Written by ActivityProgramTask.switchToProgramEdit: -1 for a new item, otherwise a list
		// position.
		mId = getIntent().getExtras().getInt(ActivityProgramTaskEdit.class.getName());
		/** 获取当前编辑定时任务id */
		MyRecord.RecordDebug("Current control item id:" + mId, this);

		/** 配置TextView和星期选择控件 */
		if (mId == -1) {
			// A new item keeps the toggles in their layout state.
			mProgramItemGroup = new ProgramItemGroup();
		} else {
			// Edits go to a new ProgramItemGroup built from the entry; the list slot is only
			// replaced in saveTask.
			mProgramItemGroup = new ProgramItemGroup(ActivityProgramTask.mProgramTask.getmProgramList().get(mId));
			for(int i=0;i<7;i++)
			{
				// Each setChecked that changes state calls onCheckedChanged, which refreshes the
				// weekday summary.
				if(mProgramItemGroup.isSelected(i))
					mWeeks[i].setChecked(true);
				else
					mWeeks[i].setChecked(false);
			}
		}
		mOnTime.setText(mProgramItemGroup.getOpenShowTime());
		mOffTime.setText(mProgramItemGroup.getCloseShowTime());
		mSelectedWeek.setText(selectedWeek());
	}

	@Override
	public void onClick(View v) {
		VibrateUtil.vSimple(this, 60);
		switch (v.getId()) {
		case R.id.plug_program_edit_on_time:
			mTimeType = 1;
			showTimeWindow();
			break;
		case R.id.plug_program_edit_on_delete:
			clearOnTime();
			break;
		case R.id.plug_program_edit_off_time:
			mTimeType = 0;
			showTimeWindow();
			break;
		case R.id.plug_program_edit_off_delete:
			clearOffTime();
			break;
		case R.id.plug_program_edit_save_btn: {
			saveTask();
			break;
		}
		}
	}

	/**
	 * 弹出时间选择窗口
	 */
	private void showTimeWindow() {
		// The wheel starts at the stored hour and minute. A cleared time keeps its old values, so
		// the wheel reopens there.
		int hour = 0;
		int minute = 0;

		if(mTimeType==1)
		{
			hour = mProgramItemGroup.getmOpenHour();
			minute = mProgramItemGroup.getmOpenMinute();
		}
		else
		{
			hour = mProgramItemGroup.getmCloseHour();
			minute = mProgramItemGroup.getmCloseMinute();
		}

		mTimeView = new PopupTimeWheelView(this,hour,minute,new IDialogSimpleInterface() {
			@Override
			public void onSure() {
					mSelectTimeWindow.dismiss();
					// Reads the wheel after dismissing; mTimeView still refers to the same view.
					setTime(mTimeView.getHour(),mTimeView.getMinute());
			}

			@Override
			public void onCancel() {
				mSelectTimeWindow.dismiss();
			}
		});

		// Full-screen and focusable, so the popup takes input until Sure or Cancel; it sits at the
		// bottom of the root layout.
		mSelectTimeWindow = new PopupWindow(mTimeView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		mSelectTimeWindow.setFocusable(true);
		mSelectTimeWindow.setOutsideTouchable(true);
		mSelectTimeWindow.setTouchable(true);
		mSelectTimeWindow.setAnimationStyle(R.style.popupAnimation);
		mSelectTimeWindow.showAtLocation((View) findViewById(R.id.plug_program_edit_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

	}

	private void setTime(int hour, int minute) {
		switch (mTimeType) {
		case 0: 
			// Narrowed to byte. Hours 0-23 and minutes 0-59 fit without loss.
			mProgramItemGroup.setmCloseHour((byte) hour);
			mProgramItemGroup.setmCloseMinute((byte) minute);
			// Picking a time also turns that side back on after a clear.
			mProgramItemGroup.setmCloseEnable(true);
			mOffTime.setText(mProgramItemGroup.getCloseShowTime());
			break;
		case 1: 
			mProgramItemGroup.setmOpenHour((byte) hour);
			mProgramItemGroup.setmOpenMinute((byte) minute);
			mProgramItemGroup.setmOpenEnable(true);
			mOnTime.setText(mProgramItemGroup.getOpenShowTime());
			break;
		default:
			break;
		}
	}

	private void clearOnTime() {
		// Only the enable flag is cleared; the stored hour and minute stay for the next pick.
		mProgramItemGroup.setmOpenEnable(false);
		mOnTime.setText(mProgramItemGroup.getOpenShowTime());
	}
	private void clearOffTime() {
		mProgramItemGroup.setmCloseEnable(false);
		mOffTime.setText(mProgramItemGroup.getCloseShowTime());
	}
	/**
	 * 保存生成的task
	 */
	private void saveTask() {
		// Time legality is checked first, then the weekdays copied from the toggles, then overlaps
		// with the other items.
		if (!mProgramItemGroup.isTimeLegal()) {
			ShowNotice.showShortNotice(this, MyTools.getString(this, R.string.time_is_illegal_same));
		}
		else 
		{
			// The week bits are written into the item only here, so the toggles are the source of
			// truth until save.
			for(int i=0;i<7;i++)
			{
				if(mWeeks[i].isChecked())
				{
					mProgramItemGroup.setWeek(i);
				}
				else{
					mProgramItemGroup.unsetWeek(i);
				}
			}
			if(mProgramItemGroup.isNoWeek())
			{
				ShowNotice.showShortNotice(this, MyTools.getString(this, R.string.week_empty));
			}
			else
			{
				if (mId == -1) {
					if (!ActivityProgramTask.mProgramTask.canAdd(mProgramItemGroup)) {
						ShowNotice.showShortNotice(this, MyTools.getString(this, R.string.time_is_be_used));
						return ;
					} else {
						mProgramItemGroup.setmEnable(true);
					}
				} else {
					if (!ActivityProgramTask.mProgramTask.canModify(mId, mProgramItemGroup)) {
						ShowNotice.showShortNotice(this, MyTools.getString(this, R.string.time_is_be_used));
						return ;
					}
				}
				
				// 在写回列表之前比较，否则会与自身比较
				boolean unsave = checkUnSave(false);
				// Appends a new item or replaces the slot in place, so indexes of other rows do
				// not move.
				if (mId == -1) {
					ActivityProgramTask.mProgramTask.getmProgramList().add(mProgramItemGroup);
				} else {
					ActivityProgramTask.mProgramTask.getmProgramList().set(mId, mProgramItemGroup);
				}
				// A new item always counts as unsaved, so the list screen will warn until the
				// device accepts it.
				if(unsave==true)
					ActivityProgramTask.changed = true;
				close();
			}
		}
	}

	private String selectedWeek()
	{
		// For example, toggles 0 and 2 checked give the prefix, then weeks[0], two spaces, then
		// weeks[2] and two spaces; with none checked, the no_week text follows the prefix.
		StringBuffer sb = new StringBuffer();
		boolean noSelected = true;
		
		sb.append(MyTools.getString(this, R.string.repate_maohao));
		for(int i=0;i < 7;i++)
		{
			if(mWeeks[i].isChecked())
			{
				sb.append(weeks[i]);
				sb.append("  ");
				noSelected = false;
			}
		}
		if(noSelected)
		{
			sb.append(MyTools.getString(this, R.string.no_week));
		}
		
		return sb.toString();
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		// Any toggle change rebuilds the whole summary line.
		mSelectedWeek.setText(selectedWeek());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			VibrateUtil.vSimple(this, 60);
			/** 返回控制页面 */
			/** 1.检查修改是否有效 */
			checkUnSave(true);
			/** 2.结束当前界面 */
			close();
			break;
		default:
			break;
		}

		// Back is consumed here; other keys go to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	
	/**
	 * 检查更改是否存储，未存储提示用户
	 */
	private boolean checkUnSave(boolean show){
		// For -1 the result is always true. Otherwise a fresh item built from the list entry is
		// compared field by field, and any difference marks it unsaved.
		boolean unsave = false;
		if (mId == -1)
			unsave = true;
		else
		{
			ProgramItemGroup pig = new ProgramItemGroup(ActivityProgramTask.mProgramTask.getmProgramList().get(mId));
			if(pig.ismEnable()!=mProgramItemGroup.ismEnable())
				unsave = true;
			if(pig.getmWeek()!=mProgramItemGroup.getmWeek())
				unsave = true;
			// Toggles are compared to the entry directly, because the edited item's week bits
			// change only in saveTask.
			for(int i=0;i<7;i++)
				if(pig.isSelected(i)!=mWeeks[i].isChecked())
					unsave = true;
			if(pig.getmOpenHour()!=mProgramItemGroup.getmOpenHour())
				unsave = true;
			if(pig.getmOpenMinute()!=mProgramItemGroup.getmOpenMinute())
				unsave = true;
			if(pig.getmCloseHour()!=mProgramItemGroup.getmCloseHour())
				unsave = true;
			if(pig.getmCloseMinute()!=mProgramItemGroup.getmCloseMinute())
				unsave = true;
			if(pig.ismOpenEnable()!=mProgramItemGroup.ismOpenEnable())
				unsave = true;
			if(pig.ismCloseEnable()!=mProgramItemGroup.ismCloseEnable())
				unsave = true;
		}
				
		// saveTask passes false to get the result without the notice.
		if (unsave==true&&show==true) {
			ShowNotice.showLongNotice(this,getResources().getString(R.string.tip_unsave));
		}
		
		return unsave;
	}

	
	/**
	 * 关闭当前界面
	 */
	private void close(){
	/** 关闭当前Activity */
	    this.finish();
	} 


}
