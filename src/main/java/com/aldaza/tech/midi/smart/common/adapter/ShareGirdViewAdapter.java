/*
 * Fills a grid with one cell per ShareItem, showing its icon resource and name. Cells are inflated
 * once and reused through a GridHolder kept in the view's tag. The list is held by reference, so
 * changes to it appear on the next bind.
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

public class ShareGirdViewAdapter extends BaseAdapter {

	// 定义Context
	private Context mContext = null;
	private LayoutInflater mLI;
	private List<ShareItem> mGirdViewItemList = null;

	public ShareGirdViewAdapter(Context c, List<ShareItem> gridviewitemlist) {
		mContext = c;
		mGirdViewItemList = gridviewitemlist;
		mLI = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mGirdViewItemList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the item's name, not the ShareItem itself.
		return mGirdViewItemList.get(position).getmName();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GridHolder gridHolder;
		// Views are looked up only when a cell is first inflated; recycled cells reuse the cached
		// holder.
		if (convertView == null) {
			gridHolder = new GridHolder();
			convertView = mLI.inflate(R.layout.fragment_share_item, null);
			gridHolder.gridViewImage = (ImageView) convertView
					.findViewById(R.id.share_item_icon);
			gridHolder.gridViewName = (TextView) convertView
					.findViewById(R.id.share_item_name);
			convertView.setTag(gridHolder);

		} else {
			gridHolder = (GridHolder) convertView.getTag();
		}
		ShareItem info = mGirdViewItemList.get(position);
		// A null entry leaves the reused cell showing whatever it was last bound to.
		if (info != null) {
			gridHolder.gridViewImage.setImageResource(info.getmIcon());
			gridHolder.gridViewName.setText(info.getmName());
		}
		return convertView;
	}

	private class GridHolder {
		ImageView gridViewImage;
		TextView gridViewName;
	}

	public static class ShareItem {
		private int mIcon;
		private String mName;

		/**
		 * The name comes first and the icon second here, the reverse of the field order.
		 */
		public ShareItem(String name, int icon) {
			this.mIcon = icon;
			this.mName = name;
		}

		public int getmIcon() {
			return mIcon;
		}

		public void setmIcon(int mIcon) {
			this.mIcon = mIcon;
		}

		public String getmName() {
			return mName;
		}

		public void setmName(String mName) {
			this.mName = mName;
		}
	}
}
