/*
 * Binds SmartDeviceBean devices to list rows and lets the user switch a device on or off, open the
 * O2 history, or remove devices. The adapter runs in one of two modes. In SHOW, each row shows
 * online state, a toggle or status text chosen by device type. In EDIT, only the delete button is
 * shown. getView fills the row from the bean cast to its concrete class by getSmartType, then
 * applies the mode's visibility, then attaches click listeners. These either change the shared
 * list or post messages to the caller's Handler, and removed beans collect in mDeleteList for
 * getDeleteData.
 */
package com.aldaza.tech.midi.smart.common.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.l15.smart_home_library.db.SmartDeviceBean;

import com.aldaza.tech.midi.smart.R;
import com.aldaza.tech.midi.smart.air.entity.SmartAir;
import com.aldaza.tech.midi.smart.cleanbody.model.CleanBodyBean;
import com.aldaza.tech.midi.smart.cleanwater.entity.SmartCleanwater;
import com.aldaza.tech.midi.smart.detector.entity.SmartDetector;
import com.aldaza.tech.midi.smart.o2.entity.SmartO2;
import com.aldaza.tech.midi.smart.plug.entity.SmartPlug;
import com.aldaza.tech.midi.smart.plug86.entity.SmartPlug86;
import com.aldaza.tech.midi.smart.utils.FileUtil;
import com.aldaza.tech.midi.smart.utils.VibrateUtil;
import com.aldaza.tech.midi.smart.wallswitch.entity.SmartWallSwitch;
import com.aldaza.tech.midi.smart.warm.entity.SmartWarm;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc ListView适配器  
 *
 */
public class DeviceListViewAdapter extends BaseAdapter {
	/**
	 * These are the Message.what codes posted to mHandler; a receiver tells toggle clicks from O2
	 * history clicks by them.
	 */
	public static final int OPEN_CLOSE_MSG = 1;
	public static final int O2_HISTORY = 3;
	/**
	 * The mode only changes which row controls are visible; data is bound the same way in both
	 * modes.
	 */
	public static enum DeviceListStatue {
		SHOW,	// 在不同Frame不同模式下,List显示的内容不同
		EDIT,
	};
	
	private Context mContext;
	private List<SmartDeviceBean> mDataList = null;
	/**
	 * Collects beans removed by the delete button, in click order. It is emptied each time EDIT is
	 * set, and switching to SHOW leaves it intact so the caller can still read it.
	 */
	private List<SmartDeviceBean> mDeleteList = null;
	private LayoutInflater mLI;
	private DeviceListStatue mListStatue;	// 列表状态
	/**
	 * Refers to this adapter so that the anonymous delete listener can call notifyDataSetChanged.
	 */
	private BaseAdapter mAdapter;
	/**
	 * Receives every toggle and O2 history click, so it must be set before any row can be clicked.
	 */
	private Handler mHandler;
	
	/**
	 * 
	 * @param context
	 * @param dataList
	 * @param handler
	 * @param state：listview状态，两种状态：
	 * 				1.SHOW即正常展示设备；
	 * 				2.EDIT删除模式，点击删除时，代表删除这个设备
	 */
	public DeviceListViewAdapter(Context context, 
    							 List<SmartDeviceBean> dataList,
    							 Handler handler, DeviceListStatue state){
		mHandler = handler;
		mContext = context;
		mDataList = dataList;
		mListStatue = state;
		mLI = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mAdapter = this;
		mDeleteList = new ArrayList<SmartDeviceBean>();
	}
	
	public boolean isEditStatue(){
		return (mListStatue == DeviceListStatue.EDIT);
	}
	
	/**
	 * Setting the field does not redraw the visible rows; they pick up the new mode on their next
	 * getView, for example after notifyDataSetChanged. Entering EDIT empties mDeleteList so each
	 * edit session starts with no deletions.
	 */
	public void setmListStatue(DeviceListStatue mListStatue) {
		this.mListStatue = mListStatue;
		switch(mListStatue){
		case EDIT:
			mDeleteList.clear();
		case SHOW:
		default:
			break;
		}
	}

	/**
	 * @desc Total number of items in this adapter
	 */
	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the device name rather than the bean.
		return mDataList.get(position).getSmartdevice_name();
	}

	@Override
	public long getItemId(int position) {
		// Ids are list positions, so they shift when a row above is deleted.
		return position;
	}

	@Override
	public View getView(final int position, View convertview, ViewGroup group) {
		final ListItemHolder holder;
		// A row is inflated only when no recycled view is offered. All eight controls are looked
		// up once and cached in the tag holder.
		if(null == convertview){
			holder = new ListItemHolder();
			convertview = mLI.inflate(R.layout.fragment_device_listview_item , null);
			holder.icon = (ImageView)convertview.findViewById(R.id.device_icon);
			holder.name = (TextView)convertview.findViewById(R.id.device_name);
			holder.state = (TextView)convertview.findViewById(R.id.device_state);
			holder.online = (ImageView)convertview.findViewById(R.id.device_online);
			holder.enableBtn = (ToggleButton)convertview.findViewById(R.id.device_enable_toggle_btn);
			holder.deleteBtn = (ImageView)convertview.findViewById(R.id.device_delete_btn);
			holder.levelTv = (TextView)convertview.findViewById(R.id.device_detector_level_tv);
			holder.o2HistoryBtn = (Button)convertview.findViewById(R.id.o2_history_btn);
			convertview.setTag(holder);
		}else{
			holder = (ListItemHolder)convertview.getTag();
		}
		
		// The bean is cast below according to getSmartType. A bean whose class does not match its
		// type throws ClassCastException.
		SmartDeviceBean info = mDataList.get(position);
		if (info != null) {
			holder.name.setText(info.getSmartdevice_name());
			holder.icon.setImageBitmap(getmIcon(info, mContext.getResources()));
			
			// Each case sets the online icon and, where the type has them, the toggle's checked
			// state or the status text. setChecked does not fire the OnClickListener attached
			// later, so binding never posts messages.
			switch(info.getSmartType()){
			case PLUG:
				SmartPlug sp = (SmartPlug)info;
				if(sp.isOnline()){
					// 设备在线
					holder.online.setImageResource(R.drawable.online);
				}else{
					// 设备离线, 改变启用禁用按钮状态
					holder.online.setImageResource(R.drawable.outline);
					// Only the offline branch touches the toggle's selected state.
					holder.enableBtn.setSelected(false);
				}
				// 启用禁用按钮
				if(sp.isOn()){
		        	holder.enableBtn.setChecked(true);
		        }else{
		        	holder.enableBtn.setChecked(false);
		        }
				break;
			case WARM:
				SmartWarm sw = (SmartWarm)info;
				if(sw.isOnline()){
					// 设备在线
					holder.online.setImageResource(R.drawable.online);
				}else{
					// 设备离线, 改变启用禁用按钮状态
					holder.online.setImageResource(R.drawable.outline);
					holder.enableBtn.setSelected(false);
				}
				// 启用禁用按钮
				if(sw.isOn()){
		        	holder.enableBtn.setChecked(true);
		        }else{
		        	holder.enableBtn.setChecked(false);
		        }
				break;
			case WALLSWITCH:
				SmartWallSwitch sws = (SmartWallSwitch)info;
				if(sws.isOnline()){
					// 设备在线
					holder.online.setImageResource(R.drawable.online);
				}else{
					// 设备离线, 改变启用禁用按钮状态
					holder.online.setImageResource(R.drawable.outline);
					holder.enableBtn.setSelected(false);
				}
				// 启用禁用按钮
				if(sws.isOn()){
		        	holder.enableBtn.setChecked(true);
		        }else{
		        	holder.enableBtn.setChecked(false);
		        }
				break;
			case PLUG86:
			// ANTIGAME beans are handled as SmartPlug86 and must be instances of it.
			case ANTIGAME:
				SmartPlug86 sp86 = (SmartPlug86) info;
				if(sp86.isOnline()){
					// 设备在线
					holder.online.setImageResource(R.drawable.online);
				}else{
					// 设备离线, 改变启用禁用按钮状态
					holder.online.setImageResource(R.drawable.outline);
					holder.enableBtn.setSelected(false);
				}

				// 启用禁用按钮
				if(sp86.isOn()){
					holder.enableBtn.setChecked(true);
				}else{
					holder.enableBtn.setChecked(false);
				}
				break;
	        case DETECTOR:
	        	// 离线状态下不能改变其启用禁用状态
	        	SmartDetector sd = (SmartDetector)info;
	        	if(sd.ismOnline()){
	        		// 设备在线
	        		holder.online.setImageResource(R.drawable.online);
					// Maps five levels to three labels: LEVEL1 to 优, LEVEL2 and LEVEL3 to 良,
					// LEVEL4 and LEVEL5 to 污染. A level without a case leaves the text the view
					// already had.
					switch(sd.mDetectorParams.getLevel()){
					case LEVEL1:
						holder.levelTv.setText("优");
						break;
					case LEVEL2:
						holder.levelTv.setText("良");
						break;
					case LEVEL3:
						holder.levelTv.setText("良");
						break;
					case LEVEL4:
						holder.levelTv.setText("污染");
						break;
					case LEVEL5:
						holder.levelTv.setText("污染");
						break;
					}
	        	}else{
	        		// 设备离线, 改变启用禁用按钮状态
	        		holder.online.setImageResource(R.drawable.outline);
					holder.levelTv.setText(" ");
	        		holder.enableBtn.setSelected(false);
	        	}
	        	break;
	        case AIR:
	        	SmartAir sa = (SmartAir)info;
	        	if(sa.ismOnline()){
	        		// 设备在线
	        		holder.online.setImageResource(R.drawable.online);
					// This is the same mapping as the detector except LEVEL4, which shows 轻
					// instead of 污染.
					switch(sa.mAirParams.getLevel()){
						case LEVEL1:
							holder.levelTv.setText("优");
							break;
						case LEVEL2:
							holder.levelTv.setText("良");
							break;
						case LEVEL3:
							holder.levelTv.setText("良");
							break;
						case LEVEL4:
							holder.levelTv.setText("轻");
							break;
						case LEVEL5:
							holder.levelTv.setText("污染");
							break;
					}
	        	}else{
	        		// 设备离线, 改变启用禁用按钮状态
	        		holder.online.setImageResource(R.drawable.outline);
					holder.levelTv.setText(" ");
	        		holder.enableBtn.setSelected(false);
	        	}
	        	// 启用禁用按钮
	        	if(sa.ismPower()){
		        	holder.enableBtn.setChecked(true);
		        }else{
		        	holder.enableBtn.setChecked(false);
		        }
	        	break;
			case O2:
				SmartO2 so = (SmartO2)info;
				if(so.ismOnline()){
					// 设备在线
					holder.online.setImageResource(R.drawable.online);
					// Builds the status from two flags. Both on gives 制氧、雾化打开, only ismWuhua gives
					// 雾化打开, and neither gives 停止工作. The separator is added only when text already
					// exists, and 打开 only when at least one flag is on.
					StringBuffer sb = new StringBuffer();
					if(so.ismMakeO2()){
						sb.append("制氧");
					}
					if(so.ismWuhua()){
						if(sb.length()>0){
							sb.append("、");
						}
						sb.append("雾化");
					}
					if(sb.length()>0){
						sb.append("打开");
					}
					if(sb.length()==0){
						sb.append("停止工作");
					}
					holder.levelTv.setText(sb.toString());
					// The history button is hidden while the device is online and shown while
					// offline. show() leaves it untouched for O2, so this setting survives in
					// SHOW, while edit() hides it.
					holder.o2HistoryBtn.setVisibility(View.GONE);
				}else{
					// 设备离线
					holder.online.setImageResource(R.drawable.outline);
					holder.levelTv.setText("");
					holder.enableBtn.setSelected(false);
					holder.o2HistoryBtn.setVisibility(View.VISIBLE);
				}
				break;
			case CLEANWATER:
				SmartCleanwater cleanwater = (SmartCleanwater)info;
				if(cleanwater.isOnline()){
					holder.online.setImageResource(R.drawable.online);
				}else{
					holder.online.setImageResource(R.drawable.outline);
					holder.levelTv.setText("");
					holder.enableBtn.setSelected(false);
				}
				break;
			case CLEANBODY:
				CleanBodyBean cleanbody = (CleanBodyBean)info;
				// The int state is compared with the DISCONNECT ordinal, so any other value counts
				// as online.
				if(cleanbody.state==CleanBodyBean.STATE_TYPE.DISCONNECT.ordinal()){
					holder.online.setImageResource(R.drawable.outline);
					holder.levelTv.setText("");
					holder.enableBtn.setSelected(false);
				}else {
					holder.online.setImageResource(R.drawable.online);
				}
				break;
	        }
			
			// 更具不同的状态，显示不同控件
			if(isEditStatue()){
				holder.edit(info.getSmartType());
			}else{
				holder.show(info.getSmartType());
			}
			
		}
		// Listeners are re-attached on every bind because each captures this call's position.
		// Without this, a recycled view would act on the row it showed before.
		holder.deleteBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				VibrateUtil.vSimple(mContext, 60);
				// The bean is recorded before removal. Since mDataList is the caller's own list
				// object, the removal changes that list. notifyDataSetChanged then rebinds the
				// visible rows so their captured positions match the shorter list: deleting
				// position 1 of 3 makes the former position 2 rebind as 1.
				mDeleteList.add(mDataList.get(position));
				mDataList.remove(position);
				mAdapter.notifyDataSetChanged();
			}
			
		});
		holder.enableBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// A ToggleButton flips its checked state before the click listener runs, so obj
				// carries the new state as a Boolean and arg1 carries the row's position in the
				// current list.
				Message message = Message.obtain();
				message.arg1 = position;
				message.what = OPEN_CLOSE_MSG;
				ToggleButton mBtnSwitch = (ToggleButton)v;
				message.obj = mBtnSwitch.isChecked();
				mHandler.sendMessage(message);
			}
			
		});
		holder.o2HistoryBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Only the position is sent; the receiver looks the device up itself.
				Message message = Message.obtain();
				message.arg1 = position;
				message.what = O2_HISTORY;
				mHandler.sendMessage(message);
			}

		});

		return convertview;
	}
	
	/**
	 * @desc 获取删除列表
	 * @return
	 */
	public List<SmartDeviceBean> getDeleteData(){
		// Returns the live list rather than a copy, so later deletions, and the clear when EDIT is
		// set, show through this reference.
		return mDeleteList;
	}
	
	/** 设备iamge bitmap
	 * @param info
	 * @param r
	 * @return
	 */
	public Bitmap getmIcon(SmartDeviceBean info, Resources r ){
		Bitmap bmp = null;
		if(info.getSmartdevice_icon().equals("")){
			switch(info.getSmartType()){
	        case DETECTOR:
	        	bmp = BitmapFactory.decodeResource(r, R.drawable.device_type_detector_medium);
	        	break;
	        case AIR:
	        	bmp = BitmapFactory.decodeResource(r, R.drawable.device_type_air_medium);
	        	break;
	        case PLUG:
	        	bmp = BitmapFactory.decodeResource(r, R.drawable.plug_default_icon_medium);
	        	break;
			case WARM:
				bmp = BitmapFactory.decodeResource(r, R.drawable.device_type_warm_medium);
				break;
			case WALLSWITCH:
				bmp = BitmapFactory.decodeResource(r, R.drawable.device_type_switch_medium);
				break;
			case PLUG86:
				bmp = BitmapFactory.decodeResource(r, R.drawable.plug_default_icon_medium);
				break;
			case ANTIGAME:
				bmp = BitmapFactory.decodeResource(r, R.drawable.device_type_antigame_medium);
				break;
			case O2:
				bmp = BitmapFactory.decodeResource(r, R.drawable.device_type_o2_medium);
				break;
			case CLEANWATER:
				bmp = BitmapFactory.decodeResource(r, R.drawable.device_type_cleanwater_medium);
				break;
			case CLEANBODY:
				bmp = BitmapFactory.decodeResource(r, R.drawable.device_type_cleanbody_medium);
				break;
			case SENSE:
				bmp =  BitmapFactory.decodeResource(r, R.drawable.device_type_sense_medium);
				break;
	        }
		}else{
			bmp = FileUtil.getInstance().getBitmap(info.getSmartdevice_icon());
			if(null == bmp){
				switch(info.getSmartType()){
		        case DETECTOR:
		        	bmp = BitmapFactory.decodeResource(r, R.drawable.device_type_detector_medium);
		        	break;
		        case AIR:
		        	bmp = BitmapFactory.decodeResource(r, R.drawable.device_type_air_medium);
		        	break;
		        case PLUG:
		        	bmp = BitmapFactory.decodeResource(r, R.drawable.plug_default_icon_medium);
		        	break;
				case WARM:
					bmp = BitmapFactory.decodeResource(r, R.drawable.device_type_warm_medium);
					break;
				case WALLSWITCH:
					bmp = BitmapFactory.decodeResource(r, R.drawable.device_type_switch_medium);
					break;
				case PLUG86:
					bmp = BitmapFactory.decodeResource(r, R.drawable.plug_default_icon_medium);
					break;
				case ANTIGAME:
					bmp = BitmapFactory.decodeResource(r, R.drawable.device_type_antigame_medium);
					break;
				case O2:
					bmp = BitmapFactory.decodeResource(r, R.drawable.device_type_o2_medium);
					break;
				case CLEANWATER:
					bmp = BitmapFactory.decodeResource(r, R.drawable.device_type_cleanwater_medium);
					break;
				case CLEANBODY:
					bmp = BitmapFactory.decodeResource(r, R.drawable.device_type_cleanbody_medium);
					break;
				case SENSE:
					bmp =  BitmapFactory.decodeResource(r, R.drawable.device_type_sense_medium);
					break;
		        }
			}
		}
	
		return bmp;
	}
	
	/**
	 * @desc ListView每个item Holder
	 *
	 */
	private class ListItemHolder{
		ImageView icon; 			// 设备图标
		TextView name;				// 设备名称
		TextView state;				// 设备状态
		ImageView online;			// 设备是否在线
		TextView levelTv;			// 设备污染程度
		ToggleButton enableBtn;		// 启动禁用
		ImageView deleteBtn;		// 删除按钮
		Button o2HistoryBtn;		// 历史记录按钮
		
		/** 根据不同型号的设备显示UI样式
		 * @param type
		 */
		public void show(SmartDeviceBean.SmartDeviceType type){
			switch(type){
			case DETECTOR:
				online.setVisibility(View.VISIBLE);
				deleteBtn.setVisibility(View.GONE);
				enableBtn.setVisibility(View.GONE);
				state.setVisibility(View.GONE);
				levelTv.setVisibility(View.VISIBLE);
				o2HistoryBtn.setVisibility(View.GONE);
				break;
			case AIR:
				online.setVisibility(View.VISIBLE);
				deleteBtn.setVisibility(View.GONE);
				enableBtn.setVisibility(View.VISIBLE);
				state.setVisibility(View.GONE);
				levelTv.setVisibility(View.GONE);
				o2HistoryBtn.setVisibility(View.GONE);
				break;
			case PLUG:
				online.setVisibility(View.VISIBLE);
				deleteBtn.setVisibility(View.GONE);
				enableBtn.setVisibility(View.VISIBLE);
				state.setVisibility(View.VISIBLE);
				levelTv.setVisibility(View.GONE);
				o2HistoryBtn.setVisibility(View.GONE);
				break;
			case WARM:
				online.setVisibility(View.VISIBLE);
				deleteBtn.setVisibility(View.GONE);
				enableBtn.setVisibility(View.VISIBLE);
				state.setVisibility(View.VISIBLE);
				levelTv.setVisibility(View.GONE);
				o2HistoryBtn.setVisibility(View.GONE);
				break;
			case WALLSWITCH:
				online.setVisibility(View.VISIBLE);
				deleteBtn.setVisibility(View.GONE);
				enableBtn.setVisibility(View.GONE);
				state.setVisibility(View.VISIBLE);
				levelTv.setVisibility(View.GONE);
				o2HistoryBtn.setVisibility(View.GONE);
				break;
			case PLUG86:
			case ANTIGAME:
				online.setVisibility(View.VISIBLE);
				deleteBtn.setVisibility(View.GONE);
				enableBtn.setVisibility(View.VISIBLE);
				state.setVisibility(View.VISIBLE);
				levelTv.setVisibility(View.GONE);
				o2HistoryBtn.setVisibility(View.GONE);
				break;
			case O2:
				online.setVisibility(View.VISIBLE);
				deleteBtn.setVisibility(View.GONE);
				enableBtn.setVisibility(View.GONE);
				state.setVisibility(View.GONE);
				levelTv.setVisibility(View.VISIBLE);
				break;
			case CLEANWATER:
				online.setVisibility(View.VISIBLE);
				deleteBtn.setVisibility(View.GONE);
				enableBtn.setVisibility(View.VISIBLE);
				state.setVisibility(View.VISIBLE);
				levelTv.setVisibility(View.GONE);
				o2HistoryBtn.setVisibility(View.GONE);
				break;
			case CLEANBODY:
				online.setVisibility(View.VISIBLE);
				deleteBtn.setVisibility(View.GONE);
				enableBtn.setVisibility(View.GONE);
				state.setVisibility(View.VISIBLE);
				levelTv.setVisibility(View.GONE);
				o2HistoryBtn.setVisibility(View.GONE);
				break;
			case SENSE:
				online.setVisibility(View.GONE);
				deleteBtn.setVisibility(View.GONE);
				enableBtn.setVisibility(View.VISIBLE);
				state.setVisibility(View.VISIBLE);
				levelTv.setVisibility(View.GONE);
				o2HistoryBtn.setVisibility(View.GONE);
				break;
			}
		}
		
		/** 根据不同的编辑状态设置某些控件显示不显
		 * @param type
		 */
		public void edit(SmartDeviceBean.SmartDeviceType type){
			online.setVisibility(View.GONE);
			deleteBtn.setVisibility(View.VISIBLE);
			enableBtn.setVisibility(View.GONE);
			state.setVisibility(View.GONE);
			levelTv.setVisibility(View.GONE);
			o2HistoryBtn.setVisibility(View.GONE);
		}
	}
}
