/*
 * Feeds a grid of product-type tiles from a list of HomeProductType values; each tile shows an
 * icon and a device count in a given color. getView inflates a tile only when no recycled view is
 * offered and caches its views in a tag holder. It then copies the fields of the item at that
 * position into those views. HomeProductType is a plain public holder that the caller fills
 * through its constructor.
 */
package com.aldaza.tech.midi.smart.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldaza.tech.midi.smart.R;

import java.util.List;

/**
 * @desc ListView适配器  
 *
 */
public class HomeGridViewAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mLI;
	/**
	 * Kept by reference, and read on every getCount and getView, so it must not be null.
	 */
	private List<HomeProductType> mListViewItemList = null;

	public HomeGridViewAdapter(Context context, List<HomeProductType> gridviewitemlist) {
		mContext = context;
		mListViewItemList = gridviewitemlist;
		mLI = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * @desc Total number of items in this adapter
	 */
	@Override
	public int getCount() {
		return mListViewItemList.size();
	}

	@Override
	public Object getItem(int position) {
		return mListViewItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertview, ViewGroup group) {
		final ListItemHolder holder;
		// The holder in the view's tag lets a recycled tile skip the findViewById lookups.
		if (null == convertview) {
			holder = new ListItemHolder();
			convertview = mLI.inflate(R.layout.fragment_home_item, null);
			holder.icon = (ImageView) convertview.findViewById(R.id.home_item_device_type_iv);
			holder.number = (TextView) convertview.findViewById(R.id.home_item_num);
			holder.online = (ImageView)convertview.findViewById(R.id.home_item_waitting_iv);
			convertview.setTag(holder);
		} else {
			holder = (ListItemHolder) convertview.getTag();
		}

		HomeProductType info = mListViewItemList.get(position);
		if (info != null) {
			// mProductIcon is used as a drawable resource id.
			holder.icon.setImageResource(info.mProductIcon);
			// Appending an empty string turns the int into text, so 3 becomes "3"; a bare int
			// passed to setText would be looked up as a string resource id.
			holder.number.setText(info.mProductNumber + "");
			// The color is passed as a color value, not as a resource id.
			holder.number.setTextColor(info.mProductNumberColor);
			// The waiting image is hidden on every bind, whatever mOnline holds.
			holder.online.setVisibility(View.GONE);
		}

		return convertview;
	}

	//数量颜色color，和是否in线
	public static class HomeProductType {
		public String mProductTypeName;		// 设备类型名称
		public int mProductIcon;			// 设备Icon
		public int mProductNumber;			// 设备数量
		public boolean mOnline;				// home 界面是否有OnlineRing
		public int mProductNumberColor;

		public HomeProductType(String productTypeName, int productIcon,
				int productNumber, boolean online, int productNumberColor) {
			mProductTypeName = productTypeName;
			mProductIcon = productIcon;
			mProductNumber = productNumber;
			mOnline = online;
			mProductNumberColor = productNumberColor;
		}
	}

	/**
	 * @desc ListView每个item Holder
	 */
	private class ListItemHolder {
		public ImageView icon; 		// 设备图标
		public TextView name;		// 设备名称
		public TextView number;		// 设备个数
		public ImageView online;	// 设备是否在线
	}
}
