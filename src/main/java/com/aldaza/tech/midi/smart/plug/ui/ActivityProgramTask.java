/*
 * Shows and edits the timer items of one smart plug, picked by the index passed in the launch
 * intent, and sends the finished list to the device. initData builds a SmartPlug from the shared
 * device list and publishes its task through the static mProgramTask, which the edit screen also
 * reads and writes. List rows report taps to mMessageHandler, which toggles or deletes items.
 * Saving goes through SystemCenter, and only a device OK writes the task back into the shared
 * list. The static changed flag is set by deletes here and by saves in the edit screen, and is
 * cleared by a successful send.
 */
package com.aldaza.tech.midi.smart.plug.ui;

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
import com.aldaza.tech.midi.smart.common.ui.FragmentDeviceList;
import com.aldaza.tech.midi.smart.net.NetCallBack;
import com.aldaza.tech.midi.smart.net.SystemCenter;
import com.aldaza.tech.midi.smart.plug.adapter.PlugProgramListItemAdapter;
import com.aldaza.tech.midi.smart.plug.entity.ProgramTask;
import com.aldaza.tech.midi.smart.plug.entity.SmartPlug;
import com.aldaza.tech.midi.smart.utils.MyRecord;
import com.aldaza.tech.midi.smart.utils.MyTools;
import com.aldaza.tech.midi.smart.utils.ShowNotice;
import com.aldaza.tech.midi.smart.utils.VibrateUtil;
import com.aldaza.tech.midi.smart.utils.ViewClickVibrate;
import com.aldaza.tech.midi.smart.widget.DialogSimpleTip;
import com.aldaza.tech.midi.smart.widget.IDialogSimpleInterface;
import com.aldaza.tech.midi.smart.widget.LoadingDialog;
import com.aldaza.tech.midi.smart.widget.TitleView;

/**
 * 智能插座定时任务界面
 * 
 * @Title : ActivityProgramTask.java
 * @Description:定时任务列表显示界面
 */
@SuppressLint("HandlerLeak")
public class ActivityProgramTask extends Activity implements AdapterView.OnItemClickListener{
	/** 当前所编辑的插座 */
	private SmartPlug mPlug;
	/** 当前所编辑的智能插座定时任务 */
	public static ProgramTask mProgramTask;
	/** 当前所编辑的智能插座id */
	private int mId;
	/** 系统中心，意见类对象，主要用于与网络交互 */
	private SystemCenter mSystemCenter;
	/** 提示框 */
	private LoadingDialog mWaittingDialog;
	/** 标题控件 */
	private TitleView mTitle;
	/** 待执行程序列表 */
	private ListView mProgramListView;
	/** 待执行程序配置List适配器 */
	private PlugProgramListItemAdapter mProgramListAdapter;
	/** 保存按钮 */
	private Button mSaveBtn;
	/** 定时器添加按钮 */
	private ImageView mAddBtn;
	/** 提示dialog对象 */
	private DialogSimpleTip mDeleteDialog;
	/**
	 * Static, so ActivityProgramTaskEdit can raise it and checkUnSave here can read it; it stays
	 * set until a device OK clears it.
	 */
	public static boolean changed = false;

	/**
	 * 消息处理对象
	 */
	@SuppressLint("HandlerLeak")
	private Handler mMessageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.what must be a MessageType ordinal; any other value throws
			// ArrayIndexOutOfBoundsException here.
			MessageManager.MessageType m = MessageManager.MessageType.values()[msg.what];
			switch (m) {
			// 前台ListView修改部分：在某一行点击后，处于切换激活状态
			case ENABLE_PROGRAM_ITEM_MSG:
				// The adapter puts the row position in msg.obj as an Integer, and the cast depends
				// on that.
				enableItem((Integer) msg.obj);
				break;
			// 前台ListView修改部分：在某一行点击后，处于删除状态
			case DELETE_PROGRAM_ITEM_MSG:
				deleteItem((Integer) msg.obj);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plug_program);

		initView();
		initData();
	}

	/**
	 * Must run before initData, which hands the list view its adapter and relies on these views.
	 */
	private void initView() {
		mTitle = (TitleView) findViewById(R.id.plug_program_list_title);
		mTitle.setLeftButton(R.drawable.title_btn_back);
		mTitle.setLeftButtonOnClickListener(new ViewClickVibrate() {
			@Override
			public void onClick(View v) {
				super.onClick(v);
				// Only the unsaved notice is shown; the back tap does not block, and close still
				// runs.
				checkUnSave();
				close();
			}
		});
		mTitle.removeRightButton();
		mTitle.setRightButton(R.drawable.title_btn_edit);
		mTitle.setRightButtonOnClickListener(new ViewClickVibrate() {
			@Override
			public void onClick(View v) {
				super.onClick(v);
				// Toggles the list between SHOW and EDIT, and the title icon follows the mode.
				if (mProgramListAdapter.isEditStatue()) {
					switchToListShow();
				} else {
					switchToListEdit();
				}
			}
		});
		mTitle.showTitleName(getResources().getString(R.string.title_program_set));

		mProgramListView = (ListView) findViewById(R.id.plug_program_listview);
		mProgramListView.setOnItemClickListener(this);
		
		mSaveBtn = (Button) findViewById(R.id.plug_program_save_btn);
		mSaveBtn.setOnClickListener(new ViewClickVibrate() {
			@Override
			public void onClick(View v) {
				super.onClick(v);
				saveProgarmTask();
			}
		});

		mAddBtn = (ImageView) findViewById(R.id.plug_prgram_add_program_btn);
		mAddBtn.setOnClickListener(new ViewClickVibrate() {
			@Override
			public void onClick(View v) {
				super.onClick(v);
				// Index -1 tells the edit screen to create a new item rather than edit a row.
				switchToProgramEdit(-1);
			}
		});
	}

	private void initData() {
		// The launcher must put the plug index under ActivityPlug's class name; the same index is
		// used again in onOk to write back.
		mId = getIntent().getExtras().getInt(ActivityPlug.class.getName());

		MyRecord.RecordDebug("Current control plug id:" + mId, this);

		mSystemCenter = SystemCenter.getInstance();

		/**
		 * 拷贝客户端的定时任务，待编辑完毕后决定是否通知远端更新任务列表
		 * 远端设备回包后，再正式更新这里的插座列表 对于手机用户来说，如果控制的是智能插座，操作的对象只能是智能插座，这样减少了线程间通讯消息的复杂度
		 */
 		mPlug = new SmartPlug((SmartPlug) FragmentDeviceList.mSmartDeviceList.get(mId));
 		// Static, so the edit screen sees this same task list and its changes show up here in
 		// onResume.
 		mProgramTask = mPlug.getmProgramTask();

		/** 为编辑列表配置 列表选择适配器 */
		mProgramListAdapter = new PlugProgramListItemAdapter(this,mProgramTask.getmProgramList(), mMessageHandler, PlugProgramListItemAdapter.ProgramListStatue.SHOW);
		mProgramListView.setAdapter(mProgramListAdapter);
		mProgramListAdapter.notifyDataSetChanged();

		mWaittingDialog = new LoadingDialog(this);//显示正在发送的进度
	}

	public int convertDpToPixel(float dp) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Scales by density over the 160 dpi baseline and truncates, for example 10 dp at 480 dpi
		// gives 10 * 3.0 = 30 px.
		float px = dp * (metrics.densityDpi / 160f);
		return (int) px;
	}


	/**
	 * 媚化待编辑程序列表，按钮切换到编辑按钮
	 */
	private void switchToListShow() {
		mTitle.setRightButton(R.drawable.title_btn_edit);
		mProgramListAdapter.setmListStatue(PlugProgramListItemAdapter.ProgramListStatue.SHOW);
		mProgramListAdapter.notifyDataSetChanged();
	}

	/**
	 * 媚化待编辑程序列表，按钮切换到编辑完成按钮
	 */
	private void switchToListEdit() {
		// With an empty list the mode stays SHOW and a notice is shown.
		if (0 >= mProgramTask.getmProgramList().size()) {
			ShowNotice.showShortNotice(this, MyTools.getString(this, R.string.no_program_task));
		} else {
			mTitle.setRightButton(R.drawable.title_btn_edit_ok);
			mProgramListAdapter.setmListStatue(PlugProgramListItemAdapter.ProgramListStatue.EDIT);
			mProgramListAdapter.notifyDataSetChanged();
		}
	}


	/**
	 * 用户操作切换指定定时任务的可用状态，本方法响应用户请求<br>
	 * 
	 * @param pos
	 *            :相应定时任务在List中的位置
	 */
	private void enableItem(int pos) {
		boolean res = false;
		// res is the requested new state, the opposite of the current one.
		if (!mProgramTask.getmProgramList().get(pos).ismEnable()) {
			res = true;
		}
		if (res == true) {
			// Only enabling is checked for overlaps. If it collides, the item stays disabled and
			// the user is told the time is used. Disabling always goes through.
			if (!mProgramTask.canModify(pos, mProgramTask.getmProgramList().get(pos))) {
				mProgramTask.getmProgramList().get(pos).setmEnable(res == true ? false : true);
				ShowNotice.showShortNotice(this, MyTools.getString(this, R.string.time_is_be_used));
			} else {
				mProgramTask.getmProgramList().get(pos).setmEnable(res);
			}
		} else {
			mProgramTask.getmProgramList().get(pos).setmEnable(res);
		}

		mProgramListAdapter.notifyDataSetChanged();
	}

	/**
	 * 用户操作删除指定定时任务
	 * 
	 * @param pos
	 *            ：相应定时任务在List中的位置
	 */
	private void deleteItem(int pos) {
		// Rows are shown 1-based, so position 0 is titled with the program_task text plus 1.
		// Removal waits for the dialog.
		showDeleteDialog(getResources().getString(R.string.program_task)
				+ Integer.toString(pos + 1), pos);
	}

	/**
	 * 用户在提示后，确认删除指定定时任务
	 * 
	 * @param id
	 *            ：相应定时任务在List中的位置
	 */
	private void sureDelete(int id) {
		// Removes by index, so later rows shift up one place.
		mProgramTask.getmProgramList().remove(id);
		mProgramListAdapter.notifyDataSetChanged();
	}

	/**
	 * 保存定时任务设置结果
	 */
	private void saveProgarmTask() {
		/**
		 * 1.检查项目鹤法性：包括每个运行项本身合法性（定时任务本身是否合理，e.g.开始时间早于结束时间等），以及定时任务服务之间是否有冲突
		 * 2.如果合法，打开总开关，并向设备端申请修改 3.如果设备企图修改失败，提示用于，并保留现场状态 4.如果设备修改成功，同步修改本地数据
		 */
		/** 参数检查 */
		if (mPlug.getmProgramTask().isLegal()) {
			/** 运行本地参数修改 */
			/** 网络参数修改 */
			mPlug.getmProgramTask().setmAvaliable(true);

			// The dialog stays up until one of the callbacks closes it.
			showWaitting();
			// The whole plug, with its edited task, is sent. Local edits stay as they are unless
			// the device answers OK.
			mSystemCenter.setPlugDingshi(mPlug, new NetCallBack() {
				@Override
				public void onTimeout() {
					closeWaitting();
					networkUnreachable();
				}

				@Override
				public void onOk(byte[] data) {
					((SmartPlug) FragmentDeviceList.mSmartDeviceList.get(mId)).setmProgramTask(mProgramTask);
					
					// The plug's task type follows the new list: PROGRAM_TASK if any item is
					// enabled, NONE otherwise.
					if(((SmartPlug) FragmentDeviceList.mSmartDeviceList.get(mId)).getmProgramTask().haveEnable()==true)
					{
						((SmartPlug) FragmentDeviceList.mSmartDeviceList.get(mId)).setmTaskType(SmartPlug.TaskType.PROGRAM_TASK);
					}
					else{
						((SmartPlug) FragmentDeviceList.mSmartDeviceList.get(mId)).setmTaskType(SmartPlug.TaskType.NONE);
					}
					
					ShowNotice.showShortNotice(ActivityProgramTask.this,MyTools.getString(ActivityProgramTask.this, R.string.set_ok));
					// A confirmed send means nothing is left unsaved.
					changed = false;
					closeWaitting();
					/** 结束当前页面 */
					close();
				}

				@Override
				public void onNetError() {
					// Network error, timeout and bad ack all close the dialog and show the same
					// slow-network notice, leaving the edits in place for a retry.
					networkError();
				}

				@Override
				public void onAckError(byte ackCode) {
					networkUnreachable();
				}
			});
		} else {
			/** 修改参数不合法 */
			ShowNotice.showLongNotice(this, MyTools.getString(this, R.string.task_is_illegal));
		}
	}

	/** 删除定时任务前，向用户提示确认 */
	private void showDeleteDialog(String name, final int id) {

		// id is captured as final so the callback deletes the row that was tapped.
		mDeleteDialog = new DialogSimpleTip(this, getResources().getString(R.string.tip), name, true, new IDialogSimpleInterface() {
			@Override
			public void onSure() {
				sureDelete(id);
				mDeleteDialog.dismiss();
				// Sets the flag checkUnSave reads, so leaving right after a delete shows the
				// unsaved notice.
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
		// The clicked row position becomes the edit screen's item index.
		switchToProgramEdit(position);
	}

	private void switchToProgramEdit(int position)
	{
		Intent mainIntent = new Intent(ActivityProgramTask.this,ActivityProgramTaskEdit.class);
		Bundle bundle = new Bundle();
		// Key must match what ActivityProgramTaskEdit.initData reads.
		bundle.putInt(ActivityProgramTaskEdit.class.getName(), position);
		mainIntent.putExtras(bundle);
		ActivityProgramTask.this.startActivity(mainIntent);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			VibrateUtil.vSimple(this, 60);
			/** 返回控制页面 */
			/** 1.检查修改是否有效 */
			checkUnSave();
			/** 2.结束当前界面 */
			close();
			break;
		default:
			break;
		}

		// Only back is reported as handled; other keys fall through to the default Activity
		// handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Redraws rows after returning from the edit screen, which may have added or replaced
		// items in the shared list.
		mProgramListAdapter.notifyDataSetChanged();

	}

	/**
	 * 网络错误，目前是发送报文错误或者超时，都会走该分支<br>
	 */
	private void networkError() {
		/** 关闭等待框 */
		closeWaitting();
		/** 提示用户操作超时 */
		ShowNotice.showShortNotice(this, MyTools.getString(this, R.string.net_very_slow));
		/** @todo 用户界面状态修改 */
	}

	/**
	 * 设备回包超时<br>
	 */
	private void networkUnreachable() {
		MyRecord.RecordError("Recv net error ack msg.", this);
		closeWaitting();
		ShowNotice.showShortNotice(this, MyTools.getString(this, R.string.net_very_slow));
	}

	/**
	 * 检查更改是否存储，未存储提示用户
	 */
	private void checkUnSave(){
		if (changed == true) {
			ShowNotice.showLongNotice(this,getResources().getString(R.string.tip_unsave));
		}
	}

	/**
	 * 关闭当前界面
	 */
	private void close(){
		// In edit mode the first back only returns the list to SHOW, and a second back finishes
		// the activity.
		if (mProgramListAdapter.isEditStatue()) {
			switchToListShow();
		} else {
			/** 关闭当前Activity */
			this.finish();
		}
	} 
	/**
	 * 以Dialog形式提示用于系统正等待设备回包
	 */
	private void showWaitting() {
		// Guards against showing twice when saves are tapped quickly.
		if (mWaittingDialog != null && !mWaittingDialog.isShowing()) {
			mWaittingDialog.show();
		}
	}

	/**
	 * 关闭由showWaitding导致的对话框<br>
	 */
	private void closeWaitting() {
		// Safe to call from several callbacks; a hidden dialog is left alone.
		if (mWaittingDialog != null && mWaittingDialog.isShowing()) {
			mWaittingDialog.dismiss();
		}
	}

}
