package com.aldaza.tech.midi.smart.wallswitch.ui.version30;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
 * Tab listing the type-2 nodes (motion sensors) of the wall switch chosen in WallSwitchActivity.
 * A row opens the sensor's settings in MotionControlDetailsActivity.
 */
public class MotionControlFragment extends Fragment {
    private Context context;

    /**
     * Static so the wall switch screens opened with type 2 work on the same node objects. It is
     * rebuilt on every onCreateView.
     */
    public static ArrayList<SmartWallSwitch> list;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        View view = inflater.inflate(R.layout.wall_switch_fragment_list, null);
        list = new ArrayList<>();
        for (SmartWallSwitch wallSwitch : WallSwitchActivity.wallSwitch.nodeList) {
            if (wallSwitch.type == 2) {
                list.add(wallSwitch);
            }
        }
        // No handler: a sensor's icons take no taps.
        DeviceAdapter adapter = new DeviceAdapter(context, list, null);
        adapter.showCheckBox(false);
        ListView listView = (ListView) view.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, MotionControlDetailsActivity.class);
                intent.putExtra("mac", list.get(position).getSmartdevice_mac());
                startActivity(intent);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Type 2 plus a position within list, for the switch screen and its task screens.
                Intent intent = new Intent(context, ActivityWallSwitch.class);
                intent.putExtra("type", 2);
                intent.putExtra("pos", position);
                startActivity(intent);
                return true;
            }
        });
        return view;
    }
}
