/*
 * Shows the program (scheduled) tasks of one wall switch slot as a list and sends the edited set
 * to the device. initData picks the switch from one of several static lists according to the
 * "type" extra, then takes the task for slot mChoose. The adapter shares that task's list and
 * posts ENABLE/DELETE messages to mMessageHandler, whose handlers change the list in place. Saving
 * checks the task, sends it through SystemCenter, and only on an OK reply writes it back and sets
 * the slot's task type. The static changed flag and mProgramTask hold their values across
 * instances of this screen.
 */
package com.aldaza.tech.midi.smart.wallswitch.ui;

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
import com.aldaza.tech.midi.smart.common.ui.ActivityDeviceType;
import com.aldaza.tech.midi.smart.net.NetCallBack;
import com.aldaza.tech.midi.smart.net.SystemCenter;
import com.aldaza.tech.midi.smart.utils.MyRecord;
import com.aldaza.tech.midi.smart.utils.MyTools;
import com.aldaza.tech.midi.smart.utils.ShowNotice;
import com.aldaza.tech.midi.smart.utils.VibrateUtil;
import com.aldaza.tech.midi.smart.utils.ViewClickVibrate;
import com.aldaza.tech.midi.smart.wallswitch.adapter.WallSwitchProgramListItemAdapter;
import com.aldaza.tech.midi.smart.wallswitch.entity.SmartWallSwitch;
import com.aldaza.tech.midi.smart.wallswitch.entity.WallSwitchProgramItemGroup;
import com.aldaza.tech.midi.smart.wallswitch.entity.WallSwitchProgramTask;
import com.aldaza.tech.midi.smart.wallswitch.ui.version30.MotionControlFragment;
import com.aldaza.tech.midi.smart.wallswitch.ui.version30.NodeFragment;
import com.aldaza.tech.midi.smart.wallswitch.ui.version30.SceneControlFragment;
import com.aldaza.tech.midi.smart.wallswitch.ui.version30.WallSwitchActivity;
import com.aldaza.tech.midi.smart.widget.DialogSimpleTip;
import com.aldaza.tech.midi.smart.widget.IDialogSimpleInterface;
import com.aldaza.tech.midi.smart.widget.LoadingDialog;
import com.aldaza.tech.midi.smart.widget.TitleView;

/*
 * 墙壁开关的程序设定任务界面
 */
@SuppressLint("HandlerLeak")
public class ActivityWallSwitchProgramTask extends Activity implements AdapterView.OnItemClickListener {
	//判断是否有未保存的更改
	public static boolean changed = false;
	//控制的设备的ID
	private int mId;
	private SystemCenter mSystemCenter;
	//主界面的Message处理
	@SuppressLint("HandlerLeak")
	private Handler mMessageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.what is used as an ordinal of MessageType, so a value outside its range throws;
			// for both handled cases msg.obj must be an Integer list position.
			MessageManager.MessageType m = MessageManager.MessageType
					.values()[msg.what];

			switch (m) {
			//Item变化使能
			case ENABLE_PROGRAM_ITEM_MSG:
				enableItem((Integer) msg.obj);
				break;
			//删除这个Item
			case DELETE_PROGRAM_ITEM_MSG:
				deleteItem((Integer) msg.obj);
				break;
			default:
				break;
			}
		}
	};
	//页面的Title
	private TitleView mTitle;
	//程序设置任务的显示和操作
	private ListView mProgramListView;
	//程序设置项显示和编辑的适配器
	private WallSwitchProgramListItemAdapter mProgramListAdapter;
	//添加程序任务的按钮
	private ImageView mAddBtn;
	//保存任务的按钮
	private Button mSaveBtn;
	//删除某项的对话框
	private DialogSimpleTip mDeleteDialog;
	private SmartWallSwitch mPlug;
	public static WallSwitchProgramTask mProgramTask;//当前使用的定时任务
	//等待对话框
	private LoadingDialog mWaittingDialog;
	private int mChoose;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallswitch_program);
		initView();
		initData();
	}
	
	//初始化界面
	private void initView() {
		//Title的处理
		mTitle = (TitleView)findViewById(R.id.wallswitch_program_list_title);
		mTitle.setLeftButton(R.drawable.title_btn_back);
		mTitle.setLeftButtonOnClickListener(new ViewClickVibrate(){
			@Override
			public void onClick(View v) {
				super.onClick(v);
				checkUnSave();
				close();
			}
		});
		//右侧按钮为编辑按钮，设置编辑按钮响应
		mTitle.removeRightButton();
		mTitle.setRightButton(R.drawable.title_btn_edit);
		mTitle.setRightButtonOnClickListener(new ViewClickVibrate(){
			@Override
			public void onClick(View v) {
				super.onClick(v);
				// One title button toggles the list between show and edit mode; switchToListEdit
				// may refuse, leaving show mode in place.
				if(mProgramListAdapter.isEditStatue()) {
					switchToListShow();
				}else{
					switchToListEdit();
				}
			}
		});
		mTitle.showTitleName(getResources().getString(R.string.title_program_set));
		//设置列表项的点击响应
		mProgramListView = (ListView) findViewById(R.id.wallswitch_program_listview);
		mProgramListView.setOnItemClickListener(this);
		//保存设定设置项的按钮点击响应
		mSaveBtn = (Button)findViewById(R.id.wallswitch_program_save_btn);
		mSaveBtn.setOnClickListener(new ViewClickVibrate(){
			@Override
			public void onClick(View v) {
				super.onClick(v);
				saveProgarmTask();
			}
		});
		//添加设置项按钮点击响应
		mAddBtn = (ImageView)findViewById(R.id.wallswitch_prgram_add_program_btn);
		mAddBtn.setOnClickListener(new ViewClickVibrate(){
			@Override
			public void onClick(View v) {
				super.onClick(v);
				// Passes -1 instead of a row index, whereas onItemClick passes the tapped row, so
				// the edit screen receives a position that matches no existing row.
				switchToProgramEdit(-1);
			}
		});
	}
	
	//获取传入画面的相关数据
	private void initData() {
		// getExtras() must not be null here, or this throws; mId is only used for the debug log
		// below.
		mId = getIntent().getExtras().getInt(ActivityWallSwitch.class.getName());
		mChoose = getIntent().getExtras().getInt("wallswitchchoose");
		MyRecord.RecordDebug("Current control plug id:"+mId, this);
		mSystemCenter = SystemCenter.getInstance();
		int type = getIntent().getIntExtra("type", 0);
		// type 0 uses the single switch held by WallSwitchActivity, types 1 and 2 index the scene
		// and motion lists by "pos" (default 0), and any other type falls through to
		// NodeFragment's list.
		if(type==0)
			mPlug = WallSwitchActivity.wallSwitch;
		else if(type==1)
			mPlug = SceneControlFragment.list.get(getIntent().getIntExtra("pos", 0));
		else if(type==2)
			mPlug = MotionControlFragment.list.get(getIntent().getIntExtra("pos", 0));
		else
			mPlug = NodeFragment.list.get(getIntent().getIntExtra("pos", 0));
		// The adapter receives this task's own list, so enableItem, sureDelete and the adapter all
		// work on the same list object.
		mProgramTask = mPlug.getmWallSwitchProgramTask(mChoose);
		mProgramListAdapter = new WallSwitchProgramListItemAdapter(this, mProgramTask.getmProgramList(), mMessageHandler, WallSwitchProgramListItemAdapter.ProgramListStatue.SHOW);
		mProgramListView.setAdapter(mProgramListAdapter);
		mProgramListAdapter.notifyDataSetChanged();
		mWaittingDialog = new LoadingDialog(this);
	}

	//DIP转化为像素
	public int convertDpToPixel(float dp) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Scales by densityDpi relative to 160 and truncates, e.g. 10 dp at 240 dpi gives 10 * 1.5
		// = 15 px.
		float px = dp * (metrics.densityDpi / 160f);
		return (int) px;
	}
	
	//切换为列表展示
	private void switchToListShow() {
		mTitle.setRightButton(R.drawable.title_btn_edit);
		mProgramListAdapter.setmListStatue(WallSwitchProgramListItemAdapter.ProgramListStatue.SHOW);
		mProgramListAdapter.notifyDataSetChanged();
	}
	
	//切换为列表编辑
	private void switchToListEdit() {
		// With no items there is nothing to toggle or delete, so edit mode is refused with a
		// notice.
		if(mProgramTask.getmProgramList().size() <= 0) {
			ShowNotice.showShortNotice(this, MyTools.getString(this, R.string.no_program_task));
			return;
		}
		mTitle.setRightButton(R.drawable.title_btn_edit_ok);
		mProgramListAdapter.setmListStatue(WallSwitchProgramListItemAdapter.ProgramListStatue.EDIT);
		mProgramListAdapter.notifyDataSetChanged();
	}
	
	//使能某项
	private void enableItem(int pos) {
		// res is the state the item would switch to. Turning an item on needs canModify to accept
		// it; turning it off is always allowed.
		boolean res = !((WallSwitchProgramItemGroup) mProgramTask.getmProgramList().get(pos)).ismEnable();
		if(res) {
			if(mProgramTask.canModify(pos, (WallSwitchProgramItemGroup) mProgramTask.getmProgramList().get(pos))) {
				((WallSwitchProgramItemGroup) mProgramTask.getmProgramList().get(pos)).setmEnable(res);
			}else {
				((WallSwitchProgramItemGroup) mProgramTask.getmProgramList().get(pos)).setmEnable(res?false:true);
				// On refusal, res is true, so res?false:true sets false and the item stays off,
				// e.g. an off item whose time clashes stays off and the "time is used" notice
				// shows.
				ShowNotice.showShortNotice(this, MyTools.getString(this, R.string.time_is_be_used));
			}
		}else {
			((WallSwitchProgramItemGroup) mProgramTask.getmProgramList().get(pos)).setmEnable(res);
		}
		mProgramListAdapter.notifyDataSetChanged();
	}
	
	//删除某项
	private void deleteItem(int pos) {
		// The dialog text numbers items from 1, so position 0 is shown as item 1.
		showDeleteDialog(getResources().getString(R.string.program_task)+Integer.toString(pos+1), pos);	
	}
	
	//确定删除某项
	private void sureDelete(int pos) {
		// remove shifts every later item down by one; the position was taken from the dialog and
		// is not checked again.
		mProgramTask.getmProgramList().remove(pos);
		mProgramListAdapter.notifyDataSetChanged();
	}
	
	//保存设定的程序任务并下发到硬件上，等待硬件的响应
	private void saveProgarmTask() {
		// The task is marked available before sending, and the waiting dialog stays up until a
		// callback closes it.
		if(mPlug.getmWallSwitchProgramTask(mChoose).isLegal()) {
			mPlug.getmWallSwitchProgramTask(mChoose).setmAvaliable(true);
			showWaitting();
			mSystemCenter.setWallSwitchDingshi(mPlug, mChoose, new NetCallBack(){
				@Override
				public void onTimeout() {
					closeWaitting();
					networkUnreachable();
				}

				@Override
				public void onAckError(byte ack) {
					networkUnreachable();
				}

				@Override
				public void onOk(byte[] data) {
					//判断硬件已经收到程序任务设置信息
					mPlug.setmWallSwitchProgramTask(mProgramTask, mChoose);
					if(mPlug.getmWallSwitchProgramTask(mChoose).haveEnable())
						mPlug.setmTaskType(SmartWallSwitch.TaskType.PROGRAM_TASK, mChoose);
					else
						mPlug.setmTaskType(SmartWallSwitch.TaskType.NONE, mChoose);
					ShowNotice.showShortNotice(ActivityWallSwitchProgramTask.this, MyTools.getString(ActivityWallSwitchProgramTask.this, R.string.set_ok));
					// The unsaved flag is cleared only on success, so a failed send keeps the
					// warning on exit.
					changed = false;
					closeWaitting();
					close();
				}

				@Override
				public void onNetError() {
					networkError();
				}
		        
		    });
		}else {
			ShowNotice.showLongNotice(this, MyTools.getString(this, R.string.task_is_illegal));
		}
	}
	
	//删除时弹出的对话框
	private void showDeleteDialog(String name, final int id) {
		// id is captured by the listener below, so the position confirmed is the one current when
		// the dialog opened.
		mDeleteDialog = new DialogSimpleTip(this, getResources().getString(R.string.tip), 
				name, true,
				new IDialogSimpleInterface(){
					@Override
					public void onSure() {
						// The item is removed before the dialog closes, and the change is flagged
						// so leaving without saving shows a warning.
						sureDelete(id);
						mDeleteDialog.dismiss();
						changed = true;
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
	
	private void switchToProgramEdit(int position) {
		Intent mainIntent = new Intent(this, ActivityWallSwitchProgramTaskEdit.class);
		Bundle bundle = new Bundle();
		bundle.putInt(ActivityWallSwitchProgramTaskEdit.class.getName(), position);
		mainIntent.putExtras(bundle);
		startActivity(mainIntent);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Vibrates for 60 before handling back, matching the title back button, which also
			// vibrates through ViewClickVibrate.
			VibrateUtil.vSimple(this, 60);
			checkUnSave();
			close();
		}
		// Only back is consumed. In edit mode, back first returns to show mode instead of
		// finishing.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the rows on every return to this screen, so list changes made while it was in
		// the background appear.
		mProgramListAdapter.notifyDataSetChanged();
	}

	//网络错误
	private void networkError() {
		closeWaitting();
		ShowNotice.showShortNotice(this, MyTools.getString(this, R.string.net_very_slow));
	}
	
	//网络不可达
	private void networkUnreachable(){
		MyRecord.RecordError("Recv net error ack msg.", this);
		closeWaitting();
		ShowNotice.showShortNotice(this, MyTools.getString(this, R.string.net_very_slow));
	}
	
	private void checkUnSave() {
		// Only shows a warning; it does not stop close() from running.
		if(changed) {
			ShowNotice.showLongNotice(this, getResources().getString(R.string.tip_unsave));
		}
	}
	
	//退出页面
	private void close() {
		// In edit mode, closing just returns the list to show mode, so a second back press is
		// needed to finish.
		if(mProgramListAdapter.isEditStatue()) {
			switchToListShow();
		}else{
			this.finish();
		}
	}
	
	//显示等待对话框
	private void showWaitting() {
		// Both null and isShowing are checked, so showing or dismissing twice is harmless.
		if(mWaittingDialog!=null&&!mWaittingDialog.isShowing())
			mWaittingDialog.show();
	}
	
	//取消等待对话框
	private void closeWaitting() {
		if((mWaittingDialog!=null)&&mWaittingDialog.isShowing())
			mWaittingDialog.dismiss();
	}
	
}
