/*
 * Shows and edits the motion settings of one device, addressed by the mac from the intent, on the
 * wall switch held in WallSwitchActivity. On start it queries the settings; on success it copies
 * them into fields, marks which switches in the shared node list are selected, and shows them with
 * check boxes. The radio groups update the fields, the check boxes update the switches, and save
 * packs both into the MotionInfo and sends it, closing the screen on success. A failed query
 * closes the screen; a failed save only shows a message.
 */
package com.aldaza.tech.midi.smart.wallswitch.ui.version30;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.aldaza.tech.midi.smart.R;
import com.aldaza.tech.midi.smart.net.NetCallBack;
import com.aldaza.tech.midi.smart.net.SystemCenter;
import com.aldaza.tech.midi.smart.utils.MyTools;
import com.aldaza.tech.midi.smart.utils.ViewClickVibrate;
import com.aldaza.tech.midi.smart.wallswitch.entity.MotionInfo;
import com.aldaza.tech.midi.smart.wallswitch.entity.SmartWallSwitch;
import com.aldaza.tech.midi.smart.widget.TitleView;

import java.util.ArrayList;

public class MotionControlDetailsActivity extends Activity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    @InjectView(R.id.listView)
    ListView listView;
    @InjectView(R.id.titleView)
    TitleView titleView;
    @InjectView(R.id.gp_distance)
    RadioGroup gpDistance;
    @InjectView(R.id.gp_strength)
    RadioGroup gpStrength;
    @InjectView(R.id.gp_time)
    RadioGroup gpTime;
    @InjectView(R.id.tv_start)
    TextView tvStart;
    @InjectView(R.id.tv_end)
    TextView tvEnd;
    @InjectView(R.id.btn_save)
    Button bSave;

    private MotionInfo info;
    private DeviceAdapter adapter;
    /**
     * The same list object as NodeFragment.list, so select states set here stay on those switch
     * objects after this screen closes.
     */
    private ArrayList<SmartWallSwitch> allNodelist;

    private Context context;
    private String mac;

    /**
     * Working values, filled from the query reply, changed by the radio groups and written back by
     * saveSetting. startTime and endTime are not changed in this class, so they are sent as read.
     */
    private int distance;
    private int strength;
    private boolean isNight;
    private byte[] startTime;
    private byte[] endTime;

    private SystemCenter center;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallswitch_devicedetails);
        // Must follow setContentView, since the views are looked up in the content just set.
        ButterKnife.inject(this);
        // Set before initView, which sends the query through it.
        center = SystemCenter.getInstance();
        initView();
    }

    private void initView() {
        context = this;
        mac = getIntent().getStringExtra("mac");
        allNodelist = NodeFragment.list;
        info = new MotionInfo();
        // The adapter is made only in onOk, so the list stays empty until the reply arrives.
        center.queryMotionInfo(WallSwitchActivity.wallSwitch, mac, new NetCallBack() {
            @Override
            public void onOk(byte[] data) {
                info.parseMotionInfo(data);
                distance = info.distanceLevel;
                strength = info.strongLevel;
                isNight = info.noDisturb;
                startTime = info.startTime;
                endTime = info.endTime;
                // Copies each stored node's open state onto the matching switch in the full list,
                // matched by mac, the others cleared. Stored nodes with no match are skipped.
                for (SmartWallSwitch node : allNodelist) {
                    node.parseSelectState(0);
                }
                for (int i = 0; i < info.nodeList.size(); i++) {
                    for (int j = 0; j < allNodelist.size(); j++) {
                        // The stored byte mac is turned into a string first, then compared
                        // ignoring case.
                        if (MyTools.byteMacToString(info.nodeList.get(i).mac).equalsIgnoreCase(allNodelist.get(j).smartdevice_mac)) {
                            allNodelist.get(j).parseSelectState(info.nodeList.get(i).openState);
                        }
                    }
                }
                // A null handler means taps on the light images send nothing here; only the check
                // boxes take input.
                adapter = new DeviceAdapter(context, allNodelist, null);
                adapter.showCheckBox(true);
                listView.setAdapter(adapter);
            }

            @Override
            public void onTimeout() {
                Toast.makeText(context, "读取失败", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onNetError() {
                Toast.makeText(context, "读取失败", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onAckError(byte i) {
                Toast.makeText(context, "读取失败", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
        titleView.setLeftButtonOnClickListener(new ViewClickVibrate() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        gpDistance.setOnCheckedChangeListener(this);
        gpStrength.setOnCheckedChangeListener(this);
        gpTime.setOnCheckedChangeListener(this);
        tvEnd.setOnClickListener(this);
        tvStart.setOnClickListener(this);
        bSave.setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_distance_default:
                distance = 0;
                break;
            case R.id.rb_far:
                distance = 1;
                break;
            case R.id.rb_middle_distance:
                distance = 2;
                break;
            case R.id.rb_near:
                distance = 3;
                break;
            case R.id.rb_strong_default:
                strength = 0;
                break;
            case R.id.rb_strong:
                strength = 1;
                break;
            case R.id.rb_middle_strong:
                strength = 2;
                break;
            case R.id.rb_weak:
                strength = 3;
                break;
            case R.id.rb_day:
                isNight = false;
                break;
            case R.id.rb_night:
                isNight = true;
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds info.nodeList from scratch, with one entry per switch whose select state is not 0,
     * holding its byte mac and that state. Switches with no box checked are left out.
     */
    private void saveSetting() {
        info.strongLevel = strength;
        info.noDisturb = isNight;
        info.distanceLevel = distance;
        info.nodeList.clear();
        for (int i = 0; i < allNodelist.size(); i++) {
            SmartWallSwitch aSwitch = allNodelist.get(i);
            if (aSwitch.getSelectState() != 0) {
                // The new MotionInfo only serves as the outer instance the inner NodeInfo needs;
                // this local info hides the field, which is why the field is reached as this.info.
                MotionInfo.NodeInfo info = new MotionInfo().new NodeInfo();
                info.mac = MyTools.strMacToByte(aSwitch.getSmartdevice_mac());
                info.openState = aSwitch.getSelectState();
                this.info.nodeList.add(info);
            }
        }
        info.startTime = startTime;
        info.endTime = endTime;
        // On success the screen closes; on failure it stays open with the user's choices, so save
        // can be pressed again.
        center.setMotionInfo(WallSwitchActivity.wallSwitch, mac, info, new NetCallBack() {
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
            public void onAckError(byte i) {
                Toast.makeText(context, "设置失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only btn_save acts here; other views that use this listener fall through with no effect.
        switch (v.getId()) {
            case R.id.btn_save:
                saveSetting();
                break;
        }
    }

}
