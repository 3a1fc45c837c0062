/*
 * Hosts three tabs for the wall switch picked on the previous screen: NodeFragment,
 * MotionControlFragment and SceneControlFragment. The chosen switch is stored in the static
 * wallSwitch field, which NodeFragment and SceneControlDetailsActivity read, so initView sets it
 * before any tab is added. Each tab has a custom indicator whose icon and text color follow the
 * current selection.
 */
package com.aldaza.tech.midi.smart.wallswitch.ui.version30;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.aldaza.tech.midi.smart.R;
import com.aldaza.tech.midi.smart.common.ui.ActivityDeviceType;
import com.aldaza.tech.midi.smart.common.ui.FragmentDeviceList;
import com.aldaza.tech.midi.smart.utils.ViewClickVibrate;
import com.aldaza.tech.midi.smart.wallswitch.entity.SmartWallSwitch;
import com.aldaza.tech.midi.smart.widget.TitleView;

import java.util.ArrayList;

public class WallSwitchActivity extends FragmentActivity {
    @InjectView(R.id.titleView)
    TitleView titleView;
    @InjectView(R.id.realtabcontent)
    FrameLayout realtabcontent;
    @InjectView(android.R.id.tabcontent)
    FrameLayout tabcontent;
    @InjectView(android.R.id.tabhost)
    FragmentTabHost tabhost;
    /**
     * Static and replaced each time this activity is created; other screens in this package read
     * it to know which switch they act on.
     */
    public static SmartWallSwitch wallSwitch;

    /**
     * The titles, both icon arrays and the fragment classes are all indexed by tab number 0 to 2,
     * so they must stay the same length and in the same order. The loop in initView relies on
     * exactly three entries.
     */
    private String mTabTitles[] = {"分控", "感控", "景控"};
    /**
     * Indicators in tab order, so index i matches tab i from getCurrentTab.
     */
    private ArrayList<TabItemView> mTabItemsView = new ArrayList<>();

    private int[] imageNoSelect = {R.drawable.wall_watch_device1,
            R.drawable.motion_control1,
            R.drawable.center_control1};
    private int[] imageSelect = {R.drawable.wall_watch_device2,
            R.drawable.motion_control2,
            R.drawable.center_control2};
    private Class[] fragmentArray = {NodeFragment.class, MotionControlFragment.class,
            SceneControlFragment.class};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wall_switch);
        ButterKnife.inject(this);
        initView();
    }

    private void initView() {
        Bundle bundle = getIntent().getExtras();
        // The extra keyed by this class name is an index into the list of the screen that sent
        // it ("currentact" 1: ActivityDeviceType, 2: FragmentDeviceList). That entry must be a
        // SmartWallSwitch.
        wallSwitch = (SmartWallSwitch) (bundle.getInt("currentact") == 1 ? ActivityDeviceType.mSmartDeviceList
                : FragmentDeviceList.mSmartDeviceList).get(bundle.getInt(WallSwitchActivity.class.getName()));
        titleView.showTitleName(wallSwitch.getSmartdevice_name());
        titleView.setLeftButtonOnClickListener(new ViewClickVibrate() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Setup must come before any addTab. Tab fragments are placed into the realtabcontent
        // frame.
        tabhost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        for (int i = 0; i < 3; i++) {
            // Each tab's title also serves as its tag.
            TabHost.TabSpec tabSpec = tabhost.newTabSpec(mTabTitles[i]);
            TabItemView tabItemsView = new TabItemView(this, i);
            mTabItemsView.add(tabItemsView);
            tabSpec.setIndicator(tabItemsView);
            tabhost.addTab(tabSpec, fragmentArray[i], null);
        }
        // On each change, the indicator at the current index is marked selected and the others are
        // cleared. Example: switching to tab 2 gives item 2 the selected icon and white text, and
        // items 0 and 1 the unselected icon and black text.
        tabhost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                int pos = tabhost.getCurrentTab();
                for (int i = 0; i < mTabItemsView.size(); i++) {
                    if (i == pos) {
                        mTabItemsView.get(i).setSelected(true);
                    } else {
                        mTabItemsView.get(i).setSelected(false);
                    }
                }
            }
        });
        tabhost.setCurrentTab(0);
    }

    /**
     * Tab indicator built from the tab's icon and title. It starts in the unselected look:
     * unselected icon and black text.
     */
    class TabItemView extends LinearLayout {
        private Context mContext;
        private ImageView mImageView;
        private TextView mTextView;
        /**
         * Tab number used to index both icon arrays and the title array.
         */
        private int mId;

        public TabItemView(Context context, int id) {
            super(context);
            mContext = context;
            mId = id;
            // Inflating with this view as root attaches the layout as its children, so
            // findViewById on the result finds the icon and text.
            View view = LayoutInflater.from(mContext).inflate(R.layout.tab_item_view, this);
            mImageView = (ImageView) view.findViewById(R.id.imageview);
            mImageView.setImageResource(imageNoSelect[id]);
            mTextView = (TextView) view.findViewById(R.id.textview);
            mTextView.setText(mTabTitles[id]);
            mTextView.setTextColor(mContext.getResources().getColor(R.color.black));
        }

        @Override
        public void setSelected(boolean isSelect) {
            if (isSelect) {
                mImageView.setImageResource(imageSelect[mId]);
                mTextView.setTextColor(mContext.getResources().getColor(R.color.white));
            } else {
                mImageView.setImageResource(imageNoSelect[mId]);
                mTextView.setTextColor(mContext.getResources().getColor(R.color.black));
            }
            invalidate();
        }
    }
}
