/*
 * Lets the user edit one timed on/off entry of the heater program held in
 * ActivityWarmProgramTask.mProgramTask, or build a new one. The list index arrives as an int extra
 * keyed by this class name, and -1 means a new entry. initData copies the stored entry into
 * mProgramItemGroup and mirrors its days on the seven toggles. Tapping a time opens a wheel popup,
 * and its confirm callback writes into the on or off fields chosen by mTimeType. Day toggles only
 * update the summary text until saveTask copies them into the group, validates it, writes it into
 * the shared list and sets ActivityWarmProgramTask.changed when it differs from the stored entry.
 */
package com.aldaza.tech.midi.smart.warm.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.aldaza.tech.midi.smart.warm.entity.WarmProgramItemGroup;
import com.aldaza.tech.midi.smart.widget.IDialogSimpleInterface;
import com.aldaza.tech.midi.smart.widget.PopupTimeWheelView;
import com.aldaza.tech.midi.smart.widget.TitleView;

public class ActivityWarmProgramTaskEdit extends Activity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener {
	
    private TitleView mTitle;
    private TextView mOnTime,mOffTime,mSelectedWeek;
    /**
     * Index i is paired with weeks[i] from the string array and with day bit i of the program
     * entry; every loop here assumes exactly seven.
     */
    private ToggleButton[] mWeeks = new ToggleButton[7];
    private ImageView mOnDeleteBtn, mOffDeleteBtn;
    private String [] weeks;
    private Button mSaveBtn;
    
    /**
     * Position in the shared program list of the entry being edited, or -1 for a new entry;
     * initData, saveTask and checkUnSave all branch on it.
     */
    private int mId;
    
    private int mTimeType;		//0- close  1-open
    private PopupTimeWheelView mTimeView;
    private PopupWindow mSelectTimeWindow;
    
    /**
     * Working copy that holds the edited times and, only once saveTask has run, the day bits; it
     * is the object placed into the shared list.
     */
    private WarmProgramItemGroup mProgramItemGroup;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_warm_program_edit);
	    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	    // Must be loaded before initData, because setChecked there fires onCheckedChanged, whose
	    // summary text indexes this array.
	    weeks = getResources().getStringArray(R.array.weeks);
	    initView();
	    initData();
	}
	
	private void initView(){
	    mTitle = (TitleView)findViewById(R.id.warm_program_edit_title);
	    mTitle.setLeftButton(R.drawable.title_btn_back);
	    mTitle.setLeftButtonOnClickListener(new ViewClickVibrate(){
	    	public void onClick(View view){
	    	    super.onClick(view);
	    		// Shows the unsaved notice when the edits differ, then closes without writing
	    		// anything back.
	    		checkUnSave(true);
	    		close();
	    	}
	    });
	    mTitle.removeRightButton();
	    mTitle.showTitleName(getResources().getString(R.string.title_program_item_set));
	    mTitle.setbackgroundColor(-8993297);
	    mSelectedWeek = (TextView)findViewById(R.id.warm_program_edit_selected_week);
	    mOnTime = (TextView) findViewById(R.id.warm_program_edit_on_time);
	    mOnTime.setOnClickListener(this);
	    mOffTime = (TextView) findViewById(R.id.warm_program_edit_off_time);
	    mOffTime.setOnClickListener(this);
	    mOnDeleteBtn = (ImageView) findViewById(R.id.warm_program_edit_on_delete);
	    mOnDeleteBtn.setOnClickListener(this);
	    mOffDeleteBtn = (ImageView) findViewById(R.id.warm_program_edit_off_delete);
	    mOffDeleteBtn.setOnClickListener(this);
	    mWeeks[0] = (ToggleButton) findViewById(R.id.warm_program_edit_week_1);
	    mWeeks[1] = (ToggleButton) findViewById(R.id.warm_program_edit_week_2);
	    mWeeks[2] = (ToggleButton) findViewById(R.id.warm_program_edit_week_3);
	    mWeeks[3] = (ToggleButton) findViewById(R.id.warm_program_edit_week_4);
	    mWeeks[4] = (ToggleButton) findViewById(R.id.warm_program_edit_week_5);
	    mWeeks[5] = (ToggleButton) findViewById(R.id.warm_program_edit_week_6);
	    mWeeks[6] = (ToggleButton) findViewById(R.id.warm_program_edit_week_7);
	    for(int i=0;i<7;i++){
	    	mWeeks[i].setOnCheckedChangeListener(this);
	    }
	    mSaveBtn = (Button) findViewById(R.id.warm_program_edit_save_btn);
	    mSaveBtn.setOnClickListener(this);
	    mSaveBtn.setBackgroundColor(-8993297);
	}
	
	private void initData(){
	    // getExtras() is dereferenced directly, so the starting intent must carry an extras
	    // bundle; a missing key yields 0, which is read as the first list entry.
	    mId = this.getIntent().getExtras().getInt(ActivityWarmProgramTaskEdit.class.getName());
	    MyRecord.RecordDebug("Current control item id:" + mId,this);
	    if(mId == -1){
	        mProgramItemGroup = new WarmProgramItemGroup();
	    }else{
	        // For an existing entry the toggles are set from its day bits, and each setChecked
	        // that changes a state rewrites the summary. A new entry keeps the toggle states from
	        // the layout.
	        mProgramItemGroup = new WarmProgramItemGroup(ActivityWarmProgramTask.mProgramTask.getmProgramList().get(mId));
	        for(int i=0;i<7;i++){
	        	if(mProgramItemGroup.isSelected(i)){
	        		mWeeks[i].setChecked(true);
	        	}else{
	        		mWeeks[i].setChecked(false); 
	        	}
	        }
	    }
	    mOnTime.setText(mProgramItemGroup.getOpenShowTime());
	    mOffTime.setText(mProgramItemGroup.getCloseShowTime());
	    // Set explicitly because onCheckedChanged only runs when a toggle changes state, so
	    // without this line the summary could stay empty.
	    mSelectedWeek.setText(selectedWeek());
	}

	@Override
	public void onClick(View v) {
        VibrateUtil.vSimple(this, 60);
        switch(v.getId()){
            case R.id.warm_program_edit_on_time : 
		        // mTimeType must be set before showTimeWindow, since both the prefill there and
		        // setTime on confirm read it.
		        mTimeType = 1;
		        showTimeWindow();
		        break;
		    case R.id.warm_program_edit_on_delete : 
		        clearOnTime();
		        break;
		    case R.id.warm_program_edit_off_time : 
		        mTimeType = 0;
		        showTimeWindow();
		        break;
		    case R.id.warm_program_edit_off_delete : 
		        clearOffTime();
		        break;
		    case R.id.warm_program_edit_save_btn : 
		        saveTask();
		        break;
		    default :break;
		     }
	}
	
	private void showTimeWindow(){
		int hour;
		int minute;
	    if(mTimeType == 1){		//open on
	    	hour = mProgramItemGroup.getmOpenHour();
	    	minute = mProgramItemGroup.getmOpenMinute();
	    }else{					//close off
	    	hour = mProgramItemGroup.getmCloseHour();
	    	minute = mProgramItemGroup.getmCloseMinute();
	    }
	    // The wheel starts at the stored hour and minute of the chosen side. On confirm the window
	    // is dismissed first, then the wheel values are applied through setTime.
	    mTimeView = new PopupTimeWheelView(this,hour,minute,new IDialogSimpleInterface(){
			@Override
			public void onSure() {
				mSelectTimeWindow.dismiss();
				setTime(mTimeView.getHour(),mTimeView.getMinute());
			}

			@Override
			public void onCancel() {
				mSelectTimeWindow.dismiss();
			}
	    });
	    // The window is full-screen and focusable, so input goes to the wheel until it is
	    // dismissed; it is shown at the bottom centre over the main layout's window.
	    mSelectTimeWindow = new PopupWindow(mTimeView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT,  true);
	    mSelectTimeWindow.setFocusable(true);
	    mSelectTimeWindow.setOutsideTouchable(true);
	    mSelectTimeWindow.setTouchable(true);
	    mSelectTimeWindow.setAnimationStyle(R.style.popupAnimation);
	    mSelectTimeWindow.showAtLocation((View) findViewById(R.id.warm_program_edit_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	/**
	 * Writes into the side named by mTimeType and enables it, so picking a time re-enables a side
	 * cleared by its delete button. The casts to byte keep hour and minute values unchanged.
	 */
	private void setTime(int hour,int minute){
	    switch(mTimeType){
	       case 0:	//close off
		       mProgramItemGroup.setmCloseHour((byte)hour);
		       mProgramItemGroup.setmCloseMinute((byte)minute);
		       mProgramItemGroup.setmCloseEnable(true);
		       mOffTime.setText(mProgramItemGroup.getCloseShowTime());
	    	   break;
	    	   
	       case 1:	//open on
	           mProgramItemGroup.setmOpenHour((byte)hour);
		       mProgramItemGroup.setmOpenMinute((byte)minute);
		       mProgramItemGroup.setmOpenEnable(true);
		       mOnTime.setText(mProgramItemGroup.getOpenShowTime());
		       break;
		   default: break;
		  }
	}
	/**
	 * Only disables the on time. Its hour and minute stay stored, and the label shows whatever
	 * getOpenShowTime returns for a disabled side.
	 */
	private void clearOnTime(){
		mProgramItemGroup.setmOpenEnable(false);
		mOnTime.setText(mProgramItemGroup.getOpenShowTime());
	}
	
	private void clearOffTime(){
		mProgramItemGroup.setmCloseEnable(false);
		mOffTime.setText(mProgramItemGroup.getCloseShowTime());
	}
	
	/**
	 * Checks run in this order: time legality, copying the toggles into day bits, at least one
	 * day, then a conflict check against the other entries (canAdd for a new entry, canModify for
	 * an existing one). Any failure shows a notice and leaves the screen open.
	 */
	private void saveTask(){
	    if(!mProgramItemGroup.isTimeLegal()){
	    	ShowNotice.showShortNotice(this, MyTools.getString(this, R.string.time_is_illegal_same));
	    }else{
	        // Day bits are synced only here, so the emptiness check and the conflict checks see
	        // the toggles' current state.
	        for(int i = 0;i < 7;i++){
	    		if(mWeeks[i].isChecked()){
	    			mProgramItemGroup.setWeek(i);
	    		}else{
	    			mProgramItemGroup.unsetWeek(i);
	    		}
	    	}
	    	if(mProgramItemGroup.isNoWeek()){		//no week day selected
	    		ShowNotice.showShortNotice(this, MyTools.getString(this, R.string.week_empty));
	    		return;
	    	}
	    	if(mId == -1){
	    		if(!ActivityWarmProgramTask.mProgramTask.canAdd(mProgramItemGroup)){
	    	        ShowNotice.showShortNotice(this, MyTools.getString(this, R.string.time_is_be_used));
	    	        return;
	    	    }
	    		// New entries start enabled; existing ones keep their own enable flag.
	    		mProgramItemGroup.setmEnable(true);
	    	}else{
	    	    if(!ActivityWarmProgramTask.mProgramTask.canModify(mId, mProgramItemGroup)){
	    	        ShowNotice.showShortNotice(this, MyTools.getString(this, R.string.time_is_be_used));
	    	        return;
	    	    }
	    	}
	    	// compare with the stored item before it is replaced
	    	boolean unsave = checkUnSave(false);
	    	if(mId == -1){
	    	    // A new entry is appended at the end of the list; an existing one replaces its own
	    	    // slot.
	    	    ActivityWarmProgramTask.mProgramTask.getmProgramList().add(mProgramItemGroup);
	        }else{
	            ActivityWarmProgramTask.mProgramTask.getmProgramList().set(mId, mProgramItemGroup);
	        }
	    	// For a new entry checkUnSave always returns true, so adding an entry always marks the
	    	// program changed.
	    	if(unsave){
	    		ActivityWarmProgramTask.changed = true;
	    	}
	        close();
	    }
	}
	
	/**
	 * Builds the summary from the prefix string, then each checked day name followed by two
	 * spaces, or the no-day string when none is checked. Example: with toggles 0 and 2 checked it
	 * gives the prefix, weeks[0], two spaces, weeks[2], two spaces.
	 */
	private String selectedWeek(){
	    StringBuffer sb = new StringBuffer();
	    boolean bNoWeek = true;
	    sb.append(MyTools.getString(this, R.string.repate_maohao));
	    for(int i = 0;i < 7;i++){
	    	if(mWeeks[i].isChecked()){
	    		sb.append(weeks[i]);
	    		sb.append("  ");
	    		bNoWeek = false;
	    	}
	    }
	    if(bNoWeek){
	    	sb.append(MyTools.getString(this, R.string.no_week));
	    }
	    return sb.toString();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		mSelectedWeek.setText(selectedWeek());
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
	    switch(keyCode){
			case KeyEvent.KEYCODE_BACK: {
			    VibrateUtil.vSimple(this, 60);
			    checkUnSave(true);
			    close();
				break;
			}
		}
		// Only back is consumed. Back shows the unsaved notice if needed and closes
		// without saving.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Compares the working copy and the toggles with a fresh copy of the stored entry. Any
	 * difference in enable flags, day bits, toggle states or times makes the result true. A new
	 * entry always counts as unsaved, and show only controls whether the long notice appears.
	 */
	private boolean checkUnSave(boolean show){
		boolean unsave = false;
		if(mId == -1){
			unsave = true;
		}else{
    		WarmProgramItemGroup pig = new WarmProgramItemGroup(ActivityWarmProgramTask.mProgramTask.getmProgramList().get(mId));
    		if(pig.ismEnable() != mProgramItemGroup.ismEnable()){
    	    	unsave = true;
    	    }
    		if(pig.getmWeek() != mProgramItemGroup.getmWeek()){
    	    	unsave = true;
    	    }
    		// Toggles are compared on their own because the working copy's day bits lag behind
    		// them until saveTask syncs them.
    		for(int i = 0;i < 7;i++){
    			if(mWeeks[i].isChecked() != pig.isSelected(i)){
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
    private void close(){
        finish();
    }
}
