package com.aldaza.tech.midi.smart.wallswitch.ui.version30;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aldaza.tech.midi.smart.R;
import com.aldaza.tech.midi.smart.wallswitch.entity.SmartWallSwitch;
import com.aldaza.tech.midi.smart.wallswitch.ui.ActivityWallSwitch;

import java.util.ArrayList;

/**
 * Tab listing the type-1 nodes (scene panels) of the wall switch chosen in WallSwitchActivity.
 * Each key of a panel is one scene, edited in SceneControlDetailsActivity.
 */
public class SceneControlFragment extends Fragment {
    private Context context;

    /**
     * A message with what 100 is a key tap: arg1 is the key number, used as the scene number,
     * and arg2 is a row position in list.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    openScene(msg.arg2, msg.arg1);
                    break;
            }
        }
    };

    /**
     * Static so the wall switch screens opened with type 1 work on the same node objects. It is
     * rebuilt on every onCreateView.
     */
    public static ArrayList<SmartWallSwitch> list;

    private void openScene(int pos, int scene) {
        Intent intent = new Intent(context, SceneControlDetailsActivity.class);
        intent.putExtra("mac", list.get(pos).getSmartdevice_mac());
        intent.putExtra("pos", scene);
        startActivity(intent);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        View view = inflater.inflate(R.layout.wall_switch_fragment_list, null);
        list = new ArrayList<>();
        for (SmartWallSwitch wallSwitch : WallSwitchActivity.wallSwitch.nodeList) {
            if (wallSwitch.type == 1) {
                list.add(wallSwitch);
            }
        }
        DeviceAdapter adapter = new DeviceAdapter(context, list, handler);
        adapter.showCheckBox(false);
        ListView listView = (ListView) view.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row itself opens the panel's first scene.
                openScene(position, 1);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Type 1 plus a position within list, for the switch screen and its task screens.
                Intent intent = new Intent(context, ActivityWallSwitch.class);
                intent.putExtra("type", 1);
                intent.putExtra("pos", position);
                startActivity(intent);
                return true;
            }
        });
        return view;
    }
}
