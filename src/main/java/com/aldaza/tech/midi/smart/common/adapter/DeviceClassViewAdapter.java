/*
 * Binds a list of SmartDeviceItem entries to rows that show a device name and icon, reusing row
 * views through a holder stored in each view's tag. getView inflates a row only when no recycled
 * view is supplied, then fills it from the item at that position. getlocalIcon picks the bitmap,
 * preferring the stored icon value and otherwise a bundled drawable chosen by device type. The
 * list is held by reference, so changes the caller makes to it appear once the adapter is
 * refreshed.
 */
package com.aldaza.tech.midi.smart.common.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldaza.tech.midi.smart.R;
import com.aldaza.tech.midi.smart.utils.FileUtil;

import java.util.List;

/**
 * @desc ListView适配器  
 *
 */
public class DeviceClassViewAdapter extends BaseAdapter {

	/**
	 * This is the same list object the caller passes in. getCount and getView read it directly, so
	 * it must not be null.
	 */
	private List<SmartDeviceItem> mDataList = null;
	
	private LayoutInflater mLI;
	private Context mContext;
	private BaseAdapter mAdapter;
	
	public DeviceClassViewAdapter(Context context, List<SmartDeviceItem> dataList){
		mContext = context;
		mLI = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mDataList = dataList;
		mAdapter = this;
	}
	
	/**
	 * @desc Total number of items in this adapter
	 */
	@Override
	public int getCount() {
		return mDataList.size();
	}

	/**
	 * Neither getItem nor getItemId carries data here: every position yields null and id 0, so
	 * rows are addressed only by their index in mDataList.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertview, ViewGroup group) {
		final ListItemHolder holder;
		// A row is inflated only when the list has no view to recycle. The holder goes into the
		// view's tag so that a recycled row skips the findViewById lookups.
		if(null == convertview){
			holder = new ListItemHolder();
			// Inflating with a null parent means the inflater does not apply the row root's layout
			// params from the XML.
			convertview = mLI.inflate(R.layout.frame_device_class_listview_item , null);
			holder.icon = (ImageView)convertview.findViewById(R.id.device_icon);
			holder.name = (TextView)convertview.findViewById(R.id.device_name);
			convertview.setTag(holder);
		}else{
			holder = (ListItemHolder)convertview.getTag();
		}
		
		SmartDeviceItem info = mDataList.get(position);
		// A null entry leaves the recycled row's previous name and icon in place.
		if (info != null) {
			holder.name.setText(info.getSmartdevice_name());
			holder.icon.setImageBitmap(getlocalIcon(info, mContext.getResources()));
		}
		
		return convertview;
	}
	
	/**
	 * An empty icon string goes straight to the type default. Otherwise FileUtil loads a bitmap
	 * from that value, and only a null result falls back to the type default. A type without a
	 * case yields null, which shows no image. Example: a PLUG with icon "" gets
	 * plug_default_icon_medium. getSmartdevice_icon must not be null, because equals is called on
	 * it.
	 */
	public Bitmap getlocalIcon(SmartDeviceItem info, Resources r ){
		Bitmap bmp = null;
		if(info.getSmartdevice_icon().equals("")){
			switch(info.getSmartType()){
	        case PLUG:
	        	bmp = BitmapFactory.decodeResource(r, R.drawable.plug_default_icon_medium);
	        	break;
	        case PLUG86:
	        	bmp = BitmapFactory.decodeResource(r, R.drawable.plug_default_icon_medium);
	            break;
	        case DETECTOR:
	        	bmp = BitmapFactory.decodeResource(r, R.drawable.device_type_detector_medium);
	        	break;
	        case AIR:
	        	bmp = BitmapFactory.decodeResource(r, R.drawable.device_type_air_medium);
	        	break;
	        case O2:
	        	bmp = BitmapFactory.decodeResource(r, R.drawable.device_type_o2_medium);
	        	break;
	        case CLEANWATER:
	        	bmp = BitmapFactory.decodeResource(r, R.drawable.device_type_cleanwater_medium);
	            break;
	        }
		}else{
			bmp = FileUtil.getInstance().getBitmap(info.getSmartdevice_icon());
			if(null == bmp){
				switch(info.getSmartType()){
		        case PLUG:
		        	bmp = BitmapFactory.decodeResource(r, R.drawable.plug_default_icon_medium);
		        	break;
		        case PLUG86:
		        	bmp = BitmapFactory.decodeResource(r, R.drawable.plug_default_icon_medium);
		            break;
		        case DETECTOR:
		        	bmp = BitmapFactory.decodeResource(r, R.drawable.device_type_detector_medium);
		        	break;
		        case AIR:
		        	bmp = BitmapFactory.decodeResource(r, R.drawable.device_type_air_medium);
		        	break;
		        case O2:
		        	bmp = BitmapFactory.decodeResource(r, R.drawable.device_type_o2_medium);
		            break;
		        case CLEANWATER:
		        	bmp = BitmapFactory.decodeResource(r, R.drawable.device_type_cleanwater_medium);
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
		ImageView icon; 	// 设备图标
		TextView name;		// 设备名称
	}
}
