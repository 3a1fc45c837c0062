/*
 * Binds a list of ProgramItemGroup entries to rows that each show on and off times, the selected
 * weekdays and a 1-based number. The adapter holds the caller's list by reference along with a
 * mode flag, and getView reads that flag on every bind to show either the enable toggle or the
 * delete button. Button presses are not handled here: they vibrate briefly and post a message
 * carrying the row position to the supplied Handler, whose owner changes the data and refreshes
 * the list. A mode change made with setmListStatue reaches only the rows bound after it.
 */
package com.aldaza.tech.midi.smart.plug.adapter;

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
import com.aldaza.tech.midi.smart.plug.entity.ProgramItemGroup;
import com.aldaza.tech.midi.smart.utils.VibrateUtil;

import java.util.List;

public class PlugProgramListItemAdapter extends BaseAdapter {

    /**
     * SHOW rows expose the enable toggle and hide the delete button, and EDIT rows do the
     * opposite, as GridHolder.show and edit apply it.
     */
    public enum ProgramListStatue {
        SHOW, EDIT
    }

    private ProgramListStatue mListStatue;

    private Handler mHandler;

    private Context mContext;

    /**
     * Held by reference, so items the owner adds or removes appear once the list is refreshed,
     * because getCount and getItem read it directly.
     */
    private List<ProgramItemGroup> mGirdViewItemList; // data source

    /**
     * The handler receives the enable and delete messages, and statue sets the starting mode.
     */
    public PlugProgramListItemAdapter(Context mContext, List<ProgramItemGroup> gridviewitemlist, Handler handler, ProgramListStatue statue) {
        super();

        this.mContext = mContext;

        mGirdViewItemList = gridviewitemlist;

        mHandler = handler;

        mListStatue = statue;

    }

    public boolean isEditStatue() {
        return mListStatue == ProgramListStatue.EDIT;
    }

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
        // Ids are just positions, so they shift when an earlier item is removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        GridHolder holder;
        // Rows are recycled: a fresh row is inflated and its child views looked up once, then the
        // holder is stored in the tag so later binds of a recycled view skip findViewById.
        if (convertView == null) {
            holder = new GridHolder();

            convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_plug_program_listview_item, parent, false);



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

        // The mode is applied on every bind because a recycled row may last have been shown in the
        // other mode.
        if (isEditStatue()) {
            holder.edit();
        } else {
            holder.show();
        }

        ProgramItemGroup info = mGirdViewItemList.get(position);
        if (info != null) {
            holder.mOnTimeView.setText(info.getOpenShowTime());
            holder.mOffTimeView.setText(info.getCloseShowTime());
            holder.mEnableBtn.setChecked(info.ismEnable());

            // Weekday indexes 0 to 6 all follow the same rule. A selected day gets the selected
            // colour and stays visible, while an unselected day is removed from the layout with
            // GONE, so only chosen days take space. For a program on days 0 and 4, only the first
            // and fifth day views appear.
            if (info.isSelected(0)) // mon
            {
                holder.m1View.setBackgroundResource(R.color.week_selected);
                holder.m1View.setVisibility(View.VISIBLE);
            } else {
                holder.m1View.setBackgroundResource(R.color.week_unselected);
                holder.m1View.setVisibility(View.GONE);
            }

            if (info.isSelected(1)) // tue
            {
                holder.m2View.setBackgroundResource(R.color.week_selected);
                holder.m2View.setVisibility(View.VISIBLE);
            } else {
                holder.m2View.setBackgroundResource(R.color.week_unselected);
                holder.m2View.setVisibility(View.GONE);
            }

            if (info.isSelected(2)) // wed
            {
                holder.m3View.setBackgroundResource(R.color.week_selected);
                holder.m3View.setVisibility(View.VISIBLE);
            } else {
                holder.m3View.setBackgroundResource(R.color.week_unselected);
                holder.m3View.setVisibility(View.GONE);
            }

            if (info.isSelected(3)) // thr
            {
                holder.m4View.setBackgroundResource(R.color.week_selected);
                holder.m4View.setVisibility(View.VISIBLE);
            } else {
                holder.m4View.setBackgroundResource(R.color.week_unselected);
                holder.m4View.setVisibility(View.GONE);
            }

            if (info.isSelected(4)) // fri
            {
                holder.m5View.setBackgroundResource(R.color.week_selected);
                holder.m5View.setVisibility(View.VISIBLE);
            } else {
                holder.m5View.setBackgroundResource(R.color.week_unselected);
                holder.m5View.setVisibility(View.GONE);
            }

            if (info.isSelected(5)) // sat
            {
                holder.m6View.setBackgroundResource(R.color.week_selected);
                holder.m6View.setVisibility(View.VISIBLE);
            } else {
                holder.m6View.setBackgroundResource(R.color.week_unselected);
                holder.m6View.setVisibility(View.GONE);
            }

            if (info.isSelected(6)) // sun
            {
                holder.m7View.setBackgroundResource(R.color.week_selected);
                holder.m7View.setVisibility(View.VISIBLE);
            } else {
                holder.m7View.setBackgroundResource(R.color.week_unselected);
                holder.m7View.setVisibility(View.GONE);
            }


            // Both number views get the 1-based position, so the third row shows 3 whichever
            // button set is visible, and the numbers change when rows above are deleted.
            holder.mId1View.setText(Integer.toString(position + 1));
            holder.mId2View.setText(Integer.toString(position + 1));
        }

        // Listeners are set on every bind rather than once at inflation, because a recycled row
        // must report its current position, not the one it was first built for.
        holder.mEnableBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                VibrateUtil.vSimple(mContext, 60);
                // The position is the message payload, and the handler's owner looks the item up
                // in its own list.
                MessageManager.sendMessage(mHandler, MessageManager.MessageType.ENABLE_PROGRAM_ITEM_MSG,
                        position);
            }
        });

        holder.mDeleteBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                VibrateUtil.vSimple(mContext, 60);
                MessageManager.sendMessage(mHandler, MessageManager.MessageType.DELETE_PROGRAM_ITEM_MSG,
                        position);
            }
        });

        return convertView;
    }

    /**
     * Caches one row's child views, and show and edit swap which of the two buttons is visible.
     */
    private class GridHolder {
        TextView mOnTimeView;
        TextView mOffTimeView;
        TextView m1View; // mon
        TextView m2View; // tues
        TextView m3View; // wed
        TextView m4View;// thur
        TextView m5View;// fri
        TextView m6View;// sat
        TextView m7View;// sun
        TextView mId1View; // for edit id
        TextView mId2View; // for show id
        ToggleButton mEnableBtn; // for show
        ImageView mDeleteBtn; // for edit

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
