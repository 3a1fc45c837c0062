/*
 * Shows the type-3 nodes of the wall switch in WallSwitchActivity.wallSwitch as a list, asks the
 * device for each node's state when the view is created, and sends state changes that arrive
 * through a Handler given to the adapter. The filtered nodes go into the static list, which
 * SceneControlDetailsActivity also reads, so that list is rebuilt each time this view is created.
 * Tapping a row opens ActivityWallSwitch with type 3 and the row index, and tapping the header
 * opens it with type 0. Long-pressing opens ActivityDevicceInformation for a result that updates
 * the node's name and icon.
 */
package com.aldaza.tech.midi.smart.wallswitch.ui.version30;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.l15.smart_home_library.db.WallSwitchNodeBean;

import com.aldaza.tech.midi.smart.R;
import com.aldaza.tech.midi.smart.common.ui.ActivityDevicceInformation;
import com.aldaza.tech.midi.smart.net.NetCallBack;
import com.aldaza.tech.midi.smart.net.SystemCenter;
import com.aldaza.tech.midi.smart.utils.FileUtil;
import com.aldaza.tech.midi.smart.wallswitch.entity.SmartWallSwitch;
import com.aldaza.tech.midi.smart.wallswitch.ui.ActivityWallSwitch;

import java.util.ArrayList;

public class NodeFragment extends Fragment implements View.OnClickListener {
    @InjectView(R.id.listView)
    ListView listView;
    @InjectView(R.id.device_name)
    TextView deviceName;
    @InjectView(R.id.toggleButton)
    ToggleButton toggleButton;
    @InjectView(R.id.layout_main)
    LinearLayout layoutMain;
    @InjectView(R.id.iv_logo)
    ImageView ivLogo;
    private Context context;
    private DeviceAdapter adapter;
    private SystemCenter center;

    /**
     * The adapter gets this handler. A message with what 100 is a control request: arg1 is the new
     * state and arg2 is the list position. Other codes are ignored.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 100:
                    controlDevice(msg.arg1, msg.arg2);
                    break;
            }
        }
    };

    /**
     * Static so other screens can reach it. It holds only the type-3 nodes, in the same order as
     * the adapter rows, so a row position indexes it directly.
     */
    public static ArrayList<SmartWallSwitch> list;

    /**
     * Applies the requested state to the node at pos and sends it to the device. On success, the
     * node takes its state from the reply bytes and the list redraws; a timeout or error updates
     * nothing.
     */
    private void controlDevice(final int state, int pos) {
        final SmartWallSwitch wallSwitch = list.get(pos);
        wallSwitch.getState(state);
        center.setWallSwitchState(WallSwitchActivity.wallSwitch,wallSwitch, new NetCallBack() {
            @Override
            public void onOk(byte[] data) {
                wallSwitch.setState(data);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onTimeout() {

            }

            @Override
            public void onNetError() {

            }

            @Override
            public void onAckError(byte error) {

            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        View view = inflater.inflate(R.layout.wall_switch_fragment_device, null);
        ButterKnife.inject(this, view);
        center = SystemCenter.getInstance();
        // A new list on every view creation, so nodes from an earlier visit do not pile up.
        list = new ArrayList<>();
        for (SmartWallSwitch wallSwitch : WallSwitchActivity.wallSwitch.nodeList) {
            // Only nodes of type 3 are listed; any other type in the node list is skipped.
            if(wallSwitch.type ==3){
                list.add(wallSwitch);
            }
        }

        // One state query per listed node. Each callback captures its own node, so replies can
        // arrive in any order and still update the right entry.
        for (int i = 0; i < list.size(); i++) {
            final SmartWallSwitch wallSwitch = list.get(i);
            center.queryWallSwitchState(WallSwitchActivity.wallSwitch, wallSwitch.getSmartdevice_mac(), new NetCallBack() {
                @Override
                public void onOk(byte[] data) {
                    wallSwitch.setState(data);
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onTimeout() {

                }

                @Override
                public void onNetError() {

                }

                @Override
                public void onAckError(byte error) {

                }
            });
        }
        // The adapter is given the handler so rows can post control requests. Check boxes stay
        // hidden here; the scene screen shows them on the same adapter.
        adapter = new DeviceAdapter(context,list,handler);
        adapter.showCheckBox(false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position sent as "pos" is an index into list, because the adapter is
                // built from that list.
                Intent intent = new Intent(new Intent(context,ActivityWallSwitch.class));
                intent.putExtra("type",3);
                intent.putExtra("pos",position);
                context.startActivity(intent);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Copies the pressed node's gateway MAC, node MAC, number, icon, type and name
                // into a bean. The bean is sent along with the node itself and its position.
                WallSwitchNodeBean bean = new WallSwitchNodeBean();
                bean.gateway_mac = list.get(position).gateway_mac;
                bean.node_mac = list.get(position).smartdevice_mac;
                bean.node_num = list.get(position).openNum;
                bean.node_icon = list.get(position).smartdevice_icon;
                bean.node_type = list.get(position).type;
                bean.node_name = list.get(position).smartdevice_name;

                Intent intent = new Intent(new Intent(context, ActivityDevicceInformation.class));
                Bundle bundle = new Bundle();
                bundle.putParcelable(ActivityDevicceInformation.class.getName(), list.get(position));
                bundle.putInt("pos", position);
                bundle.putParcelable("node",bean);
                intent.putExtras(bundle);
                // Request code 100 is what onActivityResult checks for to take the edited name and
                // icon back.
                startActivityForResult(intent, 100);
                // Returning true consumes the long press, so the row's normal click does not also
                // fire.
                return true;
            }
        });
        toggleButton.setOnClickListener(this);
        layoutMain.setVisibility(View.VISIBLE);

        deviceName.setText(WallSwitchActivity.wallSwitch.getSmartdevice_name());
        // The logo is looked up by the device name. With an empty name or no stored bitmap, the
        // default switch drawable is shown.
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(WallSwitchActivity.wallSwitch.smartdevice_name)) {
            bitmap = FileUtil.getInstance().getBitmap(WallSwitchActivity.wallSwitch.smartdevice_name);
        }
        if (bitmap == null) {
            ivLogo.setImageResource(R.drawable.device_type_switch_medium);
        } else {
            ivLogo.setImageBitmap(bitmap);
        }
        layoutMain.setOnClickListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound views, since they belong to the destroyed view while the fragment
        // object may still live on.
        ButterKnife.reset(this);
    }

    @Override
    public void onClick(View v) {
       // A click on the header layout opens ActivityWallSwitch with type 0 and no position.
       switch (v.getId()){
           case R.id.layout_main:
               Intent intent = new Intent(new Intent(context,ActivityWallSwitch.class));
               intent.putExtra("type",0);
               context.startActivity(intent);
               break;
       }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on a successful result for request 100. The returned "pos" picks the node,
        // falling back to 0 if absent, and that node's icon and name are replaced before the list
        // redraws.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            list.get(data.getIntExtra("pos", 0)).setSmartdevice_icon(data.getStringExtra("icon"));
            list.get(data.getIntExtra("pos", 0)).setSmartdevice_name(data.getStringExtra("name"));
            adapter.notifyDataSetChanged();
        }
    }
}
