/*
 * Backs a settings list: each SettingItem in the caller's list becomes one row, and its
 * SettingType decides which child views show. Row views are reused through a ListHolder kept in
 * the view's tag. Rows of type ACTION carry a toggle whose changes vibrate the device and go to
 * the given Handler through MessageManager, tagged with the row position. The list is kept by
 * reference, not copied, so edits to it or to its items appear the next time a row is bound.
 */
package com.aldaza.tech.midi.smart.common.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.aldaza.tech.midi.smart.R;
import com.aldaza.tech.midi.smart.app.MessageManager;
import com.aldaza.tech.midi.smart.utils.VibrateUtil;

import java.util.List;

public class SettingListViewAdapter extends BaseAdapter {

    // 定义Context
    private Context mContext = null;
    private LayoutInflater mLI;
    /**
     * Same list object the caller passed in; its order defines row positions and the positions
     * sent to the handler.
     */
    private List<SettingItem> mGirdViewItemList = null;
    /**
     * Receives ENABLE_SETTING_MSG each time an ACTION row's toggle changes.
     */
    private Handler mHandler;

    public SettingListViewAdapter(Context c,
                                  List<SettingItem> gridviewitemlist, Handler mHandler) {
        mContext = c;
        mGirdViewItemList = gridviewitemlist;
        mLI = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mHandler = mHandler;
    }

    @Override
    public int getCount() {
        return mGirdViewItemList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the item's display name rather than the SettingItem itself.
        return mGirdViewItemList.get(position).getmSettingItemName();
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so they change if the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ListHolder gridHolder;
        // A fresh row is inflated and its six child views looked up once; a recycled row gets them
        // back from its tag without further lookups.
        if (convertView == null) {
            gridHolder = new ListHolder();
            convertView = mLI.inflate(R.layout.fragment_setting_listview_item,
                    null);
            gridHolder.settingItemIcon = (ImageView) convertView
                    .findViewById(R.id.setting_list_icon);
            gridHolder.settingItemName = (TextView) convertView
                    .findViewById(R.id.setting_list_name);
            gridHolder.settingItemAction = (ToggleButton) convertView
                    .findViewById(R.id.setting_list_action);
            gridHolder.settingInfo = (TextView) convertView
                    .findViewById(R.id.setting_list_info);

            gridHolder.settingUnread = (ImageView) convertView
                    .findViewById(R.id.setting_list_unread);
            gridHolder.settingGuide = (ImageView) convertView
                    .findViewById(R.id.setting_list_guide);

            convertView.setTag(gridHolder);

        } else {
            gridHolder = (ListHolder) convertView.getTag();
        }
        // A null entry leaves the row's views as they were after inflation or the last bind.
        SettingItem info = mGirdViewItemList.get(position);
        if (info != null) {

            gridHolder.settingItemIcon.setImageResource(info
                    .getmSettingItemIcon());
            gridHolder.settingItemName.setText(info.getmSettingItemName());
            // The type alone picks the layout; an unknown value falls to default and leaves
            // visibility as it was for the reused row.
            switch (info.getmSettingType()) {
                case ACTION:
                    gridHolder.showAction();
                    // The old listener is cleared before setChecked so that restoring the saved
                    // state of a recycled row does not vibrate or send a message for the position
                    // the row showed before.
                    gridHolder.settingItemAction.setOnCheckedChangeListener(null);
                    if (info.ismChecked()) {
                        gridHolder.settingItemAction.setChecked(true);
                    } else {
                        gridHolder.settingItemAction.setChecked(false);
                    }

                    // The new listener captures this bind's position; for example, switching the
                    // third row on sends isChecked true with position 2. It does not write back
                    // into the SettingItem, so mChecked must be updated elsewhere or the toggle
                    // reverts to the old state on the next bind.
                    gridHolder.settingItemAction
                            .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(
                                        CompoundButton buttonView,
                                        boolean isChecked) {
                                    VibrateUtil.vSimple(mContext, 60);// 震动60ms
                                    MessageManager.sendMessageArg1(mHandler,
                                            MessageManager.MessageType.ENABLE_SETTING_MSG,
                                            isChecked, position);
                                }
                            });
                    break;
                case INFO:
                    // INFO rows show the info text and guide image, plus the unread marker only
                    // while mUnread is set.
                    if (info.ismUnread()) {
                        gridHolder.showInfoUnread();
                    } else {
                        gridHolder.showInfoRead();
                    }
                    gridHolder.settingInfo.setText(info.getmSettingItemInfo());
                    break;
                // SIMPLE rows show only the name and the guide image.
                case SIMPLE:
                    gridHolder.showSimple();
                    break;
                default:

                    break;
            }
        }
        return convertView;
    }

    /**
     * Caches one row's child views. Each show method sets all six views, because a reused row may
     * have been laid out for a different type.
     */
    private class ListHolder {

        ImageView settingItemIcon;
        TextView settingItemName;
        ToggleButton settingItemAction;
        TextView settingInfo;
        ImageView settingUnread;
        ImageView settingGuide;

        void showAction(){
            settingItemIcon.setVisibility(View.GONE);
            settingItemName.setVisibility(View.VISIBLE);
            settingItemAction.setVisibility(View.VISIBLE);
            settingInfo.setVisibility(View.GONE);
            settingUnread.setVisibility(View.GONE);
            settingGuide.setVisibility(View.GONE);
        }
        void showInfoRead(){
            settingItemIcon.setVisibility(View.GONE);
            settingItemName.setVisibility(View.VISIBLE);
            settingItemAction.setVisibility(View.GONE);
            settingInfo.setVisibility(View.VISIBLE);
            settingUnread.setVisibility(View.GONE);
            settingGuide.setVisibility(View.VISIBLE);
        }
        void showInfoUnread(){
            settingItemIcon.setVisibility(View.GONE);
            settingItemName.setVisibility(View.VISIBLE);
            settingItemAction.setVisibility(View.GONE);
            settingInfo.setVisibility(View.VISIBLE);
            settingUnread.setVisibility(View.VISIBLE);
            settingGuide.setVisibility(View.VISIBLE);
        }
        void showSimple(){
            settingItemIcon.setVisibility(View.GONE);
            settingItemName.setVisibility(View.VISIBLE);
            settingItemAction.setVisibility(View.GONE);
            settingInfo.setVisibility(View.GONE);
            settingUnread.setVisibility(View.GONE);
            settingGuide.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Mutable data for one row. Setters take effect on screen only when the row is bound again.
     */
    public static class SettingItem {

        private int mSettingItemIcon;
        private String mSettingItemName;
        private int mSettingItemAction;
        private boolean mChecked;
        private boolean mUnread;
        private String mSettingItemInfo;
        private SettingType mSettingType;

        public SettingItem(int mSettingItemIcon, String mSettingItemName,
                           int mSettingItemAction, boolean mChecked,
                           boolean mUnread, String mSettingItemInfo,
                           SettingType mSettingType) {
            super();
            this.mSettingItemIcon = mSettingItemIcon;
            this.mSettingItemName = mSettingItemName;
            this.mSettingItemAction = mSettingItemAction;
            this.mChecked = mChecked;
            this.mUnread = mUnread;
            this.mSettingItemInfo = mSettingItemInfo;
            this.mSettingType = mSettingType;
        }

        public int getmSettingItemIcon() {
            return mSettingItemIcon;
        }

        public void setmSettingItemIcon(int mSettingItemIcon) {
            this.mSettingItemIcon = mSettingItemIcon;
        }

        public String getmSettingItemName() {
            return mSettingItemName;
        }

        public void setmSettingItemName(String mSettingItemName) {
            this.mSettingItemName = mSettingItemName;
        }

        public int getmSettingItemAction() {
            return mSettingItemAction;
        }

        public void setmSettingItemAction(int mSettingItemAction) {
            this.mSettingItemAction = mSettingItemAction;
        }

        public boolean ismChecked() {
            return mChecked;
        }

        public void setmChecked(boolean mChecked) {
            this.mChecked = mChecked;
        }

        public boolean ismUnread() {
            return mUnread;
        }

        public void setmUnread(boolean mUnread) {
            this.mUnread = mUnread;
        }

        public String getmSettingItemInfo() {
            return mSettingItemInfo;
        }

        public void setmSettingItemInfo(String mSettingItemInfo) {
            this.mSettingItemInfo = mSettingItemInfo;
        }

        public SettingType getmSettingType() {
            return mSettingType;
        }

        public void setmSettingType(SettingType mSettingType) {
            this.mSettingType = mSettingType;
        }
    }

    /**
     * Picks the row layout: a toggle (ACTION), an info text with an optional unread marker (INFO),
     * or a name alone (SIMPLE).
     */
    public enum SettingType {
        ACTION, INFO, SIMPLE
    }
}
