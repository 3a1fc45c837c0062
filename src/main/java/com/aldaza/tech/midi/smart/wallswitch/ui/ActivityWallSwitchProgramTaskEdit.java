/*
 * Edits one entry of a wall-switch schedule: an on time, an off time and a set of weekdays.
 * initData either starts a blank WallSwitchProgramItemGroup (id -1) or builds a new group from
 * entry mId of the static list held by ActivityWallSwitchProgramTask, and all edits go to that
 * group until saveTask writes it back. The time cells open a wheel popup whose result reaches
 * setTime through mTimeType. The week toggles refresh the summary line. saveTask checks the times,
 * the weekdays and the list's canAdd/canModify before adding or replacing the list entry and
 * raising the list's changed flag. Leaving by back key or title button saves nothing and only
 * shows a notice when checkUnSave finds a difference.
 */
package com.aldaza.tech.midi.smart.wallswitch.ui;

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
import com.aldaza.tech.midi.smart.utils.MyRecord;
import com.aldaza.tech.midi.smart.utils.MyTools;
import com.aldaza.tech.midi.smart.utils.ShowNotice;
import com.aldaza.tech.midi.smart.utils.VibrateUtil;
import com.aldaza.tech.midi.smart.utils.ViewClickVibrate;
import com.aldaza.tech.midi.smart.wallswitch.entity.WallSwitchProgramItemGroup;
import com.aldaza.tech.midi.smart.widget.IDialogSimpleInterface;
import com.aldaza.tech.midi.smart.widget.PopupTimeWheelView;
import com.aldaza.tech.midi.smart.widget.TitleView;

public class ActivityWallSwitchProgramTaskEdit extends Activity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{
	private TitleView mTitle;

	private TextView mSelectedWeek;
	/**
	 * Index i is one weekday everywhere: it matches isSelected/setWeek/unsetWeek on the group and
	 * the label weeks[i].
	 */
	private ToggleButton[] mWeeks = new ToggleButton[7];
	private TextView mOnTime;
	private TextView mOffTime;
	private ImageView mOnDeleteBtn;
	private ImageView mOffDeleteBtn;
	private Button mSaveBtn;
	/**
	 * -1 means a new entry; any other value is an index into mProgramTask's program list, used by
	 * both initData and checkUnSave.
	 */
	private int mId;
	private WallSwitchProgramItemGroup mProgramItemGroup;
	private String[] weeks;
	private PopupWindow mSelectTimeWindow;
	/**
	 * 1 selects the on time and 0 the off time; onClick sets it before showTimeWindow, and setTime
	 * reads it again when the popup confirms.
	 */
	private int mTimeType;
	private PopupTimeWheelView mTimeView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallswitch_program_edit);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// selectedWeek reads weeks[0..6], so this array needs at least seven labels in mWeeks
		// order.
		weeks = getResources().getStringArray(R.array.weeks);
		// initView must come first because initData checks toggles and writes text into the views
		// it finds.
		initView();
		initData();
	}
	
	private void initView() {
		mTitle = (TitleView) findViewById(R.id.wallswitch_program_edit_title);
		mTitle.setLeftButton(R.drawable.title_btn_back);
		mTitle.setLeftButtonOnClickListener(new ViewClickVibrate(){
			@Override
			public void onClick(View v) {
				super.onClick(v);
				checkUnSave(true);
				close();				
			}
			
		});
		mTitle.removeRightButton();
		mTitle.showTitleName(getResources().getString(R.string.title_program_item_set));
		
		mSelectedWeek = (TextView) findViewById(R.id.wallswitch_program_edit_selected_week);
		mOnTime = (TextView) findViewById(R.id.wallswitch_program_edit_on_time);
		mOnTime.setOnClickListener(this);
		mOffTime = (TextView) findViewById(R.id.wallswitch_program_edit_off_time);		
		mOffTime.setOnClickListener(this);
		mOnDeleteBtn = (ImageView) findViewById(R.id.wallswitch_program_edit_on_delete);
		mOnDeleteBtn.setOnClickListener(this);
		mOffDeleteBtn = (ImageView) findViewById(R.id.wallswitch_program_edit_off_delete);
		mOffDeleteBtn.setOnClickListener(this);
		mWeeks[0] = (ToggleButton)findViewById(R.id.wallswitch_program_edit_week_1);
		mWeeks[1] = (ToggleButton)findViewById(R.id.wallswitch_program_edit_week_2);
		mWeeks[2] = (ToggleButton)findViewById(R.id.wallswitch_program_edit_week_3);
		mWeeks[3] = (ToggleButton)findViewById(R.id.wallswitch_program_edit_week_4);
		mWeeks[4] = (ToggleButton)findViewById(R.id.wallswitch_program_edit_week_5);
		mWeeks[5] = (ToggleButton)findViewById(R.id.wallswitch_program_edit_week_6);
		mWeeks[6] = (ToggleButton)findViewById(R.id.wallswitch_program_edit_week_7);
		for(int i = 0; i < 7; i++){
			mWeeks[i].setOnCheckedChangeListener(this);
		}
		
		mSaveBtn = (Button) findViewById(R.id.wallswitch_program_edit_save_btn);
		mSaveBtn.setOnClickListener(this);
	}
	
	private void initData() {
		// A missing key reads as 0, which selects list entry 0; only an explicit -1 starts a new
		// entry.
		mId = getIntent().getExtras().getInt(ActivityWallSwitchProgramTaskEdit.class.getName());
		MyRecord.RecordDebug("Current control item id:"+mId, this);
		if(mId == -1){
			mProgramItemGroup = new WallSwitchProgramItemGroup();
		}else{
			mProgramItemGroup = new WallSwitchProgramItemGroup(ActivityWallSwitchProgramTask.mProgramTask.getmProgramList().get(mId));
			// Each setChecked fires onCheckedChanged, which rewrites the week summary; a new entry
			// keeps the toggles' layout defaults.
			for(int i = 0; i < 7; i++){
				if(mProgramItemGroup.isSelected(i)){
					mWeeks[i].setChecked(true);
				}else {
					mWeeks[i].setChecked(false);
				}
			}
		}
		
		mOnTime.setText(mProgramItemGroup.getOpenShowTime());
		mOffTime.setText(mProgramItemGroup.getCloseShowTime());		
		mSelectedWeek.setText(selectedWeek());		
	}

	@Override
	public void onClick(View v) {
		// Every click vibrates for 60 ms, including ids that fall to the default branch.
		VibrateUtil.vSimple(this, 60);
		switch (v.getId()) {
		case R.id.wallswitch_program_edit_on_time:
			mTimeType = 1;
			showTimeWindow();
			break;
		case R.id.wallswitch_program_edit_on_delete:
			clearOnTime();		
			break;
		case R.id.wallswitch_program_edit_off_time:	
			mTimeType = 0;
			showTimeWindow();
			break;
		case R.id.wallswitch_program_edit_off_delete:
			clearOffTime();
			break;
		case R.id.wallswitch_program_edit_save_btn:
			saveTask();
			break;
		default:
			break;
		}
	}
	
	private void showTimeWindow(){
		int hour, minute;
		// The wheel opens at the stored time even when that side is disabled, so a cleared time
		// reopens at its old value.
		if(mTimeType == 1){
			hour = mProgramItemGroup.getmOpenHour();
			minute = mProgramItemGroup.getmOpenMinute();
		}else {
			hour = mProgramItemGroup.getmCloseHour();
			minute = mProgramItemGroup.getmCloseMinute();
		}
		mTimeView = new PopupTimeWheelView(this, hour, minute, new IDialogSimpleInterface(){

			@Override
			public void onSure() {
				// The hour and minute are read from mTimeView after dismiss; the field holds the
				// wheel built by this same call.
				mSelectTimeWindow.dismiss();
				setTime(mTimeView.getHour(), mTimeView.getMinute());
			}

			@Override
			public void onCancel() {
				mSelectTimeWindow.dismiss();				
			}
			
		});
		// A new full-screen, focusable popup is built on every open and anchored to the screen's
		// main layout at the bottom.
		mSelectTimeWindow = new PopupWindow(mTimeView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		mSelectTimeWindow.setFocusable(true);
		mSelectTimeWindow.setOutsideTouchable(true);
		mSelectTimeWindow.setTouchable(true);
		mSelectTimeWindow.setAnimationStyle(R.style.popupAnimation);
		mSelectTimeWindow.showAtLocation((View) findViewById(R.id.wallswitch_program_edit_main),Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);		
	}
	
	/**
	 * Choosing a time also re-enables that side; values are narrowed to byte, e.g. 23 and 59 stay
	 * 23 and 59.
	 */
	private void setTime(int hour, int minute) {
		switch(mTimeType){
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
	 * Clearing only disables the on time; the hour and minute stay stored and still take part in
	 * checkUnSave.
	 */
	private void clearOnTime() {
		mProgramItemGroup.setmOpenEnable(false);
		mOnTime.setText(mProgramItemGroup.getOpenShowTime());
	}
	
	private void clearOffTime() {
		mProgramItemGroup.setmCloseEnable(false);
		mOffTime.setText(mProgramItemGroup.getCloseShowTime());
		
	}
	
	/**
	 * The checks run in a fixed order: time legality, week bits copied from the toggles, empty
	 * week, then overlap through canAdd/canModify. Any failure shows a short notice and returns,
	 * leaving the screen open for correction.
	 */
	private void saveTask() {		
		if(!mProgramItemGroup.isTimeLegal()){
			ShowNotice.showShortNotice(this, MyTools.getString(this, R.string.time_is_illegal_same));
			return;
		}
		// The group's week bits are written only here; before saving, the toggles alone hold the
		// chosen days.
		for(int i = 0; i < 7; i++){
			if(mWeeks[i].isChecked()){
				mProgramItemGroup.setWeek(i);
			}else {
				mProgramItemGroup.unsetWeek(i);
			}
		}
		if(mProgramItemGroup.isNoWeek()){
			ShowNotice.showShortNotice(this, MyTools.getString(this, R.string.week_empty));
			return;
		}
		if(mId == -1){
			if(!ActivityWallSwitchProgramTask.mProgramTask.canAdd(mProgramItemGroup)){
				ShowNotice.showShortNotice(this, MyTools.getString(this, R.string.time_is_be_used));
				return;
			}
			// New entries start enabled; an edited entry keeps its enable flag as loaded.
			mProgramItemGroup.setmEnable(true);
		}else {
			if(!ActivityWallSwitchProgramTask.mProgramTask.canModify(mId, mProgramItemGroup)){
				ShowNotice.showShortNotice(this, MyTools.getString(this, R.string.time_is_be_used));
				return;
			}			
		}
		
		// This must run before set() replaces entry mId, because checkUnSave compares against that
		// entry; afterwards it would compare the group with itself.
		boolean unsave = checkUnSave(false);
		if(mId == -1){
			ActivityWallSwitchProgramTask.mProgramTask.getmProgramList().add(mProgramItemGroup);
		}else{
			ActivityWallSwitchProgramTask.mProgramTask.getmProgramList().set(mId, mProgramItemGroup);
		}
		// A new entry always counts as unsaved, so adding always raises the changed flag.
		if(unsave){
			ActivityWallSwitchProgramTask.changed = true;
		}
		close();
	}

	/**
	 * Builds the prefix plus each checked day's label and two spaces; e.g. toggles 0 and 2 give
	 * prefix, weeks[0], two spaces, weeks[2], two spaces. With none checked, the no_week text
	 * follows the prefix.
	 */
	private String selectedWeek(){
		StringBuffer sb = new StringBuffer();
		boolean noSelected = true;
		sb.append(MyTools.getString(this, R.string.repate_maohao));
		for(int i = 0; i < 7; i++){
			if(mWeeks[i].isChecked()){
				sb.append(weeks[i]);
				sb.append("  ");
				noSelected = false;
			}
		}
		if(noSelected){
			sb.append(MyTools.getString(this, R.string.no_week));
		}
		
		return sb.toString(); 
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		mSelectedWeek.setText(selectedWeek());
		
	}
	
	/**
	 * Only back is consumed here; other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{

		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:			
				VibrateUtil.vSimple(this, 60);
				this.checkUnSave(true);
				this.close();
				break;			
			default:
				break;
		}
		// Back is reported as handled after closing; any other key returns the default result.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Returns true for any new entry. For an existing one it rebuilds a group from list entry mId
	 * and compares every field with the edited group. show=true adds a long notice.
	 */
	private boolean checkUnSave(boolean show){
		boolean unsave = false;
		if(mId == -1){
			unsave = true;
		}else{
			WallSwitchProgramItemGroup pig = new WallSwitchProgramItemGroup(ActivityWallSwitchProgramTask.mProgramTask.getmProgramList().get(mId));
			if(pig.ismEnable() != mProgramItemGroup.ismEnable()){
				unsave = true;
			}
			if(pig.getmWeek() != mProgramItemGroup.getmWeek()){
				unsave = true;
			}
			// The toggles are compared on their own because the edited group's week bits change
			// only in saveTask.
			for(int i = 0; i < 7; i++){
				if(pig.isSelected(i) != mWeeks[i].isChecked()){
					unsave = true;
				}
			}
			if(pig.getmOpenHour() != mProgramItemGroup.getmOpenHour()){
				unsave = true;
			}
			if(pig.getmOpenMinute() != mProgramItemGroup.getmOpenMinute()){
				unsave = true;
			}
			if(pig.getmCloseHour() != mProgramItemGroup.getmCloseHour()){
				unsave = true;
			}
			if(pig.getmCloseMinute() != mProgramItemGroup.getmCloseMinute()){
				unsave = true;
			}
			if(pig.ismOpenEnable() != mProgramItemGroup.ismOpenEnable()){
				unsave = true;
			}
			if(pig.ismCloseEnable() != mProgramItemGroup.ismCloseEnable()){
				unsave = true;
			}
		}
		if(unsave && show){
			ShowNotice.showLongNotice(this, this.getResources().getString(R.string.tip_unsave));
		}
		return unsave;
	}
	
	private void close() {
		this.finish();
	}




}
