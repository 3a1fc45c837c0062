/*
 * Shows and edits one stored smart device, or one wall-switch node of it when a node is passed in:
 * its name, MAC, password state and icon. The device and the optional node arrive as parcelables
 * in the launching intent, or in the saved state after the activity is recreated. Saving first
 * asks canOperateDevice. When it allows the save, the chosen icon and then the name are written
 * through DBSmartDeviceUtils. Otherwise a password dialog sends its result to mMessagegHandler,
 * which runs dealPreOperate and then the same two writes. To pick an icon, the user opens a popup,
 * and camera or gallery results go through a crop step in onActivityResult.
 */
package com.aldaza.tech.midi.smart.common.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TableRow;
import android.widget.TextView;

import cn.l15.smart_home_library.db.DBSmartDeviceUtils;
import cn.l15.smart_home_library.db.SmartDeviceBean;
import cn.l15.smart_home_library.db.WallSwitchNodeBean;

import com.aldaza.tech.midi.smart.R;
import com.aldaza.tech.midi.smart.cleanbody.model.CleanBodyCommand;
import com.aldaza.tech.midi.smart.net.NetCallBack;
import com.aldaza.tech.midi.smart.net.SystemCenter;
import com.aldaza.tech.midi.smart.utils.EditTextTools;
import com.aldaza.tech.midi.smart.utils.FileUtil;
import com.aldaza.tech.midi.smart.utils.MyRecord;
import com.aldaza.tech.midi.smart.utils.MyTools;
import com.aldaza.tech.midi.smart.utils.PicureCutUtil;
import com.aldaza.tech.midi.smart.utils.ShowNotice;
import com.aldaza.tech.midi.smart.utils.Utils;
import com.aldaza.tech.midi.smart.utils.VibrateUtil;
import com.aldaza.tech.midi.smart.utils.ViewClickVibrate;
import com.aldaza.tech.midi.smart.wallswitch.entity.SmartWallSwitch;
import com.aldaza.tech.midi.smart.widget.DialogModifyPwd;
import com.aldaza.tech.midi.smart.widget.IDialogSelectPictureInterface;
import com.aldaza.tech.midi.smart.widget.LoadingDialog;
import com.aldaza.tech.midi.smart.widget.PopupSelectPictureView;
import com.aldaza.tech.midi.smart.widget.TitleView;

import java.io.File;

/**
 * 设备详情
 */
@SuppressLint("HandlerLeak") public class ActivityDevicceInformation extends Activity implements View.OnClickListener {

	/**
	 * NO_CHANGE makes modifyIcon write nothing. DEFAULT stores an empty icon name. CUSTOM first
	 * writes mBitmap to a file and then stores that file name.
	 */
	enum PicType {
		NO_CHANGE, DEFAULT, CUSTOM
	}

	/**
	 * Bundle key for mSdb across recreation. The node uses the literal key "node" instead.
	 */
	private static final String SAVEDEVICE = "SaveDevice";

	private SmartDeviceBean mSdb;
	/**
	 * When non-null, name and icon edits go to this node instead of mSdb, and modifyName returns
	 * them to the caller as a result.
	 */
	private WallSwitchNodeBean nodeBean;
	private TitleView mTitle;
	private EditText mPlugNameEditText;
	private TextView mPlugMacTextView;
	private Button mScanBtn;
	private Button mSaveBtn;
	private ImageView mPlugIconImageView;
	private DBSmartDeviceUtils mDBSmartDeviceUtils;
	private TextView mPlugPwdTextView;

	private DialogModifyPwd mModifyPwdDialog;

	private PopupWindow mSelectPicWindow;// 更换图标窗口
	private PopupSelectPictureView mPopupView;// popupwindow布局

	/**
	 * Starts as NO_CHANGE in initData. selectPicture(0) sets it to DEFAULT, and a crop result sets
	 * it to CUSTOM.
	 */
	private PicType mPicModify;// 是否需要修改图标以及修改的类型

	private SystemCenter mSystemCenter;
	private LoadingDialog mLoadingDialog;
	/**
	 * This is a second DBSmartDeviceUtils, assigned only in scanWallSwitch.
	 */
	private DBSmartDeviceUtils dbSmartDeviceUtils;
	/**
	 * Holds the cropped picture from request 10. modifyIcon writes it to storage when mPicModify
	 * is CUSTOM.
	 */
	private Bitmap mBitmap;
	private TableRow[] mTableRow;

	/**
	 * The password dialog is given this handler. Message 2 carries the entered String into
	 * dealPreOperate, and any other code is only logged.
	 */
	@SuppressLint("HandlerLeak") private Handler mMessagegHandler = new Handler() {
		@Override public void handleMessage(Message msg) {
			switch (msg.what) {
				case 2:// 修改密码确定
					String pwd = (String) msg.obj;
					dealPreOperate(pwd);
					break;
				default:
					MyRecord.RecordError("Unknown msg.", this);
					break;
			}
		}
	};

	/**
	 * Returns false only when the found flag is 1 and a password is set. For example, find=1 with
	 * pwd "1234" gives false. find=1 with a null or empty pwd resets the flag to 0 on the passed
	 * bean, in memory only, and gives true. find=0 gives true whatever the password.
	 */
	public static boolean canOperateDevice(SmartDeviceBean sdb) {
		boolean res = true;
		if (sdb.getSmartdevice_find() == 1) {
			if (sdb.getSmartdevice_pwd() == null || sdb.getSmartdevice_pwd().length() <= 0) {
				sdb.setSmartdevice_find(0);
			} else {
				res = false;
			}
		}
		return res;
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After recreation the beans come from the bundle. On first launch the intent extras must
		// be non-null, with the device keyed by this class's name.
		if (savedInstanceState != null) {
			mSdb = savedInstanceState.getParcelable(SAVEDEVICE);
			nodeBean = savedInstanceState.getParcelable("node");
		} else {
			mSdb = getIntent().getExtras().getParcelable(ActivityDevicceInformation.class.getName());
			nodeBean = getIntent().getExtras().getParcelable("node");
		}
		setContentView(R.layout.activity_plug_info);
		// Keeps the soft keyboard hidden on open, even though the name field is editable.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initView();
		initData();
	}

	@Override protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(SAVEDEVICE, mSdb);
		outState.putParcelable("node", nodeBean);
	}

	private void initView() {
		mTitle = (TitleView) findViewById(R.id.plug_info_title);
		mTitle.setLeftButton(R.drawable.title_btn_back);
		mTitle.setLeftButton("", new ViewClickVibrate() {
			@Override public void onClick(View v) {
				super.onClick(v);
				close();
			}
		});
		mTitle.removeRightButton();
		mTitle.showTitleName(getResources().getString(R.string.title_device_information));
		// These are three wall-switch rows, and the loop below hides them all right after lookup.
		mTableRow = new TableRow[3];
		mTableRow[0] = (TableRow) findViewById(R.id.wallswitch_plug1);
		mTableRow[1] = (TableRow) findViewById(R.id.wallswitch_plug2);
		mTableRow[2] = (TableRow) findViewById(R.id.wallswitch_plug3);
		mPlugIconImageView = (ImageView) findViewById(R.id.plug_info_icon);
		mPlugIconImageView.setOnClickListener(this);
		mPlugNameEditText = (EditText) findViewById(R.id.plug_info_name_edittext);
		mPlugMacTextView = (TextView) findViewById(R.id.plug_info_mac);
		mPlugPwdTextView = (TextView) findViewById(R.id.plug_info_pwd);
		mSaveBtn = (Button) findViewById(R.id.plug_info_save_btn);
		mScanBtn = (Button) findViewById(R.id.plug_info_scan_btn);
		mScanBtn.setOnClickListener(this);
		// The scan button starts invisible. initData shows it only for a WALLSWITCH device that
		// has no stored icon bitmap.
		mScanBtn.setVisibility(View.INVISIBLE);
		for (int i = 0; i < mTableRow.length; i++) {
			mTableRow[i].setVisibility(View.GONE);
		}
		mSaveBtn.setOnClickListener(this);
	}

	@SuppressLint("NewApi") private void initData() {
		mSystemCenter = SystemCenter.getInstance();

		mPicModify = PicType.NO_CHANGE;

		mLoadingDialog = new LoadingDialog(this);
		mLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override public void onCancel(DialogInterface dialog) {
			}
		});

		// With no device the activity closes. The rest of initData is then skipped, so the popup
		// and mDBSmartDeviceUtils stay null.
		if (mSdb == null) {
			close();
		} else {
			if (mSdb != null) {
				mPlugNameEditText.setText(mSdb.getSmartdevice_name());
				EditTextTools.rightCursorEdit(mPlugNameEditText);
				mPlugMacTextView.setText(mSdb.getSmartdevice_mac());
				// A found flag of 1 masks the password with asterisks. Otherwise the text is the
				// stored password, or a resource string when the password is null or empty.
				if (mSdb.getSmartdevice_find() == 1) {
					mPlugPwdTextView.setText("******");
				} else {
					if (mSdb.getSmartdevice_pwd() == null || mSdb.getSmartdevice_pwd().isEmpty()) {
						mPlugPwdTextView.setText(getResources().getString(R.string.device_pwd_empty));
					} else {
						mPlugPwdTextView.setText(mSdb.getSmartdevice_pwd());
					}
				}

				// Tries the stored icon name first. Only a null result falls through to the
				// default icon for the device type.
				Bitmap bmp = Utils.getmIcon(getResources(),mSdb.getSmartdevice_icon());
				// The stored int is used as an ordinal into SmartDeviceType.values(), so a value
				// out of range throws ArrayIndexOutOfBoundsException.
				SmartDeviceBean.SmartDeviceType sdt = SmartDeviceBean.SmartDeviceType.values()[mSdb.getSmartdevice_type()];

				if (bmp == null){
					// A type with no case here leaves bmp null, so the image view is set to no
					// bitmap.
					switch (sdt) {
						case PLUG:
							bmp = BitmapFactory.decodeResource(getResources(), R.drawable.plug_default_icon_medium);
							break;
						case PLUG86:
							bmp = BitmapFactory.decodeResource(getResources(), R.drawable.plug_default_icon_medium);
							break;
						case DETECTOR:
							bmp = BitmapFactory.decodeResource(getResources(), R.drawable.device_type_detector_medium);
							break;
						case AIR:
							bmp = BitmapFactory.decodeResource(getResources(), R.drawable.device_type_air_medium);
							break;
						case O2:
							bmp = BitmapFactory.decodeResource(getResources(), R.drawable.device_type_o2_medium);
							break;
						case WARM:
							bmp = BitmapFactory.decodeResource(getResources(), R.drawable.device_type_warm_medium);
							break;
						case WALLSWITCH:
							bmp = BitmapFactory.decodeResource(getResources(), R.drawable.device_type_switch_medium);
							mScanBtn.setVisibility(View.VISIBLE);
							break;
						case CLEANWATER:
							bmp = BitmapFactory.decodeResource(getResources(), R.drawable.device_type_cleanwater_medium);
							break;
						case CLEANBODY:
							bmp = BitmapFactory.decodeResource(getResources(), R.drawable.device_type_cleanbody_medium);
							break;
						case ANTIGAME:
							bmp = BitmapFactory.decodeResource(getResources(), R.drawable.device_type_antigame_medium);
							break;
					}
				}
				mPlugIconImageView.setImageBitmap(bmp);
			}

			// The popup callbacks map to selectPicture codes: 2 for camera, 1 for gallery, 0 for
			// the default icon. onActivityResult handles 1 and 2 with the same meanings.
			mPopupView = new PopupSelectPictureView(this, new IDialogSelectPictureInterface() {
				@Override public void onTakePhoto() {
					selectPicture(2);
				}

				@Override public void onPickPhoto() {
					selectPicture(1);
				}

				@Override public void onDefault() {
					selectPicture(0);
				}

				@Override public void onCancel() {
					mSelectPicWindow.dismiss();
				}
			});
			// The popup is full-screen and focusable, and showChangeIconDialog anchors it to the
			// bottom of the main layout.
			mSelectPicWindow = new PopupWindow(mPopupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
			mSelectPicWindow.setFocusable(true);
			mSelectPicWindow.setOutsideTouchable(true);
			mSelectPicWindow.setTouchable(true);
			mSelectPicWindow.setAnimationStyle(R.style.popupAnimation);
			mDBSmartDeviceUtils = new DBSmartDeviceUtils(this);
		}
	}

	@Override public void onClick(View v) {
		switch (v.getId()) {
			case R.id.plug_info_icon:
				VibrateUtil.vSimple(this,60);
				showChangeIconDialog();
				break;
			// Scanning shows the loading dialog, inserts a default node in a single call, then
			// hides the dialog and finishes.
			case R.id.plug_info_scan_btn:
				showWaitting();
				scanWallSwitch(mSdb);
				break;
			case R.id.plug_info_save_btn:
				VibrateUtil.vSimple(this,60);
				savePlug();
				break;
		}
	}

	private void showChangeIconDialog() {
		mSelectPicWindow.showAtLocation((View) findViewById(R.id.plug_info_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * The popup is dismissed before any choice is acted on.
	 */
	private void selectPicture(int type) {
		mSelectPicWindow.dismiss();
		switch (type) {
			// This only previews the plug default icon and marks DEFAULT. Nothing is saved until
			// the save button is pressed.
			case 0: {// 默认图标
				mPlugIconImageView.setImageResource(R.drawable.plug_default_icon_medium);
				mPicModify = PicType.DEFAULT;
			}
			break;
			case 1:// 相册图标
			case 2:// 拍照图标
				// Gallery and camera hand off to PicureCutUtil. The picture comes back later
				// through onActivityResult.
				PicureCutUtil.getPictureFromIntent(this, type);
				break;
		}
	}

	/**
	 * 设备详情保存
	 */
	private void savePlug() {
		// canOperateDevice may reset the found flag on mSdb as a side effect before the writes.
		if (canOperateDevice(mSdb)) {
			modifyIcon();
			modifyName();
		} else {
			if (mSdb != null) {
				// The dialog is prefilled with the stored password, and its answer returns through
				// mMessagegHandler as message 2.
				showInputPwdDialog(mSdb.getSmartdevice_pwd());
			}
		}
	}

	/**
	 * Each branch writes to the node when one was passed in, and to the device otherwise.
	 */
	private void modifyIcon() {
		switch (mPicModify) {
			case DEFAULT:
				if (nodeBean == null) {
					mSdb.setSmartdevice_icon("");
					mDBSmartDeviceUtils.updateSmartDevice(mSdb);
				} else {
					nodeBean.node_icon = "";
					mDBSmartDeviceUtils.updateNode(nodeBean);
				}
				break;
			case CUSTOM:
				// The bitmap is written under getSaveIconName before that same name is recorded on
				// the device or node.
				FileUtil.getInstance().storeBmpInSD(mBitmap, FileUtil.getInstance().getSaveIconName());
				if (nodeBean == null) {
					mSdb.setSmartdevice_icon(FileUtil.getInstance().getSaveIconName());
					mDBSmartDeviceUtils.updateSmartDevice(mSdb);
				} else {
					nodeBean.node_icon = FileUtil.getInstance().getSaveIconName();
					mDBSmartDeviceUtils.updateNode(nodeBean);
				}
				break;
		}
	}

	/**
	 * A non-null pwd from the dialog is stored on the device, while null clears its found flag.
	 * After this the icon and the name are saved, as savePlug does.
	 */
	private void dealPreOperate(String pwd) {
		if (pwd != null) {
			mSdb.setSmartdevice_pwd(pwd);
			// The password change is written to the database at once, before the icon and the
			// name.
			mDBSmartDeviceUtils.updateSmartDevice(mSdb);
		} else {
			mSdb.setSmartdevice_find(0);
			mDBSmartDeviceUtils.updateSmartDevice(mSdb);
		}

		modifyIcon();
		modifyName();
	}

	/**
	 * 为墙壁开关插入一个默认节点并关闭页面
	 */
	private void scanWallSwitch(SmartDeviceBean sdb) {
		dbSmartDeviceUtils = new DBSmartDeviceUtils(this);
		SmartWallSwitch sws = new SmartWallSwitch();

		sws.setSmartdevice_mac(sdb.getSmartdevice_mac());
		sws.setSmartdevice_name(sdb.getSmartdevice_name());
		sws.setSmartdevice_icon(sdb.getSmartdevice_icon());
		sws.setSmartdevice_ssid(sdb.getSmartdevice_ssid());
		sws.setSmartdevice_pwd(sdb.getSmartdevice_pwd());
		sws.setSmartdevice_find(sdb.getSmartdevice_find());
		sws.setSmartdevice_type(sdb.getSmartdevice_type());

		// This local nodeBean hides the field of the same name, so the field and the activity's
		// own edit target stay unchanged.
		WallSwitchNodeBean nodeBean = new WallSwitchNodeBean();
		nodeBean.node_name = "\u672a\u547d\u540d";
		nodeBean.node_type = 3;
		nodeBean.node_num = 1;
		nodeBean.node_mac = "03:00:00:00:00:01";
		// Builds three copies of the placeholder joined by ':'. For example, "X:X:X:" has its
		// trailing colon cut off by the substring, giving "X:X:X".
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < 3; i++) {
			builder.append("未命名" + ":");
		}
		nodeBean.switchName = builder.substring(0, builder.length() - 1);
		// Links the new node to this device through the device's MAC.
		nodeBean.gateway_mac = sdb.getSmartdevice_mac();
		dbSmartDeviceUtils.insertNode(nodeBean);
		closeWaitting();
		finish();
	}

	private void showWaitting() {
		// The isShowing checks keep show and dismiss from running twice.
		if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
			mLoadingDialog.show();
		}
	}

	private void closeWaitting() {
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}

	private void refreshPlug86Data(SmartDeviceBean sdb) {
		// Sends the query with callbacks that do nothing, so any response is ignored.
		mSystemCenter.queryPlug86Rid(sdb,new NetCallBack() {
			@Override public void onOk(byte[] data) {}
			@Override public void onTimeout() {}
			@Override public void onNetError() {}
			@Override public void onAckError(byte code) {}
		});
	}

	private void setCleanRid(SmartDeviceBean sdb) {
		CleanBodyCommand command = new CleanBodyCommand();
		// CleanBodyCommand builds the register-ID command for this device, and SystemCenter sends
		// it.
		mSystemCenter.send(command.setRegisterIDCmd(sdb,new NetCallBack() {
			@Override public void onOk(byte[] data) {}
			@Override public void onTimeout() {}
			@Override public void onNetError() {}
			@Override public void onAckError(byte code) {}
		}));
	}

	private void modifyName() {
		String newName = mPlugNameEditText.getText().toString();
		// A blank or whitespace-only name is rejected with a notice, while an accepted name is
		// stored untrimmed.
		if (newName != null && newName.trim().length() != 0) {
			Intent intent = new Intent();
			// Saving a device sets no result. Saving a node returns its name, its icon and the
			// caller's "pos" extra with result code -1, which is RESULT_OK.
			if (nodeBean == null) {
				mSdb.setSmartdevice_name(newName);
				mDBSmartDeviceUtils.updateSmartDevice(mSdb);
			} else {
				nodeBean.node_name = newName;
				mDBSmartDeviceUtils.updateNode(nodeBean);
				intent.putExtra("name", nodeBean.node_name);
				intent.putExtra("icon", nodeBean.node_icon);
				intent.putExtra("pos", getIntent().getExtras().getInt("pos"));
				setResult(-1, intent);
			}
			ShowNotice.showShortNotice(ActivityDevicceInformation.this, MyTools.getString(this, R.string.modify_ok));
			// For PLUG86 and CLEANBODY devices a network request is sent first, and the thread
			// then sleeps 2000 ms before the activity closes.
			if (mSdb.getSmartType() == SmartDeviceBean.SmartDeviceType.PLUG86) {
				refreshPlug86Data(mSdb);
				try {
					Thread.sleep(2000L);
				} catch (InterruptedException e) {
				}
			} else if (mSdb.getSmartType() == SmartDeviceBean.SmartDeviceType.CLEANBODY) {
				setCleanRid(mSdb);
				try {
					Thread.sleep(2000L);
				} catch (InterruptedException e) {
				}
			}
			// Every accepted save ends by finishing the activity.
			close();
		} else {
			ShowNotice.showShortNotice(ActivityDevicceInformation.this, MyTools.getString(this, R.string.name_cannot_empty));
		}
	}

	private void showInputPwdDialog(String pwd) {
		// The stored password is passed to prefill the dialog, and mMessagegHandler receives its
		// result.
		mModifyPwdDialog = new DialogModifyPwd(this, R.style.MyDialog, R.layout.popup_modify_pwd, mMessagegHandler, pwd, 0);
		mModifyPwdDialog.show();
	}

	@Override public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	@Override protected void onDestroy() {
		super.onDestroy();
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// Camera: the saved picture file goes to a 150x150 crop, or an error notice shows when
			// there is no file.
			case 2: {// 拍照
				File file = PicureCutUtil.getPicSaveFile();
				if (file != null) {
					PicureCutUtil.startPhotoZoom(this, Uri.fromFile(file), 150, 150);
				} else {
					ShowNotice.showShortNotice(ActivityDevicceInformation.this, MyTools.getString(this, R.string.get_error));
				}
			}
			break;
			case 1:// 选择照片
				// Gallery: the picked URI goes to the same 150x150 crop. When data is null,
				// nothing changes.
				if (data != null) {
					PicureCutUtil.startPhotoZoom(this, data.getData(), 150, 150);
				}
				break;
			case 10:// 图片裁剪
			{
				// Crop result: the bitmap is previewed and marked CUSTOM, and it is only saved
				// when the user presses save.
				if (data != null) {
					mBitmap = PicureCutUtil.getCutPicture(this.getResources(), data);
					mPlugIconImageView.setImageBitmap(mBitmap);
					mPicModify = PicType.CUSTOM;
				}
			}
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	//返回键：震动后关闭
	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				VibrateUtil.vSimple(this,60);
				close();
				break;
		}
		// Only back is consumed; it vibrates and closes.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * Every exit path in this activity comes through here: the title button, the back key, a
	 * missing device and a finished save.
	 */
	private void close() {
		this.finish();
	}
}
