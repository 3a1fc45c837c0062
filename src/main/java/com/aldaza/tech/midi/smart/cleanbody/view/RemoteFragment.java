/*
 * Shows a grid of nine buttons, each image paired with a label by index, and sends the tapped
 * position to the presenter with the host activity's mac. When the presenter answers through
 * showRemote, the fragment toggles the highlight on the tapped cell and on the previously tapped
 * one. That selection state lives in two view references.
 */
package com.aldaza.tech.midi.smart.cleanbody.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.aldaza.tech.midi.smart.R;
import com.aldaza.tech.midi.smart.cleanbody.model.CleanBodyBean;
import com.aldaza.tech.midi.smart.cleanbody.presenter.RemotePresenter;
import com.aldaza.tech.midi.smart.cleanbody.presenter.RemotePresenterImpl;

import java.util.ArrayList;
import java.util.HashMap;

public class RemoteFragment extends Fragment implements RemoteView {

    @InjectView(R.id.gridView)
    GridView gridView;
    /**
     * Static and shared by every instance; it must be assigned before onCreateView, since the
     * presenter and the click handler use it.
     */
    public static CleanBodyBean bean;
    private SimpleAdapter adapter;
    private RemotePresenter presenter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_clean_body_remote, null);
        ButterKnife.inject(this, view);

        // names and imageIDs are read at the same index, so both arrays must keep equal length and
        // order.
        ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < names.length; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("image", imageIDs[i]);
            map.put("text", names[i]);
            list.add(map);
        }

        adapter = new SimpleAdapter(getActivity(), list, R.layout.item_clean_body_remote,
                new String[]{"image", "text"}, new int[]{R.id.image, R.id.text});
        presenter = new RemotePresenterImpl(this, bean);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                tempView1 = view;
                // Grid position 0 to 8 is stored as the model byte before the command goes out.
                bean.model = (byte) i;
                presenter.setRemote(((CleanBodyActivity) getActivity()).mac, i);
            }
        });
        return view;
    }

    private String[] names = {"停止", "臀部冲洗", "女性冲洗", "烘干", "一键通", "放水", "除臭", "通便", "喷头自洁"};

    private int[] imageIDs = {R.drawable.btn_tingzhi, R.drawable.btn_tunbu, R.drawable.btn_nvxing, R.drawable.btn_honggan,
            R.drawable.btn_yijiantong, R.drawable.btn_fangsui, R.drawable.btn_chuchou, R.drawable.btn_tongbian,
            R.drawable.btn_zijie};



    private View tempView1;
    private View tempView2;

    /**
     * Each item image keeps its selected state as a "true"/"false" tag string. Example: tap A and
     * then B. A flips on and becomes tempView2; later B flips on and A flips off. Tapping the same
     * cell twice flips it off and then on again, so it stays selected.
     */
    private void resetAdapter() {
        ImageView iv = (ImageView) tempView1.findViewById(R.id.image);
        boolean mark = Boolean.parseBoolean(iv.getTag().toString());
        iv.setSelected(!mark);
        iv.setTag(!mark + "");

        if (tempView2 == null) {
            tempView2 = tempView1;
        } else {
            ImageView temp = (ImageView) tempView2.findViewById(R.id.image);
            mark = Boolean.parseBoolean(temp.getTag().toString());
            temp.setSelected(!mark);
            temp.setTag(!mark + "");
            tempView2 = tempView1;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    @Override
    public void showRemote() {
        resetAdapter();
    }
}
