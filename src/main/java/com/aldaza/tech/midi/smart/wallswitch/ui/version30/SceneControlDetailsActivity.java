/*
 * Edits one scene of the current wall switch. It fetches the scene for the "mac" and "pos" extras,
 * marks which nodes of NodeFragment.list the scene contains, and lets the user change those
 * selections in a check box list before saving. The node list is NodeFragment's own list object,
 * so that fragment's view must have been created first, and select states set here stay on those
 * shared nodes. A failed fetch closes the screen at once.
 */
package com.aldaza.tech.midi.smart.wallswitch.ui.version30;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.aldaza.tech.midi.smart.R;
import com.aldaza.tech.midi.smart.net.NetCallBack;
import com.aldaza.tech.midi.smart.net.SystemCenter;
import com.aldaza.tech.midi.smart.utils.MyTools;
import com.aldaza.tech.midi.smart.utils.ViewClickVibrate;
import com.aldaza.tech.midi.smart.wallswitch.entity.SceneInfo;
import com.aldaza.tech.midi.smart.wallswitch.entity.SmartWallSwitch;
import com.aldaza.tech.midi.smart.widget.TitleView;

import java.util.ArrayList;

public class SceneControlDetailsActivity extends Activity implements View.OnClickListener {
    @InjectView(R.id.titleView)
    TitleView titleView;
    @InjectView(R.id.listView)
    ListView listView;
    @InjectView(R.id.btn_openAll)
    Button btnOpenAll;
    @InjectView(R.id.btn_closeAll)
    Button btnCloseAll;
    @InjectView(R.id.btn_cancelAll)
    Button btnCancelAll;
    @InjectView(R.id.btn_save)
    Button btnSave;
    private Context context;
    private SystemCenter center;
    private DeviceAdapter adapter;
    /**
     * Scene position from the "pos" extra, 1 if absent. It is sent with both the query and the
     * save.
     */
    private int pos;
    /**
     * Device MAC from the "mac" extra, the target of both the scene query and the save.
     */
    private String mac;
    /**
     * Filled by the query reply and reused by the save, which overwrites its position and node
     * list.
     */
    private SceneInfo sceneInfo;
    /**
     * The same list object as NodeFragment.list, so changing a node's selection here changes that
     * fragment's node too.
     */
    private ArrayList<SmartWallSwitch> allNodelist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_center_control_details);
        ButterKnife.inject(this);
        initView();
    }

    private void initView() {
        context = this;
        mac = getIntent().getStringExtra("mac");
        pos = getIntent().getIntExtra("pos", 1);
        allNodelist = NodeFragment.list;
        sceneInfo = new SceneInfo();
        center = SystemCenter.getInstance();
        center.queryScenenInfo(WallSwitchActivity.wallSwitch, mac, pos, new NetCallBack() {
            @Override
            public void onOk(byte[] data) {
                // Each scene node is matched to a listed node by MAC text, and that node takes the
                // scene's open state as its selection. Listed nodes not in the scene are cleared.
                sceneInfo.parseMotionInfo(data);
                for (SmartWallSwitch node : allNodelist) {
                    node.parseSelectState(0);
                }
                for (int i = 0; i < sceneInfo.nodeList.size(); i++) {
                    for (int j = 0; j < allNodelist.size(); j++) {
                        if (MyTools.byteMacToString(sceneInfo.nodeList.get(i).mac).equalsIgnoreCase(allNodelist.get(j).smartdevice_mac)) {
                            allNodelist.get(j).parseSelectState(sceneInfo.nodeList.get(i).openState);
                        }
                    }
                }
                // The adapter is built only after the reply, so the list stays empty until the
                // scene arrives. It gets no handler and shows check boxes so each node's selection
                // can be changed.
                adapter = new DeviceAdapter(context, allNodelist, null);
                adapter.showCheckBox(true);
                listView.setAdapter(adapter);
            }

            @Override
            public void onTimeout() {
                // Any failed read closes the screen, since there is no scene to edit.
                Toast.makeText(context, "读取失败", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onNetError() {
                Toast.makeText(context, "读取失败", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onAckError(byte error) {
                Toast.makeText(context, "读取失败", Toast.LENGTH_SHORT).show();
                finish();
            }
        });

        // The title bar's back button closes the screen without saving.
        titleView.setLeftButtonOnClickListener(new ViewClickVibrate() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnCancelAll.setOnClickListener(this);
        btnCloseAll.setOnClickListener(this);
        btnOpenAll.setOnClickListener(this);
        btnSave.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                saveSetting();
                break;
        }
    }

    /**
     * The fetched node list is rebuilt: every node with a nonzero select state is added, with its
     * MAC converted to bytes. Nodes at 0 are left out.
     */
    private void saveSetting() {
        // The position is set before the list is rebuilt. Clearing drops the nodes parsed from the
        // query, so only the current selections are sent.
        sceneInfo.pos = pos;
        sceneInfo.nodeList.clear();
        for (int i = 0; i < allNodelist.size(); i++) {
            SmartWallSwitch node = allNodelist.get(i);
            if (node.getSelectState() != 0) {
                // This SceneInfo exists only as the outer instance the inner NodeInfo class needs.
                // It shadows the field, which is why the add below uses this.sceneInfo.
                SceneInfo sceneInfo = new SceneInfo();
                SceneInfo.NodeInfo nodeInfo = sceneInfo.new NodeInfo();
                // Turns the MAC text back into bytes, the reverse of the byteMacToString match
                // used when the scene was read.
                nodeInfo.mac = MyTools.strMacToByte(node.getSmartdevice_mac());
                nodeInfo.openState = node.getSelectState();
                this.sceneInfo.nodeList.add(nodeInfo);
            }
        }
        // The screen closes only on success. On timeout or error it stays open with a notice.
        center.setSceneInfo(WallSwitchActivity.wallSwitch, mac, sceneInfo, new NetCallBack() {
            @Override
            public void onOk(byte[] data) {
                Toast.makeText(context, "设置成功", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onTimeout() {
                Toast.makeText(context, "设置失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNetError() {
                Toast.makeText(context, "设置失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAckError(byte error) {
                Toast.makeText(context, "设置失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
