/*
 * Binds a list of Plug86ProgramItemGroup entries to row views for an AdapterView, one row per
 * entry at the same index. getView inflates a row or reuses a recycled one, and caches its child
 * views in a GridHolder. It then switches the row between show and edit layouts according to
 * mListStatue. Finally it fills in the times, the enable state, the seven day cells and the
 * 1-based row number. Clicks on a row's toggle or delete control are not acted on here; they are
 * forwarded as messages carrying the row position to the Handler given at construction. Any change
 * to the list or to the mode appears only after rows are bound again, for example through
 * notifyDataSetChanged.
 */
package com.aldaza.tech.midi.smart.plug86.adapter;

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
import com.aldaza.tech.midi.smart.plug86.entity.Plug86ProgramItemGroup;
import com.aldaza.tech.midi.smart.utils.VibrateUtil;

import java.util.List;

public class Plug86ProgramListItemAdapter extends BaseAdapter {

    /**
     * Row modes: SHOW exposes the enable toggle, and EDIT swaps it for the delete control (see
     * GridHolder).
     */
    public enum ProgramListStatue{
        SHOW,
        EDIT
    }
    private Context mContext;
    /**
     * The list is held by reference, not copied. Changes the caller makes through the same list
     * show on the next bind, and getCount and getItem read it directly.
     */
    private List<Plug86ProgramItemGroup> mGirdViewItemList;
    private ProgramListStatue mListStatue;
    /**
     * Receives the enable and delete messages posted from row clicks.
     */
    private Handler mHandler;

    public Plug86ProgramListItemAdapter(Context mContext, List<Plug86ProgramItemGroup> gridviewitemlist, Handler handler, ProgramListStatue listStatue) {
        super();
        this.mContext = mContext;
        this.mGirdViewItemList = gridviewitemlist;
        this.mHandler = handler;
        this.mListStatue = listStatue;
    }

    public boolean isEditStatue() {
        return mListStatue==ProgramListStatue.EDIT;
    }

    /**
     * Only stores the new mode. Rows already on screen keep their old layout until getView runs
     * for them again.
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

    /**
     * Uses the position as the id, so an entry's id changes when entries before it are inserted or
     * removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The holder is created once per inflated row and stored as the view tag. The cast in the
        // else branch relies on every recycled row having been made by this method.
        GridHolder holder = null;
        if (convertView == null) {
            holder = new GridHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_plug_program_listview_item, parent, false);
            holder.mEnableBtn = (ToggleButton)convertView.findViewById(R.id.program_on_off);
            holder.mDeleteBtn = (ImageView)convertView.findViewById(R.id.program_back_delete_left_btn);
            holder.mOnTimeView = (TextView)convertView.findViewById(R.id.program_on_time);
            holder.mOffTimeView = (TextView)convertView.findViewById(R.id.program_off_time);
            holder.m1View = (TextView)convertView.findViewById(R.id.mon_id);
            holder.m2View = (TextView)convertView.findViewById(R.id.tues_id);
            holder.m3View = (TextView)convertView.findViewById(R.id.wed_id);
            holder.m4View = (TextView)convertView.findViewById(R.id.thurs_id);
            holder.m5View = (TextView)convertView.findViewById(R.id.fri_id);
            holder.m6View = (TextView)convertView.findViewById(R.id.satur_id);
            holder.m7View = (TextView)convertView.findViewById(R.id.sun_id);
            holder.mId1View = (TextView)convertView.findViewById(R.id.program_id_1);
            holder.mId2View = (TextView)convertView.findViewById(R.id.program_id_2);
            convertView.setTag(holder);
        } else {
            holder = (GridHolder) convertView.getTag();
        }

        // The mode is applied on every bind, not only at inflation, because a recycled row may
        // still show the other mode's controls.
        if (isEditStatue()) {
            holder.edit();
        } else {
            holder.show();
        }

        Plug86ProgramItemGroup info = mGirdViewItemList.get(position);
        // A null entry leaves the recycled row's previous texts, day cells and numbers in place;
        // only the mode and the click listeners are refreshed.
        if (info != null) {
            holder.mOnTimeView.setText(info.getOpenShowTime());
            holder.mOffTimeView.setText(info.getCloseShowTime());
            holder.mEnableBtn.setChecked(info.ismEnable());

            // recycled rows may have had a day hidden, so selected days are shown again
            if (info.isSelected(0)) {
                // Day cells m1View to m7View map to isSelected indices 0 to 6. A selected day gets
                // the selected colour and VISIBLE, and an unselected one is recoloured and removed
                // from layout with GONE.
                holder.m1View.setBackgroundResource(R.color.week_selected);
                holder.m1View.setVisibility(View.VISIBLE);
            } else {
                holder.m1View.setBackgroundResource(R.color.week_unselected);
                holder.m1View.setVisibility(View.GONE);
            }
            if (info.isSelected(1)) {
                holder.m2View.setBackgroundResource(R.color.week_selected);
                holder.m2View.setVisibility(View.VISIBLE);
            } else {
                holder.m2View.setBackgroundResource(R.color.week_unselected);
                holder.m2View.setVisibility(View.GONE);
            }
            if (info.isSelected(2)) {
                holder.m3View.setBackgroundResource(R.color.week_selected);
                holder.m3View.setVisibility(View.VISIBLE);
            } else {
                holder.m3View.setBackgroundResource(R.color.week_unselected);
                holder.m3View.setVisibility(View.GONE);
            }
            if (info.isSelected(3)) {
                holder.m4View.setBackgroundResource(R.color.week_selected);
                holder.m4View.setVisibility(View.VISIBLE);
            } else {
                holder.m4View.setBackgroundResource(R.color.week_unselected);
                holder.m4View.setVisibility(View.GONE);
            }
            if (info.isSelected(4)) {
                holder.m5View.setBackgroundResource(R.color.week_selected);
                holder.m5View.setVisibility(View.VISIBLE);
            } else {
                holder.m5View.setBackgroundResource(R.color.week_unselected);
                holder.m5View.setVisibility(View.GONE);
            }
            if (info.isSelected(5)) {
                holder.m6View.setBackgroundResource(R.color.week_selected);
                holder.m6View.setVisibility(View.VISIBLE);
            } else {
                holder.m6View.setBackgroundResource(R.color.week_unselected);
                holder.m6View.setVisibility(View.GONE);
            }
            if (info.isSelected(6)) {
                holder.m7View.setBackgroundResource(R.color.week_selected);
                holder.m7View.setVisibility(View.VISIBLE);
            } else {
                holder.m7View.setBackgroundResource(R.color.week_unselected);
                holder.m7View.setVisibility(View.GONE);
            }
            // Both number views show the 1-based position, so position 0 reads "1" and position 4
            // reads "5".
            holder.mId1View.setText(Integer.toString(position+1));
            holder.mId2View.setText(Integer.toString(position+1));
        }
        // Listeners are replaced on every bind, so a recycled row reports its current position
        // rather than the one it was first built for.
        holder.mEnableBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VibrateUtil.vSimple(mContext,60);
                // Calls VibrateUtil.vSimple with 60, then posts ENABLE_PROGRAM_ITEM_MSG with the
                // position. The toggle's checked state is not read, so the receiver has only the
                // index.
                MessageManager.sendMessage(mHandler, MessageManager.MessageType.ENABLE_PROGRAM_ITEM_MSG, position);
            }
        });
        holder.mDeleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VibrateUtil.vSimple(mContext,60);
                // Same pattern for deletion: posts DELETE_PROGRAM_ITEM_MSG with the position, and
                // the list itself is not changed here.
                MessageManager.sendMessage(mHandler, MessageManager.MessageType.DELETE_PROGRAM_ITEM_MSG, position);
            }
        });
        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is inflated. show and edit
     * make the toggle and the delete control mutually exclusive.
     */
    private class GridHolder {
        ToggleButton mEnableBtn;
        ImageView mDeleteBtn;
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


        public void show() {
            mEnableBtn.setVisibility(View.VISIBLE);
            mDeleteBtn.setVisibility(View.GONE);
        }

        public void edit() {
            mEnableBtn.setVisibility(View.GONE);
            mDeleteBtn.setVisibility(View.VISIBLE);
        }
    }
}
