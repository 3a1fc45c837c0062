/*
 * Lets the user review, toggle, delete and save the program tasks of one warm device, working on a
 * SmartWarm built from Activity_warm.mWarm. The list adapter reports toggle and delete requests
 * through mMessageHandler, which changes mProgramTask's list and redraws it. The add button and
 * row clicks open ActivityWarmProgramTaskEdit with a position. Saving sends the whole task through
 * SystemCenter, and only onOk copies the task back into Activity_warm.mWarm and sets its task
 * type.
 */
package com.aldaza.tech.midi.smart.warm.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.aldaza.tech.midi.smart.R;
import com.aldaza.tech.midi.smart.app.MessageManager;
import com.aldaza.tech.midi.smart.net.NetCallBack;
import com.aldaza.tech.midi.smart.net.SystemCenter;
import com.aldaza.tech.midi.smart.utils.MyRecord;
import com.aldaza.tech.midi.smart.utils.MyTools;
import com.aldaza.tech.midi.smart.utils.ShowNotice;
import com.aldaza.tech.midi.smart.utils.VibrateUtil;
import com.aldaza.tech.midi.smart.utils.ViewClickVibrate;
import com.aldaza.tech.midi.smart.warm.adapter.WarmProgramListItemAdapter;
import com.aldaza.tech.midi.smart.warm.entity.SmartWarm;
import com.aldaza.tech.midi.smart.warm.entity.WarmProgramTask;
import com.aldaza.tech.midi.smart.widget.DialogSimpleTip;
import com.aldaza.tech.midi.smart.widget.IDialogSimpleInterface;
import com.aldaza.tech.midi.smart.widget.LoadingDialog;
import com.aldaza.tech.midi.smart.widget.TitleView;

@SuppressLint("HandlerLeak")
public class ActivityWarmProgramTask extends Activity implements AdapterView.OnItemClickListener{
	/**
	 * Public static, so other classes can reach the task being edited; it is the object mWarm
	 * returns as its program task, so list changes act on mWarm's task.
	 */
	public static WarmProgramTask mProgramTask;
	/**
	 * Set true after a confirmed delete and false after a successful save; checkUnSave only shows
	 * a warning for it and never stops the screen from closing.
	 */
	public static boolean changed = false;
	private TitleView mTitle;
	private ListView mProgramListView;
	private Button mSaveBtn;
	private ImageView mAddBtn;
	private SystemCenter mSystemCenter;
	private WarmProgramListItemAdapter mProgramListAdapter;
	private SmartWarm mWarm;
	private DialogSimpleTip mDeleteDialog;
	private int mId;
	private LoadingDialog mWaittingDialog;
	@SuppressLint("HandlerLeak")
	private Handler mMessageHandler = new Handler() {
       @Override
       public void handleMessage(Message msg) {
       	MessageManager.MessageType m = MessageManager.MessageType.values()[msg.what];
       	
       	switch (m) {
           case ENABLE_PROGRAM_ITEM_MSG:
           	enableItem((Integer)msg.obj);
          	 	break;
           case DELETE_PROGRAM_ITEM_MSG:
           	deleteItem((Integer)msg.obj);
           	break;
           default:
          	 	break;
           	}
       }
     };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_warm_program);
		initView();
		initData();
	}
	private void initView(){
		mTitle = (TitleView)findViewById(R.id.warm_program_list_title);
		mTitle.setLeftButton(R.drawable.title_btn_back);
		mTitle.setLeftButtonOnClickListener(new ViewClickVibrate(){
			@Override
			public void onClick(View v) {
				super.onClick(v);
				checkUnSave();
				close();
			}
		});
		mTitle.setbackgroundColor(-8993297);
		mTitle.removeRightButton();
		mTitle.setRightButton(R.drawable.title_btn_edit);
		mTitle.setRightButtonOnClickListener(new ViewClickVibrate(){
			@Override
			public void onClick(View v) {
				super.onClick(v);		
				if(mProgramListAdapter.isEditStatue()){
					switchToListShow();
				}else{
					switchToListEdit();
				}
			}
		});
		mTitle.showTitleName(this.getResources().getString(R.string.title_program_set));
		
		mProgramListView = (ListView)findViewById(R.id.warm_program_listview);
		mProgramListView.setOnItemClickListener(this);
		
		mSaveBtn = (Button)findViewById(R.id.warm_program_save_btn);
		mSaveBtn.setOnClickListener(new ViewClickVibrate(){
			@Override
			public void onClick(View v) {
				super.onClick(v);				
				saveProgarmTask();
			}	
		});
		mSaveBtn.setBackgroundColor(-8993297);
		
		mAddBtn = (ImageView)findViewById(R.id.warm_prgram_add_program_btn);
		mAddBtn.setOnClickListener(new ViewClickVibrate(){
			@Override
			public void onClick(View v) {
				super.onClick(v);				
				// Position -1 is passed when adding, where onItemClick passes the index of an
				// existing row.
				switchToProgramEdit(-1);
			}
		});
	}
	private void initData(){
		// The extras must be present. mId is the index of this device in the list of the screen
		// that opened Activity_warm, whose mWarm is that entry.
		mId = this.getIntent().getExtras().getInt(Activity_warm.class.getName());
		MyRecord.RecordDebug("Current control plug id:"+mId,this);
		mSystemCenter = SystemCenter.getInstance();
		// Builds a new SmartWarm from the shared one; the shared object receives this task only
		// when a save reaches onOk.
		mWarm = new SmartWarm(Activity_warm.mWarm);
		mProgramTask = mWarm.getmWarmProgramTask();
		// The adapter is given the task's own list, so removals and toggles on mProgramTask show
		// up after notifyDataSetChanged.
		mProgramListAdapter = new WarmProgramListItemAdapter(this,mProgramTask.getmProgramList(),mMessageHandler,WarmProgramListItemAdapter.ProgramListStatue.SHOW);
		mProgramListView.setAdapter(mProgramListAdapter);
		mProgramListAdapter.notifyDataSetChanged();
		mWaittingDialog = new LoadingDialog(this);
		
	}
	/**
	 * Scales by densityDpi / 160 and truncates: 10 dp at 320 dpi gives 10 * 2.0 = 20 px, and 1.5
	 * dp at 240 dpi gives 2.25, which becomes 2.
	 */
	public int convertDpToPixel(float dp) {
	    DisplayMetrics metrics = this.getResources().getDisplayMetrics();
	    float px = dp * (metrics.densityDpi / 160f);
	    return (int) px;
	}
	private void switchToListShow(){
		mTitle.setRightButton(R.drawable.title_btn_edit);
		mProgramListAdapter.setmListStatue(WarmProgramListItemAdapter.ProgramListStatue.SHOW);
		mProgramListAdapter.notifyDataSetChanged();
	}
	private void switchToListEdit(){
		// With an empty list the adapter stays in SHOW mode and only a notice is shown.
		if(mProgramTask.getmProgramList().size() <= 0){
			ShowNotice.showShortNotice(this,MyTools.getString(this, R.string.no_program_task));
		}else{
		mTitle.setRightButton(R.drawable.title_btn_edit_ok);
		mProgramListAdapter.setmListStatue(WarmProgramListItemAdapter.ProgramListStatue.EDIT);
		mProgramListAdapter.notifyDataSetChanged();
		}
	}
	private void enableItem(int pos){
		// res is the new enable state, the opposite of the item's current one.
		boolean res;
		if(!mProgramTask.getmProgramList().get(pos).ismEnable()){
			res = true;
		}else{
			res = false;
		}
		if(res){
			// Enabling needs canModify to accept the item at its position; if it refuses,
			// res?false:true sets false, so the item stays disabled and the notice is shown.
			// Disabling is never checked.
			if(mProgramTask.canModify(pos, mProgramTask.getmProgramList().get(pos))){
				mProgramTask.getmProgramList().get(pos).setmEnable(res);
			}else{
				mProgramTask.getmProgramList().get(pos).setmEnable(res?false:true);
				ShowNotice.showShortNotice(this,MyTools.getString(this, R.string.time_is_be_used));
			}
		}else{
			mProgramTask.getmProgramList().get(pos).setmEnable(res);
		}
		mProgramListAdapter.notifyDataSetChanged();
	}
	private void deleteItem(int pos){
		// The tip names the item with a 1-based number, so position 0 shows as the program task
		// label followed by 1.
		showDeleteDialog(getResources().getString(R.string.program_task)
				+Integer.toString(pos+1),pos);
	}
	private void sureDelete(int pos){
		mProgramTask.getmProgramList().remove(pos);
		mProgramListAdapter.notifyDataSetChanged();
	}
	private void saveProgarmTask(){
		// An illegal task only gets a long notice; nothing is sent.
		if(mWarm.getmWarmProgramTask().isLegal()){
			// The task is marked available before the command built from all its items is sent.
			mWarm.getmWarmProgramTask().setmAvaliable(true);
			this.showWaitting();
		mSystemCenter.setWarmProgramDingshi(mWarm,mWarm.getmWarmProgramTask().getCmdToAll(), new NetCallBack(){
			@Override
			public void onTimeout() {
				// A timeout also logs an error through networkUnreachable, while ack and network
				// errors only dismiss the dialog and show the same notice.
				closeWaitting();
				networkUnreachable();
			}
			@Override
			public void onOk(byte[] data) {
				Activity_warm.mWarm.setmWarmProgramTask(mProgramTask);
				// The task type becomes PROGRAM_TASK when at least one item is enabled, otherwise
				// NONE.
				if(Activity_warm.mWarm.getmWarmProgramTask().haveEnable()){
					Activity_warm.mWarm.setmTaskType(SmartWarm.TaskType.PROGRAM_TASK);
				}else{
					Activity_warm.mWarm.setmTaskType(SmartWarm.TaskType.NONE);
				}
				ShowNotice.showShortNotice(ActivityWarmProgramTask.this,MyTools.getString(ActivityWarmProgramTask.this, R.string.set_ok));
				changed = false;
				closeWaitting();
				// close finishes only when the adapter is not in edit mode; otherwise it returns
				// the list to show mode.
				close();
			}
			@Override
			public void onAckError(byte statue) {
				networkError();
			}	
			@Override
			public void onNetError() {
				networkError();
			}
		});
		}else{
			ShowNotice.showLongNotice(this, MyTools.getString(this, R.string.task_is_illegal));
		}
	}
	
	private void showDeleteDialog(String name,final int id){
		mDeleteDialog = new DialogSimpleTip(ActivityWarmProgramTask.this, getResources().getString(R.string.tip)
				,name,true,new IDialogSimpleInterface() {
			@Override
			public void onSure() {
				sureDelete(id);
				mDeleteDialog.dismiss();
				ActivityWarmProgramTask.changed = true;
			}
			@Override
			public void onCancel() {
				mDeleteDialog.dismiss();
			}
		});
		mDeleteDialog.show();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switchToProgramEdit(position);
	}
	private void switchToProgramEdit(int pos){
		Intent mainIntent = new Intent(ActivityWarmProgramTask.this,ActivityWarmProgramTaskEdit.class); 
	        Bundle bundle =new Bundle();     
	        // The position is stored under the edit class's name as key, the same pattern initData
	        // uses to read mId.
	        bundle.putInt(ActivityWarmProgramTaskEdit.class.getName(),pos);
	        mainIntent.putExtras(bundle);
	        startActivity(mainIntent);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back vibrates, warns if there are unsaved deletions, then either leaves edit mode or
		// finishes; returning true keeps the default back handling from also acting.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			VibrateUtil.vSimple(this,60);
			checkUnSave();	
			close();
			break;
		default:
			break;
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws on return so that changes made to mProgramTask's list while another screen was
		// on top are shown.
		mProgramListAdapter.notifyDataSetChanged();
	}
	private void networkError(){
		closeWaitting();
		ShowNotice.showShortNotice(ActivityWarmProgramTask.this, MyTools.getString(this, R.string.net_very_slow));
	}
	private void networkUnreachable(){
		MyRecord.RecordError("Recv net error ack msg.", this);
		closeWaitting();
		ShowNotice.showShortNotice(this, MyTools.getString(this, R.string.net_very_slow));
	}
	private void checkUnSave(){
		if(changed){
			ShowNotice.showLongNotice(this, this.getResources().getString(R.string.tip_unsave));
		}
	}
	private void close(){
		// In edit mode, both back paths first return to show mode instead of leaving the screen.
		if(mProgramListAdapter.isEditStatue()){
			switchToListShow();
		}else{
			finish();
		}
	}
	private void showWaitting(){
		if(mWaittingDialog != null){
			if(!mWaittingDialog.isShowing()){
				mWaittingDialog.show();
			}
		}
	}
	private void closeWaitting(){
		// The null and isShowing checks make repeated calls harmless, e.g. onTimeout dismisses
		// here and then again through networkUnreachable.
		if(mWaittingDialog != null){
			if(mWaittingDialog.isShowing()){
				mWaittingDialog.dismiss();
			}
		}
	}
}
