/*
 * Feeds a list of wall switches into a ListView, one row per switch, showing its name and icon, up
 * to three light buttons and, when enabled, one check box per light. getView reuses the ViewHolder
 * stored as the row's tag, then fills it from the switch at that position. openNum sets how many
 * light slots show, the state bit mask picks each light image, and the ip string split on colons
 * gives the check box labels. Check box changes are written straight back to the switch's select1
 * to select3 fields, and light taps are posted to the handler as message 100.
 */
package com.aldaza.tech.midi.smart.wallswitch.ui.version30;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.aldaza.tech.midi.smart.R;
import com.aldaza.tech.midi.smart.utils.FileUtil;
import com.aldaza.tech.midi.smart.wallswitch.entity.SmartWallSwitch;

import java.util.ArrayList;

public class DeviceAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference, not copied: check box changes write into these same switch objects, and
     * getCount reads the size on each call.
     */
    private ArrayList<SmartWallSwitch> list;
    /**
     * May be null, in which case light taps send nothing.
     */
    private Handler handler;
    /**
     * False until showCheckBox(true), so check boxes start hidden.
     */
    private boolean showCheckBox;

    public DeviceAdapter(Context context, ArrayList<SmartWallSwitch> list, Handler handler) {
        this.context = context;
        this.list = list;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself is the id, so an id follows the row slot rather than the switch when
        // the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder hodel;
        // A row is inflated only when there is no recycled one to reuse; the holder rides in the
        // view's tag so later calls skip the view lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.wall_switch_device_item, null);
            hodel = new ViewHolder(convertView);
            convertView.setTag(hodel);
        } else {
            hodel = (ViewHolder) convertView.getTag();
        }
        final SmartWallSwitch nodeBean = list.get(position);
        hodel.tvName.setText(nodeBean.smartdevice_name);

        // A null or empty name shows the default icon without reading the stored bitmap; otherwise
        // a bitmap that comes back null also falls back to it.
        if (TextUtils.isEmpty(nodeBean.smartdevice_name)) {
            hodel.ivLogo.setImageResource(R.drawable.device_type_switch_medium);
        } else {
            Bitmap bitmap = FileUtil.getInstance().getBitmap(nodeBean.getSmartdevice_icon());
            if (bitmap == null) {
                hodel.ivLogo.setImageResource(R.drawable.device_type_switch_medium);
            } else {
                hodel.ivLogo.setImageBitmap(bitmap);
            }
        }
        // openNum is the number of light slots shown, filled from the first, e.g. 2 shows slots 1
        // and 2. Values outside 0 to 3 leave whatever visibility the recycled row had.
        switch (nodeBean.openNum) {
            case 0:
                hodel.flLogo1.setVisibility(View.GONE);
                hodel.flLogo2.setVisibility(View.GONE);
                hodel.flLogo3.setVisibility(View.GONE);
                break;
            case 1:
                hodel.flLogo1.setVisibility(View.VISIBLE);
                hodel.flLogo2.setVisibility(View.GONE);
                hodel.flLogo3.setVisibility(View.GONE);
                break;
            case 2:
                hodel.flLogo1.setVisibility(View.VISIBLE);
                hodel.flLogo2.setVisibility(View.VISIBLE);
                hodel.flLogo3.setVisibility(View.GONE);
                break;
            case 3:
                hodel.flLogo1.setVisibility(View.VISIBLE);
                hodel.flLogo2.setVisibility(View.VISIBLE);
                hodel.flLogo3.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        // The state is a bit mask: bit 0 is light 1, bit 1 is light 2 and bit 2 is light 3. For
        // example, 5 is binary 101, so lights 1 and 3 are on and light 2 is off. Other values
        // show all lights off.
        switch (nodeBean.getState(-1)) {
            case 0:
            default:
                hodel.ivLogo1.setImageResource(R.drawable.light_off);
                hodel.ivLogo2.setImageResource(R.drawable.light_off);
                hodel.ivLogo3.setImageResource(R.drawable.light_off);
                break;
            case 1:
                hodel.ivLogo1.setImageResource(R.drawable.light_on);
                hodel.ivLogo2.setImageResource(R.drawable.light_off);
                hodel.ivLogo3.setImageResource(R.drawable.light_off);
                break;
            case 2:
                hodel.ivLogo1.setImageResource(R.drawable.light_off);
                hodel.ivLogo2.setImageResource(R.drawable.light_on);
                hodel.ivLogo3.setImageResource(R.drawable.light_off);
                break;
            case 3:
                hodel.ivLogo1.setImageResource(R.drawable.light_on);
                hodel.ivLogo2.setImageResource(R.drawable.light_on);
                hodel.ivLogo3.setImageResource(R.drawable.light_off);
                break;
            case 4:
                hodel.ivLogo1.setImageResource(R.drawable.light_off);
                hodel.ivLogo2.setImageResource(R.drawable.light_off);
                hodel.ivLogo3.setImageResource(R.drawable.light_on);
                break;
            case 5:
                hodel.ivLogo1.setImageResource(R.drawable.light_on);
                hodel.ivLogo2.setImageResource(R.drawable.light_off);
                hodel.ivLogo3.setImageResource(R.drawable.light_on);
                break;
            case 6:
                hodel.ivLogo1.setImageResource(R.drawable.light_off);
                hodel.ivLogo2.setImageResource(R.drawable.light_on);
                hodel.ivLogo3.setImageResource(R.drawable.light_on);
                break;
            case 7:
                hodel.ivLogo1.setImageResource(R.drawable.light_on);
                hodel.ivLogo2.setImageResource(R.drawable.light_on);
                hodel.ivLogo3.setImageResource(R.drawable.light_on);
                break;
        }

        // The ip field is read as three colon-separated labels, one per check box, so "a:b:c"
        // gives a, b and c. It needs at least three parts, or indexing throws
        // ArrayIndexOutOfBoundsException.
        String[] strings = nodeBean.getSmartdevice_ip().split(":");
        hodel.cbLogo1.setText(strings[0]);
        hodel.cbLogo2.setText(strings[1]);
        hodel.cbLogo3.setText(strings[2]);
        if (showCheckBox) {
            hodel.cbLogo1.setVisibility(View.VISIBLE);
            hodel.cbLogo2.setVisibility(View.VISIBLE);
            hodel.cbLogo3.setVisibility(View.VISIBLE);
        } else {
            hodel.cbLogo1.setVisibility(View.GONE);
            hodel.cbLogo2.setVisibility(View.GONE);
            hodel.cbLogo3.setVisibility(View.GONE);
        }
        // Each listener captures this position's switch, so a toggle updates the switch shown now,
        // not one the recycled row showed before.
        hodel.cbLogo1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                nodeBean.select1 = isChecked;
            }
        });
        hodel.cbLogo2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                nodeBean.select2 = isChecked;
            }
        });
        hodel.cbLogo3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                nodeBean.select3 = isChecked;
            }
        });
        // Set after the listeners, so that a recycled row's old listener does not take this state.
        hodel.cbLogo1.setChecked(nodeBean.select1);
        hodel.cbLogo2.setChecked(nodeBean.select2);
        hodel.cbLogo3.setChecked(nodeBean.select3);
        // A tap sends what 100 with arg1 as the light number, 1 to 3, and arg2 as the list
        // position, so the handler can find the switch.
        hodel.ivLogo1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//按下
                if (handler != null) {
                    Message message = new Message();
                    message.what = 100;
                    message.arg1 = 1;
                    message.arg2 = position;
                    handler.sendMessage(message);
                }
            }
        });
        hodel.ivLogo2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//按下
                if (handler != null) {
                    Message message = new Message();
                    message.what = 100;
                    message.arg1 = 2;
                    message.arg2 = position;
                    handler.sendMessage(message);
                }
            }
        });
        hodel.ivLogo3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//按下
                if (handler != null) {
                    Message message = new Message();
                    message.what = 100;
                    message.arg1 = 3;
                    message.arg2 = position;
                    handler.sendMessage(message);
                }
            }
        });
        return convertView;
    }

    /**
     * Only stores the flag; rows already on screen change only when getView runs again, e.g. after
     * notifyDataSetChanged.
     */
    public void showCheckBox(boolean show) {
        showCheckBox = show;
    }

    /**
     * Holds one row's views so a recycled row is refilled without searching its layout again; the
     * constructor binds every field through ButterKnife, which fails if the row layout lacks any
     * of these ids.
     */
    class ViewHolder {
        @InjectView(R.id.iv_logo)
        ImageView ivLogo;
        @InjectView(R.id.tv_name)
        TextView tvName;
        @InjectView(R.id.iv_logo1)
        ImageView ivLogo1;
        @InjectView(R.id.cb_logo1)
        CheckBox cbLogo1;
        @InjectView(R.id.fl_logo1)
        FrameLayout flLogo1;
        @InjectView(R.id.iv_logo2)
        ImageView ivLogo2;
        @InjectView(R.id.cb_logo2)
        CheckBox cbLogo2;
        @InjectView(R.id.fl_logo2)
        FrameLayout flLogo2;
        @InjectView(R.id.iv_logo3)
        ImageView ivLogo3;
        @InjectView(R.id.cb_logo3)
        CheckBox cbLogo3;
        @InjectView(R.id.fl_logo3)
        FrameLayout flLogo3;

        ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }
}
