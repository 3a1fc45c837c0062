/*
 * Binds a list of switch programs to grid or list rows and turns taps on those rows into handler
 * messages. getView inflates a row once, caches its child views in a GridHolder stored as the view
 * tag, and then on every bind fills in the on/off times, the enable toggle, the seven weekday
 * labels and the row number from the item at that position. The SHOW/EDIT mode decides whether
 * each row offers the enable toggle or the delete button. Taps are not handled here: they vibrate
 * briefly and post a message carrying the row position to the Handler passed in.
 */
package com.aldaza.tech.midi.smart.wallswitch.adapter;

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
import com.aldaza.tech.midi.smart.wallswitch.entity.WallSwitchProgramItemGroup;

import java.util.List;

public class WallSwitchProgramListItemAdapter extends BaseAdapter {

    /**
     * Holds the caller's list by reference, so items the caller adds or removes show up here once
     * the view is told to refresh.
     */
    private List<WallSwitchProgramItemGroup> mGirdViewItemList;
    private Context mContext;
    private Handler mHandler;
    /**
     * Read on every bind, so it holds the mode for all rows at once rather than per row.
     */
    private ProgramListStatue mListStatue;

    public enum ProgramListStatue{
        SHOW,
        EDIT
    }

    public WallSwitchProgramListItemAdapter(Context context,
                                    List<WallSwitchProgramItemGroup> gridviewitemlist, Handler handler, ProgramListStatue state) {
        mContext = context;
        mGirdViewItemList = gridviewitemlist;
        mHandler = handler;
        mListStatue = state;
    }

    public boolean isEditStatue(){
        return mListStatue == ProgramListStatue.EDIT;
    }

    /**
     * Only changes the field; rows already on screen keep their old buttons until they are bound
     * again, for example after notifyDataSetChanged.
     */
    public void setmListStatue(ProgramListStatue statue){
        mListStatue = statue;
    }

    public int getCount() {
        return mGirdViewItemList.size();
    }

    public Object getItem(int position) {
        return mGirdViewItemList.get(position);
    }

    /**
     * The id is the position itself, so it is not stable: deleting row 2 gives the old row 3 the
     * id 2.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        GridHolder holder = null;
        // A null convertView means there is no recycled row to reuse, so the layout is inflated
        // and its views are looked up once; a recycled row gets its holder back from the tag.
        if (convertView == null) {
            holder = new GridHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.activity_wallswitch_program_listview_item, parent, false);
            holder.mEnableBtn = convertView.findViewById(R.id.program_on_off);
            holder.mDeleteBtn = convertView.findViewById(R.id.program_back_delete_left_btn);
            holder.mOnTimeView = convertView.findViewById(R.id.program_on_time);
            holder.mOffTimeView = convertView.findViewById(R.id.program_off_time);
            holder.m1View = convertView.findViewById(R.id.mon_id);
            holder.m2View = convertView.findViewById(R.id.tues_id);
            holder.m3View = convertView.findViewById(R.id.wed_id);
            holder.m4View = convertView.findViewById(R.id.thurs_id);
            holder.m5View = convertView.findViewById(R.id.fri_id);
            holder.m6View = convertView.findViewById(R.id.satur_id);
            holder.m7View = convertView.findViewById(R.id.sun_id);
            holder.mId1View = convertView.findViewById(R.id.program_id_1);
            holder.mId2View = convertView.findViewById(R.id.program_id_2);

            convertView.setTag(holder);
        } else {
            holder = (GridHolder) convertView.getTag();
        }

        // Mode is applied on every bind because a recycled row may still show the other mode's
        // buttons.
        if(isEditStatue()){
            holder.edit();
        } else {
            holder.show();
        }

        // If the item is null, the texts, toggle and day labels are left as the recycled row had
        // them.
        WallSwitchProgramItemGroup info = mGirdViewItemList.get(position);
        if (info != null) {
            holder.mOnTimeView.setText(info.getOpenShowTime());
            holder.mOffTimeView.setText(info.getCloseShowTime());
            holder.mEnableBtn.setChecked(info.ismEnable());

            // Day indexes 0 to 6 map to m1View through m7View, bound to the mon_id through sun_id
            // views. A selected day is shown with the selected colour, and an unselected day is
            // hidden with GONE.
            if(info.isSelected(0)) {
                holder.m1View.setBackgroundResource(R.color.week_selected);
                holder.m1View.setVisibility(View.VISIBLE);
            } else {
                holder.m1View.setBackgroundResource(R.color.week_unselected);
                holder.m1View.setVisibility(View.GONE);
            }

            if(info.isSelected(1)) {
                holder.m2View.setBackgroundResource(R.color.week_selected);
                holder.m2View.setVisibility(View.VISIBLE);
            } else {
                holder.m2View.setBackgroundResource(R.color.week_unselected);
                holder.m2View.setVisibility(View.GONE);
            }

            if(info.isSelected(2)) {
                holder.m3View.setBackgroundResource(R.color.week_selected);
                holder.m3View.setVisibility(View.VISIBLE);
            } else {
                holder.m3View.setBackgroundResource(R.color.week_unselected);
                holder.m3View.setVisibility(View.GONE);
            }

            if(info.isSelected(3)) {
                holder.m4View.setBackgroundResource(R.color.week_selected);
                holder.m4View.setVisibility(View.VISIBLE);
            } else {
                holder.m4View.setBackgroundResource(R.color.week_unselected);
                holder.m4View.setVisibility(View.GONE);
            }

            if(info.isSelected(4)) {
                holder.m5View.setBackgroundResource(R.color.week_selected);
                holder.m5View.setVisibility(View.VISIBLE);
            } else {
                holder.m5View.setBackgroundResource(R.color.week_unselected);
                holder.m5View.setVisibility(View.GONE);
            }

            if(info.isSelected(5)) {
                holder.m6View.setBackgroundResource(R.color.week_selected);
                holder.m6View.setVisibility(View.VISIBLE);
            } else {
                holder.m6View.setBackgroundResource(R.color.week_unselected);
                holder.m6View.setVisibility(View.GONE);
            }

            if(info.isSelected(6)) {
                holder.m7View.setBackgroundResource(R.color.week_selected);
                holder.m7View.setVisibility(View.VISIBLE);
            } else {
                holder.m7View.setBackgroundResource(R.color.week_unselected);
                holder.m7View.setVisibility(View.GONE);
            }

            // Rows are numbered from 1, so position 0 shows "1" in both id views.
            holder.mId1View.setText(Integer.toString(position+1));
            holder.mId2View.setText(Integer.toString(position+1));
        }

        // The listener is set again on each bind so that its captured position matches the row's
        // current item. Since it is a click listener, the setChecked call above does not trigger
        // it; only a user tap sends ENABLE_PROGRAM_ITEM_MSG.
        holder.mEnableBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VibrateUtil.vSimple(mContext, 60);
                MessageManager.sendMessage(mHandler,
                        MessageManager.MessageType.ENABLE_PROGRAM_ITEM_MSG, position);
            }
        });

        // Sends the row position rather than the item, so the handler must look up or remove the
        // entry by index in the same list.
        holder.mDeleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VibrateUtil.vSimple(mContext, 60);
                MessageManager.sendMessage(mHandler,
                        MessageManager.MessageType.DELETE_PROGRAM_ITEM_MSG, position);
            }
        });

        return convertView;
    }

    /**
     * Caches a row's child views so that findViewById runs only when the row is first inflated.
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

        public void show(){
            mEnableBtn.setVisibility(View.VISIBLE);
            mDeleteBtn.setVisibility(View.GONE);
        }

        public void edit(){
            mEnableBtn.setVisibility(View.GONE);
            mDeleteBtn.setVisibility(View.VISIBLE);
        }
    }
}
