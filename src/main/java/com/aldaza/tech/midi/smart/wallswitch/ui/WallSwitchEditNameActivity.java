/*
 * Renames up to three switch channels of one wall-switch device. initView picks the device bean by
 * the "type" extra and shows as many name rows as the "wallswitchnum" extra. It fills those rows
 * from the colon-separated names stored in the bean's ip field. save_to_db joins the edited names
 * with colons, writes them through DBSmartDeviceUtils.updateNode with the node's other columns,
 * puts them back into the bean, and finishes.
 */
package com.aldaza.tech.midi.smart.wallswitch.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableRow;

import cn.l15.smart_home_library.db.DBSmartDeviceUtils;
import cn.l15.smart_home_library.db.SmartDeviceBean;
import cn.l15.smart_home_library.db.WallSwitchNodeBean;

import com.aldaza.tech.midi.smart.R;
import com.aldaza.tech.midi.smart.utils.VibrateUtil;
import com.aldaza.tech.midi.smart.utils.ViewClickVibrate;
import com.aldaza.tech.midi.smart.wallswitch.entity.SmartWallSwitch;
import com.aldaza.tech.midi.smart.wallswitch.ui.version30.MotionControlFragment;
import com.aldaza.tech.midi.smart.wallswitch.ui.version30.NodeFragment;
import com.aldaza.tech.midi.smart.wallswitch.ui.version30.SceneControlFragment;
import com.aldaza.tech.midi.smart.wallswitch.ui.version30.WallSwitchActivity;
import com.aldaza.tech.midi.smart.widget.TitleView;

public class WallSwitchEditNameActivity extends Activity implements View.OnClickListener{
	
	
	private TitleView mTitle;
	private Button mButton;
	private TableRow mTableRow[];
	private EditText mWallSwitchPlugNameEditText[];
	/**
	 * Number of name rows shown and saved; the row and edit arrays hold three, so it must be 0 to
	 * 3.
	 */
	private int mChoose;
	private int mId;
	private DBSmartDeviceUtils mDBSmartDeviceUtils;
	private SmartDeviceBean mSdb;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wall_switch_edit_name);
		initView();

		
	
	}

	public void initView(){
		mTitle = (TitleView)findViewById(R.id.wallswitch_edit_title);
		mTitle.setLeftButton(R.drawable.title_btn_back);
		mTitle.setLeftButtonOnClickListener(new ViewClickVibrate() {			
			@Override
			public void onClick(View v) {
				super.onClick(v);
				myexit();				
			}
			
		});
		mTitle.showTitleName("墙壁开关名称修改");
		
		mId = getIntent().getExtras().getInt(ActivityWallSwitch.class.getName());
		mChoose = getIntent().getExtras().getInt("wallswitchnum", 0);
		// type 0 uses WallSwitchActivity.wallSwitch, 1 the scene list, 2 the motion list, and any
		// other value the node list; "pos" defaults to 0.
		int type=getIntent().getIntExtra("type", 0);
        if(type==0){
            mSdb = WallSwitchActivity.wallSwitch;
        }else if(type==1){
            mSdb = SceneControlFragment.list.get(getIntent().getIntExtra("pos", 0));
        }else  if(type==2){
            mSdb = MotionControlFragment.list.get(getIntent().getIntExtra("pos",0));
        }else {
             mSdb = NodeFragment.list.get(getIntent().getIntExtra("pos", 0));
        }

		
		mTableRow = new TableRow[3];
		mWallSwitchPlugNameEditText = new EditText[3];
		
		mTableRow[0] = (TableRow)findViewById(R.id.wallswitch_plug1);
		mTableRow[1] = (TableRow)findViewById(R.id.wallswitch_plug2);
		mTableRow[2] = (TableRow)findViewById(R.id.wallswitch_plug3);
		
		mButton = (Button)findViewById(R.id.wallswitch_name_save);
		mButton.setOnClickListener(this);
		
		mWallSwitchPlugNameEditText[0] = (EditText)findViewById(R.id.wallswitch_plug1_name_edittext);
		mWallSwitchPlugNameEditText[1] = (EditText)findViewById(R.id.wallswitch_plug2_name_edittext);
		mWallSwitchPlugNameEditText[2] = (EditText)findViewById(R.id.wallswitch_plug3_name_edittext);
		//根据选择的墙壁开关路数，决定添加几个修改名称的输入框
		for(int i = 0;i < 3;i++){
			// All rows start hidden, then the first mChoose are shown; e.g. mChoose 2 shows plug1
			// and plug2 while plug3 stays invisible but keeps its space.
			mTableRow[i].setVisibility(View.INVISIBLE);
		}
		// Plug names are kept colon-separated in the device's ip field
		String ipName=mSdb.getSmartdevice_ip();
        Log.e("devtag", ipName);
		String name[]={"未命名","未命名","未命名"};
        // Values of three characters or fewer keep the placeholders; longer ones are split on ':',
        // so "A:B" yields two names.
        if(ipName.length()>3){
            name=ipName.split(":");
        }
		for(int i = 0;i < mChoose;i++){
			mTableRow[i].setVisibility(View.VISIBLE);
			// Guards rows that the split did not cover; with "A:B" and mChoose 3, the third row
			// gets the placeholder.
			mWallSwitchPlugNameEditText[i].setText(i < name.length ? name[i] : "未命名");
		}
		
		//db
		mDBSmartDeviceUtils=new DBSmartDeviceUtils(this);

	}
	
	private void myexit(){
		finish();
	}

	private void save_to_db(){
		//数据库
        String name[]={"未命名","未命名","未命名"};
        // Rows past mChoose keep the placeholder, so the stored string always has three parts;
        // e.g. mChoose 1 with "Lamp" stores "Lamp:" followed by two placeholders.
        for(int i=0;i<mChoose;i++){
            name[i]=mWallSwitchPlugNameEditText[i].getText().toString();
        }
        Log.e("devtag", "name "+name[0]);
        WallSwitchNodeBean wallSwitchNodeBean=new WallSwitchNodeBean();
        wallSwitchNodeBean.node_mac=mSdb.getSmartdevice_mac();
        // update writes every column: the node's other columns are kept as loaded
        wallSwitchNodeBean.node_name=mSdb.getSmartdevice_name();
        wallSwitchNodeBean.node_icon=mSdb.getSmartdevice_icon();
        // These casts require mSdb to be a SmartWallSwitch; any other bean type throws
        // ClassCastException here.
        wallSwitchNodeBean.gateway_mac=((SmartWallSwitch) mSdb).gateway_mac;
        wallSwitchNodeBean.node_type=((SmartWallSwitch) mSdb).type;
        wallSwitchNodeBean.node_num=((SmartWallSwitch) mSdb).openNum;
        wallSwitchNodeBean.switchName=name[0]+":"+name[1]+":"+name[2];
        mDBSmartDeviceUtils.updateNode(wallSwitchNodeBean);
        // The in-memory bean gets the joined names too, so the object held by the source list or
        // activity carries them without a reload.
        mSdb.setSmartdevice_ip(wallSwitchNodeBean.switchName);



		// The screen closes only after the update call returns.
		finish();
	}
	
	/**
	 * Every click vibrates; only the save button has an action.
	 */
	public void onClick(View v) {
		VibrateUtil.vSimple(this, 60);
		switch(v.getId()){
		case R.id.wallswitch_name_save:
			save_to_db();
			break;
		default:
			break;
		}
	}
	
}
