/*
 * Builds the settings screen: a title bar with a share button and a four-row list whose row
 * positions map one-to-one onto SETTING_TYPE. Tapping a row either opens the help or about screen
 * or, for the update row, fetches a version description from the server and compares its version
 * code with the installed one. If the server version is newer, it offers a download through the
 * system DownloadManager. Toggle changes inside the list come back as handler messages and are
 * saved to SystemPrefs. A download-completion receiver is registered when a download starts and
 * unregistered in onDestroy.
 */
package com.aldaza.tech.midi.smart.common.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.aldaza.tech.midi.smart.R;
import com.aldaza.tech.midi.smart.app.CompleteReceiver;
import com.aldaza.tech.midi.smart.app.MessageManager.MessageType;
import com.aldaza.tech.midi.smart.app.SystemConfig;
import com.aldaza.tech.midi.smart.app.SystemPrefs;
import com.aldaza.tech.midi.smart.common.adapter.SettingListViewAdapter;
import com.aldaza.tech.midi.smart.common.adapter.SettingListViewAdapter.SettingItem;
import com.aldaza.tech.midi.smart.common.adapter.SettingListViewAdapter.SettingType;
import com.aldaza.tech.midi.smart.common.bean.AppVersionBean;
import com.aldaza.tech.midi.smart.net.HttpCenter;
import com.aldaza.tech.midi.smart.utils.MyRecord;
import com.aldaza.tech.midi.smart.utils.MyTools;
import com.aldaza.tech.midi.smart.utils.Tool;
import com.aldaza.tech.midi.smart.utils.ViewClickVibrate;
import com.aldaza.tech.midi.smart.widget.LoadingDialog;
import com.aldaza.tech.midi.smart.widget.TitleView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;

public class FragmentSetting extends Fragment {

	/**
	 * The constant order must match the order rows are added in initData, because row positions
	 * and handler arg1 values are turned into constants by ordinal: position 0 is SHAKE, 1 UPDATE,
	 * 2 HELP, 3 ABOUT.
	 */
	enum SETTING_TYPE {
		SHAKE, UPDATE, HELP, ABOUT
	};
	
	private View mRootView;
	private FragmentActivity mActivity;
	private ListView mSettingListView;
	private TitleView mTitle;
	private ArrayList<SettingItem> mSettingList;
	private SettingListViewAdapter mSettingListAdapter;
	private LoadingDialog mLoadingDialog; 
	private CompleteReceiver receiver;
	private int versionCode = -1;
	
	/**
	 * Receives messages posted by the list adapter, which is given this handler in initData;
	 * msg.what is a MessageType ordinal, arg1 the row position and obj the new check state.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mMessageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			MessageType messageType = MessageType.values()[msg.what];
			switch (messageType) {
			case ENABLE_SETTING_MSG:
				// The cast unboxes obj, so the sender must put a Boolean there.
				dealEnable(msg.arg1, (boolean)msg.obj);
				break;
			default:
				MyRecord.RecordError("Unknown msg.", this);
			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_setting, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are looked up here rather than in onCreateView, since getView returns the inflated
		// layout only after onCreateView has returned.
		mActivity = getActivity();
		mRootView = getView();

		// initView must run first, because initData attaches the adapter to mSettingListView,
		// which initView assigns.
		initView();
		initData();
	}

	private void initView() {
		mTitle = (TitleView) mRootView.findViewById(R.id.setting_title);
		mTitle.removeLeftButton();
		mTitle.showTitleName(Tool.translate(getResources(), "设置", "Setting"));
		
		mTitle.setRightButton(R.drawable.btn_share_bg);
		
		// ViewClickVibrate's own onClick runs first, then the share screen opens with a slide-up
		// animation.
		mTitle.setRightButtonOnClickListener(new ViewClickVibrate(){
			@Override
			public void onClick(View v) {
				super.onClick(v);
				Intent mainIntent = new Intent(getActivity(), ActivityShare.class);
				startActivity(mainIntent);
				getActivity().overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
			}
		});
		
		mSettingListView = (ListView) mRootView.findViewById(R.id.setting_lv);

		mSettingListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switchToSub(position);
			}
		});
		
		final EditText stdModeTextEV = new EditText(mActivity);
		
		mTitle.setOnLongClickListener(new View.OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {
				return false;
			}
		});
	}

	private void initData() {
		mSettingList = new ArrayList<SettingItem>();

		// The shake row's toggle starts from the saved "Vibrate" preference, which is true when
		// nothing is stored yet, so it matches the key dealEnable writes.
		SettingItem item = new SettingItem(
				R.drawable.setting_shake,
				MyTools.getString(mActivity, R.string.setting_shake),
				R.drawable.toogle_btn_timing_on_off_bg, SystemPrefs.getPrefs(
						getActivity()).getBoolean("Vibrate", true),  
						false, "",SettingType.ACTION);
		mSettingList.add(item);

		StringBuffer info = new StringBuffer();

		SettingItem item1 = new SettingItem(R.drawable.setting_download, 
				MyTools.getString(mActivity,R.string.setting_soft_update),
				0, false, false, info.toString(),SettingType.INFO);
		mSettingList.add(item1);
		
		SettingItem item2 = new SettingItem(R.drawable.setting_help, 
				MyTools.getString(mActivity, R.string.setting_help),
				0, false, false, "",SettingType.SIMPLE);
		mSettingList.add(item2);

		SettingItem item3 = new SettingItem(R.drawable.setting_about, 
				MyTools.getString(mActivity, R.string.setting_about_us),
				0,false, false, "",SettingType.SIMPLE);
		mSettingList.add(item3);

		
		// Passing mMessageHandler to the adapter is how toggle taps reach dealEnable.
		mSettingListAdapter = new SettingListViewAdapter(mActivity,
				mSettingList, mMessageHandler);

		mSettingListView.setAdapter(mSettingListAdapter);
		mSettingListAdapter.notifyDataSetChanged();
		
		mLoadingDialog = new LoadingDialog(getActivity()); 
	}

	private void switchToSub(int position) {
		Intent mainIntent = null;
		// A position past the last constant would throw ArrayIndexOutOfBoundsException; SHAKE taps
		// fall to default and do nothing here.
		SETTING_TYPE type = SETTING_TYPE.values()[position];

		switch (type) {
		case UPDATE:
			checkVersion();
			break;
		case HELP:
			mainIntent = new Intent(mActivity, ActivityGuide.class);
			break;
		case ABOUT:
			mainIntent = new Intent(mActivity, ActivityAbout.class);
			break;
		default:
			break;
		}
		if (mainIntent != null)
			startActivity(mainIntent);
	}

	//获取当前应用程序版本号
	private int getVersion(){
		// Returns the installed versionCode; if the package lookup throws, Integer.MAX_VALUE is
		// returned, so no server version can compare greater and no update is offered.
		PackageManager manager;
		PackageInfo info = null;
		int versionCode;
		try {
			manager = getActivity().getPackageManager();
			info = manager.
				getPackageInfo(getActivity().getPackageName(), 0);
			versionCode = info.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
			versionCode = Integer.MAX_VALUE;
		}
		return versionCode;
	}
	
	
	
	/**
	 * Written by the HTTP callback and read by the UI-thread check and by showUpdataDialog, so it
	 * always holds the latest parsed reply.
	 */
	private AppVersionBean  bean;
	private void checkVersion(){
		String url = "http://" + SystemConfig.SERVER_IP + "/app/xiaoai/xiaoai.json";
		HttpCenter.getInstance().send(getActivity(), url, null, new HttpCenter.Callback(){
			@Override
			public void onResponse(String data) {
				Gson gs = new Gson();
				try {
					// Malformed JSON sets bean to null, which the UI-thread check then treats as
					// no reply.
					bean = gs.fromJson(data, AppVersionBean.class);
				} catch (JsonSyntaxException e) {
					bean = null;
				}
				//校验版本
				mActivity.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						// An empty or unreadable reply, or one after the screen has gone, shows nothing.
						if (bean == null || getActivity() == null) {
							return;
						}
						// Example: a server vercode of 12 against an installed 11 shows the
						// dialog; a vercode of 11 or less shows the up-to-date toast instead.
						if(bean.getVercode() > getVersion()){
							showUpdataDialog();
						}else{
							Toast.makeText(getActivity(), R.string.latestversion, Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		});
	}	
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// receiver is set only once the user starts a download, so it stays null otherwise and
		// nothing is unregistered.
		if(receiver != null)
		{
			getActivity().unregisterReceiver(receiver);
		}
	}

	private void showUpdataDialog() {
		
		// Reads bean's message, download URL and file name, so it must only be called after
		// checkVersion has stored a non-null bean.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("有新的版本");
		builder.setCancelable(true);
		builder.setMessage(bean.getAppnew());
		builder.setNegativeButton("立即更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Toast.makeText(mActivity, "开始下载", Toast.LENGTH_SHORT).show();
				DownloadManager downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
				// The request saves the file under the public Downloads directory with the apk
				// name from the server, typed as an Android package archive.
				DownloadManager.Request request = new DownloadManager.Request(Uri.parse(bean.getDownloadpath()));
				request.setMimeType("application/vnd.android.package-archive");
				request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, bean.getApkname());
				downloadManager.enqueue(request);
				// CompleteReceiver listens for DownloadManager's completion broadcast from right
				// after the enqueue, and onDestroy unregisters it.
				receiver = new CompleteReceiver(); 
				getActivity().registerReceiver(receiver,
						new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));  
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("下次再说", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	private void dealEnable(int pos, boolean ischecked){
		// Only the SHAKE and UPDATE rows have their toggle state saved; other positions leave
		// preferences untouched.
		SETTING_TYPE type = SETTING_TYPE.values()[pos];
		switch (type) {
		case UPDATE:
			SystemPrefs.getPrefs(getActivity()).putBoolean("Update",ischecked);
			break;
		case SHAKE:
			SystemPrefs.getPrefs(getActivity()).putBoolean("Vibrate",ischecked);
			break;
		}
	}
}
