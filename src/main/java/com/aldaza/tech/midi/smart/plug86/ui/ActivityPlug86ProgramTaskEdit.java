/*
 * Lets the user edit one weekly on/off schedule entry, or create one, in the program list held by
 * ActivityPlug86ProgramTask. onCreate binds the views, then initData copies the chosen list entry,
 * or starts a blank group, into mProgramItemGroup, which all edits change. Time taps open a wheel
 * popup whose confirm callback writes into that working copy; the delete icons only disable a
 * slot. Day toggles live only in the buttons until saveTask copies them into the group, validates
 * it, and writes it back into the shared list. Back and the title back button discard edits after
 * showing an unsaved-changes notice.
 */
package com.aldaza.tech.midi.smart.plug86.ui;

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
import com.aldaza.tech.midi.smart.plug86.entity.Plug86ProgramItemGroup;
import com.aldaza.tech.midi.smart.utils.MyRecord;
import com.aldaza.tech.midi.smart.utils.MyTools;
import com.aldaza.tech.midi.smart.utils.ShowNotice;
import com.aldaza.tech.midi.smart.utils.VibrateUtil;
import com.aldaza.tech.midi.smart.utils.ViewClickVibrate;
import com.aldaza.tech.midi.smart.widget.IDialogSimpleInterface;
import com.aldaza.tech.midi.smart.widget.PopupTimeWheelView;
import com.aldaza.tech.midi.smart.widget.TitleView;

public class ActivityPlug86ProgramTaskEdit extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	
	/**
	 * Index of the edited entry in the shared program list, or -1 when a new entry is being
	 * created; every save and compare path branches on it.
	 */
	private int mId;
	/**
	 * Which slot the open popup edits: 1 for the on (open) time, 0 for the off (close) time;
	 * setTime reads it when the wheel is confirmed.
	 */
	private int mTimeType;
	private PopupWindow mSelectTimeWindow;
	
	private TitleView mTitle;
	private Button mSaveBtn;
	private ImageView mOnDeleteBtn;
	private ImageView mOffDeleteBtn;
	private TextView mSelectedWeek;
	private TextView mOnTime;
	private TextView mOffTime;
	private ToggleButton mWeeks[] = new ToggleButton[7];
	
	private PopupTimeWheelView mTimeView;
	
	private Plug86ProgramItemGroup mProgramItemGroup;
	
	/**
	 * Day names from resources, indexed like mWeeks, so the array needs at least seven entries.
	 */
	private String[] weeks;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plug_program_edit);
		
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		weeks = this.getResources().getStringArray(R.array.weeks);
		
		initView();
		initData();
	}
	
	private void initView() {
		
		mTitle = (TitleView) findViewById(R.id.plug_program_edit_title);
		mTitle.setLeftButton(R.drawable.title_btn_back);
		// Back from the title bar never saves: checkUnSave(true) only shows a notice if edits
		// differ, then the screen closes.
		mTitle.setLeftButtonOnClickListener(new ViewClickVibrate() {
			
			@Override
			public void onClick(View v) {
				super.onClick(v);
				checkUnSave(true);
				close();
			}
		});
		mTitle.removeRightButton();
		
		mTitle.showTitleName(this.getResources().getString(R.string.title_program_item_set));
		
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
		for (int i=0; i<7; ++i) {
			mWeeks[i].setOnCheckedChangeListener(this);
		}
		mSaveBtn = (Button) findViewById(R.id.plug_program_edit_save_btn);
		mSaveBtn.setOnClickListener(this);
	}
	
	private void initData() {
		
		// The entry index comes as an int extra keyed by this class's name; getExtras() must not
		// be null here.
		mId = this.getIntent().getExtras().getInt(
				ActivityPlug86ProgramTaskEdit.class.getName());
		
		MyRecord.RecordDebug("Current control item id:"+mId, this);
		
		if (mId == -1) {
			mProgramItemGroup = new Plug86ProgramItemGroup();
		} else {
			mProgramItemGroup = new
				Plug86ProgramItemGroup(ActivityPlug86ProgramTask.mProgramTask.getmProgramList().get(mId));
			// Setting each toggle fires onCheckedChanged, which rebuilds the day label, so the
			// label already matches stored days before the explicit update below.
			for (int i=0; i<7; ++i) {
				if ( mProgramItemGroup.isSelected(i) ) {
					mWeeks[i].setChecked(true);
				} else {
					mWeeks[i].setChecked(false);
				}
			}
		}
		
		mOnTime.setText(mProgramItemGroup.getOpenShowTime());
		mOffTime.setText(mProgramItemGroup.getCloseShowTime());
		// Needed for a new entry, where no toggle changes and so no listener ever sets the label.
		mSelectedWeek.setText(this.selectedWeek());
		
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
		case R.id.plug_program_edit_save_btn:
			saveTask();
			break;
		}

	}
	
	// Show select time window
	private void showTimeWindow() {
		
		int hour;
		int minute;
		// Seeds the wheel with the slot's stored hour and minute, even when that slot is disabled.
		if (mTimeType == 1) {
			hour = mProgramItemGroup.getmOpenHour();
			minute = mProgramItemGroup.getmOpenMinute();
		} else {
			hour = mProgramItemGroup.getmCloseHour();
			minute = mProgramItemGroup.getmCloseMinute();
		}
		
		// A new view and window are built on each tap; the callbacks read the mTimeView and
		// mSelectTimeWindow fields, which always hold the latest ones.
		mTimeView = new PopupTimeWheelView(this,
						hour, minute,
						new IDialogSimpleInterface() {
					
					@Override
					public void onSure() {
						mSelectTimeWindow.dismiss();
						setTime(mTimeView.getHour(), mTimeView.getMinute());
					}
					
					@Override
					public void onCancel() {
						mSelectTimeWindow.dismiss();
					}
		});
		mSelectTimeWindow = new PopupWindow(mTimeView, 
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		
		mSelectTimeWindow.setFocusable(true);
		mSelectTimeWindow.setOutsideTouchable(true);
		mSelectTimeWindow.setTouchable(true);
		mSelectTimeWindow.setAnimationStyle(R.style.popupAnimation);
		mSelectTimeWindow.showAtLocation(
				(View) findViewById(R.id.plug_program_edit_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		
	}
	
	/**
	 * Values are cast to byte, which keeps wheel hours 0 to 23 and minutes 0 to 59 exact; picking
	 * a time also re-enables that slot.
	 */
	private void setTime(int hour, int minute) {
		switch (mTimeType) {
		case 0:
			mProgramItemGroup.setmCloseHour((byte)hour);
			mProgramItemGroup.setmCloseMinute((byte)minute);
			mProgramItemGroup.setmCloseEnable(true);
			mOffTime.setText(mProgramItemGroup.getCloseShowTime());
			break;
		case 1:
			mProgramItemGroup.setmOpenHour((byte)hour);
			mProgramItemGroup.setmOpenMinute((byte)minute);
			mProgramItemGroup.setmOpenEnable(true);
			mOnTime.setText(mProgramItemGroup.getOpenShowTime());
			break;
		}
	}
	
	/**
	 * Only the enable flag is cleared, so the old hour and minute stay stored and reappear as the
	 * wheel's start position.
	 */
	private void clearOnTime() {
		mProgramItemGroup.setmOpenEnable(false);
		mOnTime.setText(mProgramItemGroup.getOpenShowTime());
	}
	
	private void clearOffTime() {
		mProgramItemGroup.setmCloseEnable(false);
		mOffTime.setText(mProgramItemGroup.getCloseShowTime());
	}
	
	private void saveTask() {
		
		// Checks run in order: time legality, non-empty days, then a clash with other list
		// entries; each failure shows a notice and keeps the screen open with nothing written to
		// the list.
		if (!mProgramItemGroup.isTimeLegal()) {
			ShowNotice.showShortNotice(this, MyTools.getString(this,
					R.string.time_is_illegal_same));
		} else {
			
			//Check selected week
			for (int i=0; i<7; ++i) {
				// Day selections go into the group only here, so the no-day check and the
				// comparison below see the toggles' current state.
				if (mWeeks[i].isChecked())
					mProgramItemGroup.setWeek(i);
				else
					mProgramItemGroup.unsetWeek(i);
			}
			
			if (mProgramItemGroup.isNoWeek()) {
				ShowNotice.showShortNotice(this, MyTools.getString(this,
						R.string.week_empty));
			} else {
				
				// Check whether the time is already used
				if (mId == -1) {
					if (!ActivityPlug86ProgramTask.mProgramTask.canAdd(mProgramItemGroup) ) {
						ShowNotice.showShortNotice(this,MyTools.getString(this,
								R.string.time_is_be_used));
						return;
					}
					// Only new entries are forced enabled; an edited entry keeps whatever enable
					// state it was copied with.
					mProgramItemGroup.setmEnable(true);
				} else {
					if (!ActivityPlug86ProgramTask.mProgramTask.canModify(mId, mProgramItemGroup)) {
						ShowNotice.showShortNotice(this,MyTools.getString(this,
								R.string.time_is_be_used));
						return;
					}
				}
				
				// Compared before the list entry is replaced, else it is compared with itself. For a
				// new entry checkUnSave always returns true, so the changed flag is set.
				boolean unsave = checkUnSave(false);
				if (mId == -1) {
					ActivityPlug86ProgramTask.mProgramTask.getmProgramList().add(mProgramItemGroup);
				} else {
					ActivityPlug86ProgramTask.mProgramTask.getmProgramList().set(mId, mProgramItemGroup);
				}
				
				if (unsave) {
					ActivityPlug86ProgramTask.changed = true;
				}
				
				close();
			}
		}
		
	}
	
	// Build the text of the selected weeks
	private String selectedWeek() {
		// Builds the prefix string followed by each checked day name plus two spaces; for example
		// with days 0 and 2 checked it is prefix, weeks[0], "  ", weeks[2], "  ", and with none
		// checked it is prefix plus the no-day text.
		StringBuffer sb = new StringBuffer();
		boolean noSelected = true;
		sb.append(MyTools.getString(this, R.string.repate_maohao));
		for (int i=0; i<7; ++i) {
			if (mWeeks[i].isChecked()) {
				sb.append(weeks[i]);
				sb.append("  ");
				noSelected = false;
			}
		}
		
		if (noSelected) {
			sb.append(MyTools.getString(this, R.string.no_week));
		}
		
		return sb.toString();
	}
	
	// Deal with toggle button week changed
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		mSelectedWeek.setText(this.selectedWeek());
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and closes after the unsaved-changes notice. Other keys get the default
		// handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			
			VibrateUtil.vSimple(this, 60);
			checkUnSave(true);
			close();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Returns true when the working copy differs from the stored entry, and shows the notice only
	 * when show is true; a new entry (mId -1) always counts as changed.
	 */
	private boolean checkUnSave(boolean show) {
		boolean unsave = false;
		
		if (mId == -1) {
			unsave = true;
		} else {
			Plug86ProgramItemGroup pig = new
					Plug86ProgramItemGroup(ActivityPlug86ProgramTask.mProgramTask.getmProgramList().get(mId));
			if (pig.ismEnable() != mProgramItemGroup.ismEnable()) unsave = true;
			if (pig.getmWeek() != mProgramItemGroup.getmWeek()) unsave = true;
			for (int i=0; i<7; ++i) {
				// Days are compared against the toggles rather than the group, because before a
				// save the group still holds the days it was copied with.
				if (pig.isSelected(i) != mWeeks[i].isChecked()) unsave = true;
			}
			if (pig.getmOpenHour() != mProgramItemGroup.getmOpenHour()) unsave = true;
			if (pig.getmOpenMinute() != mProgramItemGroup.getmOpenMinute()) unsave = true;
			if (pig.getmCloseHour() != mProgramItemGroup.getmCloseHour()) unsave = true;
			if (pig.getmCloseMinute() != mProgramItemGroup.getmCloseMinute()) unsave = true;
			if (pig.ismOpenEnable() != mProgramItemGroup.ismOpenEnable()) unsave = true;
			if (pig.ismCloseEnable() != mProgramItemGroup.ismCloseEnable()) unsave = true;
		}
		
		if (unsave && show) {
			ShowNotice.showLongNotice(this, this.getResources().getString(R.string.tip_unsave));
		}
		
		return unsave;
	}
	
	private void close() {
		this.finish();
	}
	
}
