/*
 * Binds a list of WarmProgramItemGroup entries to row views, one row per entry, reusing recycled
 * rows through a cached view holder. Each bind fills the on/off times, the enable toggle, the
 * seven weekday labels and a 1-based row number. It also shows either the toggle (SHOW) or the
 * delete icon (EDIT), according to the current list mode. Clicks are not handled here: both
 * buttons vibrate and post a message carrying the row position to the handler given at
 * construction. Changing the mode with setmListStatue only takes effect on rows that are bound
 * again afterwards.
 */
package com.aldaza.tech.midi.smart.warm.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.aldaza.tech.midi.smart.R;
import com.aldaza.tech.midi.smart.app.MessageManager;
import com.aldaza.tech.midi.smart.utils.VibrateUtil;
import com.aldaza.tech.midi.smart.warm.entity.WarmProgramItemGroup;

import java.util.List;

public class WarmProgramListItemAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Held by reference, not copied, so getCount and getView read whatever the caller has put in
	 * the list at the time of the next refresh.
	 */
	private List<WarmProgramItemGroup> mGirdViewItemList;
	/**
	 * Receives ENABLE_PROGRAM_ITEM_MSG and DELETE_PROGRAM_ITEM_MSG with the clicked row position;
	 * whoever owns the handler acts on the list.
	 */
	private Handler mHandler;
	/**
	 * Read on every bind to choose between the enable toggle and the delete icon for each row.
	 */
	private ProgramListStatue mListStatue;
	
	public WarmProgramListItemAdapter(Context mGirdViewContext,
			List<WarmProgramItemGroup> mGirdViewList,
			Handler mainHandler,ProgramListStatue mListStatue) {
		super();
		this.mContext = mGirdViewContext;
		this.mGirdViewItemList = mGirdViewList;
		this.mHandler = mainHandler;
		this.mListStatue = mListStatue;
	}
	
	public boolean isEditStatue()
    {
    	return this.mListStatue == ProgramListStatue.EDIT;
    }
	
	/**
	 * Only stores the mode; rows already on screen keep their old controls until getView runs for
	 * them again.
	 */
	public void setmListStatue(ProgramListStatue mListStatue) {
		this.mListStatue = mListStatue;
	}

	@Override
	public int getCount() {
		return mGirdViewItemList.size();
	}

	@Override
	public Object getItem(int position) {
		return mGirdViewItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so an item's id changes when entries before it are removed.
		return position;
	}
	
	/**
	 * Stored as the row view's tag so that recycled rows skip the findViewById lookups.
	 */
	private class GridHolder
	{
		ImageView mDeleteBtn;
		ToggleButton mEnableBtn;
		TextView mOnTimeView;
		TextView mOffTimeView;
		TextView m1View;
		TextView m2View;
		TextView m3View;
		TextView m4View;
		TextView m5View;
		TextView m6View;
		TextView m7View;
		TextView mId1View;
		TextView mId2View;
		/**
		 * show and edit always leave exactly one of the two controls visible.
		 */
		public void show()
		{
			this.mEnableBtn.setVisibility(View.VISIBLE);
			this.mDeleteBtn.setVisibility(View.GONE);
		}
		
		public void edit()
		{
			this.mEnableBtn.setVisibility(View.GONE);
			this.mDeleteBtn.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		GridHolder holder = null;
		if (convertView == null) {
			holder = new GridHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.activity_plug_program_listview_item, parent, false);
			holder.mEnableBtn = (ToggleButton) convertView.findViewById(R.id.program_on_off);
			holder.mDeleteBtn = (ImageView) convertView.findViewById(R.id.program_back_delete_left_btn);
			holder.mOnTimeView = (TextView) convertView.findViewById(R.id.program_on_time);
			holder.mOffTimeView = (TextView) convertView.findViewById(R.id.program_off_time);
			
			holder.m1View = (TextView) convertView.findViewById(R.id.mon_id);
			holder.m2View = (TextView) convertView.findViewById(R.id.tues_id);
			holder.m3View = (TextView) convertView.findViewById(R.id.wed_id);
			holder.m4View = (TextView) convertView.findViewById(R.id.thurs_id);
			holder.m5View = (TextView) convertView.findViewById(R.id.fri_id);
			holder.m6View = (TextView) convertView.findViewById(R.id.satur_id);
			holder.m7View = (TextView) convertView.findViewById(R.id.sun_id);
			
			holder.mId1View = (TextView) convertView.findViewById(R.id.program_id_1);
			holder.mId2View = (TextView) convertView.findViewById(R.id.program_id_2);
			
			convertView.setTag(holder);
		} else {
			holder = (GridHolder) convertView.getTag();
		}
		
		// Applied on every bind because a recycled row may still carry the other mode's
		// visibility.
		if (isEditStatue()) {
			holder.edit();
		}else {
			holder.show();
		}
		
		final WarmProgramItemGroup tmpItemInfo = mGirdViewItemList.get(position);
		// For a null entry the texts and weekday labels are left untouched, so a recycled row
		// keeps whatever it showed before; only the mode and the listeners are updated.
		if(tmpItemInfo != null)
	    {
	       holder.mOnTimeView.setText(tmpItemInfo.getOpenShowTime());
	       holder.mOffTimeView.setText(tmpItemInfo.getCloseShowTime());
	       holder.mEnableBtn.setChecked(tmpItemInfo.ismEnable());
	       
	       // Indexes 0 to 6 map in order to m1View through m7View (mon_id through sun_id).
	       // Unselected days are set to GONE, so their unselected background is hidden anyway; if
	       // only index 0 is selected, just the first label is shown.
	       if (tmpItemInfo.isSelected(0)) {
	    	   holder.m1View.setBackgroundResource(R.color.week_selected);
	    	   holder.m1View.setVisibility(View.VISIBLE);
			}else {
				holder.m1View.setBackgroundResource(R.color.week_unselected);
				holder.m1View.setVisibility(View.GONE);
			}
	       
	       if (tmpItemInfo.isSelected(1)) {
	    	   holder.m2View.setBackgroundResource(R.color.week_selected);
	    	   holder.m2View.setVisibility(View.VISIBLE);
			}else {
				holder.m2View.setBackgroundResource(R.color.week_unselected);
				holder.m2View.setVisibility(View.GONE);
			}
	       
	       if (tmpItemInfo.isSelected(2)) {
	    	   holder.m3View.setBackgroundResource(R.color.week_selected);
	    	   holder.m3View.setVisibility(View.VISIBLE);
			}else {
				holder.m3View.setBackgroundResource(R.color.week_unselected);
				holder.m3View.setVisibility(View.GONE);
			}
	       
	       if (tmpItemInfo.isSelected(3)) {
	    	   holder.m4View.setBackgroundResource(R.color.week_selected);
	    	   holder.m4View.setVisibility(View.VISIBLE);
			}else {
				holder.m4View.setBackgroundResource(R.color.week_unselected);
				holder.m4View.setVisibility(View.GONE);
			}
	       
	       if (tmpItemInfo.isSelected(4)) {
	    	   holder.m5View.setBackgroundResource(R.color.week_selected);
	    	   holder.m5View.setVisibility(View.VISIBLE);
			}else {
				holder.m5View.setBackgroundResource(R.color.week_unselected);
				holder.m5View.setVisibility(View.GONE);
			}
	       
	       if (tmpItemInfo.isSelected(5)) {
	    	   holder.m6View.setBackgroundResource(R.color.week_selected);
	    	   holder.m6View.setVisibility(View.VISIBLE);
			}else {
				holder.m6View.setBackgroundResource(R.color.week_unselected);
				holder.m6View.setVisibility(View.GONE);
			}
	       
	       if (tmpItemInfo.isSelected(6)) {
	    	   holder.m7View.setBackgroundResource(R.color.week_selected);
	    	   holder.m7View.setVisibility(View.VISIBLE);
			}else {
				holder.m7View.setBackgroundResource(R.color.week_unselected);
				holder.m7View.setVisibility(View.GONE);
			}
	    
		   // position + 1, so the first row shows "1"; both id views get the same text.
		   holder.mId1View.setText(Integer.toString(position+1));
		   holder.mId2View.setText(Integer.toString(position+1));
	    }
		
		// Listeners are replaced on every bind and capture this bind's position, so a recycled
		// view reports the row it currently shows. The new checked state is not written back to
		// the item; the handler gets only the position.
		holder.mEnableBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VibrateUtil.vSimple(mContext, 60);
				MessageManager.sendMessage(mHandler, MessageManager.MessageType.ENABLE_PROGRAM_ITEM_MSG, position);
			}});
		
		holder.mDeleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VibrateUtil.vSimple(mContext, 60);
				MessageManager.sendMessage(mHandler, MessageManager.MessageType.DELETE_PROGRAM_ITEM_MSG, position);
			}});
		
		return convertView;
	}
	
	/**
	 * SHOW displays the enable toggles and EDIT displays the delete icons; there are no other
	 * modes.
	 */
	public enum ProgramListStatue
    {
    	SHOW,
    	EDIT
    }
}
