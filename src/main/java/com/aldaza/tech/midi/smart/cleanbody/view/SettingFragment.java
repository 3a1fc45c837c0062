/*
 * Shows and edits five device levels and the yedeng on/off toggle for the device whose mac the
 * host CleanBodyActivity holds. onCreateView binds the widgets, builds a SettingPresenterImpl over
 * the shared static bean, and draws each level from the bean through the SettingView methods. Each
 * minus or plus tap first changes the bean's field within its range and then sends the new level
 * to the presenter. The presenter can call the show methods to redraw images and tags.
 */
package com.aldaza.tech.midi.smart.cleanbody.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.aldaza.tech.midi.smart.R;
import com.aldaza.tech.midi.smart.cleanbody.model.CleanBodyBean;
import com.aldaza.tech.midi.smart.cleanbody.presenter.SettingPresenter;
import com.aldaza.tech.midi.smart.cleanbody.presenter.SettingPresenterImpl;

public class SettingFragment extends Fragment implements SettingView {
    /**
     * Static, so all instances share one bean; it must be set before onCreateView runs, because
     * the presenter and every handler read it.
     */
    public static CleanBodyBean bean;
    @InjectView(R.id.suiwenjian)
    ImageView suiwenjian;
    @InjectView(R.id.suiwen)
    ImageView suiwen;
    @InjectView(R.id.suiwenjia)
    ImageView suiwenjia;

    @InjectView(R.id.liuliangjian)
    ImageView liuliangjian;
    @InjectView(R.id.liuliang)
    ImageView liuliang;
    @InjectView(R.id.liuliangjia)
    ImageView liuliangjia;

    @InjectView(R.id.fengwenjian)
    ImageView fengwenjian;
    @InjectView(R.id.fengwen)
    ImageView fengwen;
    @InjectView(R.id.fengwenjia)
    ImageView fengwenjia;

    @InjectView(R.id.zhuowenjian)
    ImageView zhuowenjian;
    @InjectView(R.id.zhuowen)
    ImageView zhuowen;
    @InjectView(R.id.zhuowenjia)
    ImageView zhuowenjia;

    @InjectView(R.id.wenzhijian)
    ImageView wenzhijian;
    @InjectView(R.id.wenzhi)
    ImageView wenzhi;
    @InjectView(R.id.wenzhijia)
    ImageView wenzhijia;


    @InjectView(R.id.yedeng)
    Button yedeng;

    private SettingPresenter presenter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so no container layout params are applied to the root.
        View view = inflater.inflate(R.layout.fragment_clean_body_setting, null);
        ButterKnife.inject(this, view);
        presenter = new SettingPresenterImpl(this, bean);
        // Read after the presenter is built; onClick and the yedeng listener both rely on it being
        // set here.
        mac = ((CleanBodyActivity) getActivity()).mac;
        yedeng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips lightSetting between 0 and 1; any other stored value becomes 0. The
                // button's selected state is not changed here; yedengshow does that.
                bean.lightSetting = (byte) (bean.lightSetting == 0 ? 1 : 0);
                presenter.setyedeng(mac, false);
            }
        });
        // Seeds each level tag with "0" so the tags parse as integers; the show calls below
        // overwrite them with the bean's levels.
        suiwen.setTag("0");
        liuliang.setTag("0");
        fengwen.setTag("0");
        zhuowen.setTag("0");
        wenzhi.setTag("0");


        shuiwenshow(bean.temperatureSetting);
        liuliangshow(bean.traffic);
        fengwenshow(bean.windTemperature);
        zhuowenshow(bean.seatTemperature);
        weizhishow(bean.location);
        yedengshow(bean.lightSetting == 1);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(SettingFragment.this);
    }

    /**
     * Each pair keeps its bean field within a range. suiwen, zhuowen and fengwen run 0 to 3,
     * matching the four dang4 images; liuliang and wenzhi run 0 to 4, matching the five dang5
     * images. A tap at a bound does nothing. The level sent is the image's tag plus or minus one,
     * not the bean field. Example: with suiwen tag "1", tapping suiwenjia moves temperatureSetting
     * from 1 to 2 and calls setshuiwen(mac, 2).
     */
    @OnClick({R.id.suiwenjian, R.id.suiwenjia, R.id.liuliangjian, R.id.liuliangjia,
            R.id.fengwenjian, R.id.fengwenjia, R.id.zhuowenjian, R.id.zhuowenjia,
            R.id.wenzhijian, R.id.wenzhijia})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.suiwenjian:
                if (bean.temperatureSetting > 0) {
                    bean.temperatureSetting--;
                    presenter.setshuiwen(mac, Integer.parseInt(suiwen.getTag().toString()) - 1);
                }
                break;
            case R.id.suiwenjia:
                if (bean.temperatureSetting < 3) {
                    bean.temperatureSetting++;
                    presenter.setshuiwen(mac, Integer.parseInt(suiwen.getTag().toString()) + 1);
                }

                break;
            case R.id.zhuowenjian:
                if (bean.seatTemperature > 0) {
                    bean.seatTemperature--;
                    presenter.setzhuowen(mac, Integer.parseInt(zhuowen.getTag().toString()) - 1);
                }
                break;
            case R.id.zhuowenjia:
                if (bean.seatTemperature < 3) {
                    bean.seatTemperature++;
                    presenter.setzhuowen(mac, Integer.parseInt(zhuowen.getTag().toString()) + 1);
                }
                break;
            case R.id.fengwenjian:
                if (bean.windTemperature > 0) {
                    bean.windTemperature--;
                    presenter.setfengwen(mac, Integer.parseInt(fengwen.getTag().toString()) - 1);
                }
                break;
            case R.id.fengwenjia:
                if (bean.windTemperature < 3) {
                    bean.windTemperature++;
                    presenter.setfengwen(mac, Integer.parseInt(fengwen.getTag().toString()) + 1);
                }
                break;
            case R.id.liuliangjian:
                if (bean.traffic > 0) {
                    bean.traffic--;
                    presenter.setliuliang(mac, Integer.parseInt(liuliang.getTag().toString()) - 1);
                }
                break;
            case R.id.liuliangjia:
                if (bean.traffic < 4) {
                    bean.traffic++;
                    presenter.setliuliang(mac, Integer.parseInt(liuliang.getTag().toString()) + 1);
                }
                break;
            case R.id.wenzhijian:
                if (bean.location > 0) {
                    bean.location--;
                    presenter.setweizhi(mac, Integer.parseInt(wenzhi.getTag().toString()) - 1);
                }
                break;
            case R.id.wenzhijia:
                if (bean.location < 4) {
                    bean.location++;
                    presenter.setweizhi(mac, Integer.parseInt(wenzhi.getTag().toString()) + 1);
                }
                break;
        }
    }


    /**
     * Device address taken from CleanBodyActivity in onCreateView and passed with every presenter
     * command.
     */
    private String mac;

    /**
     * Stores level as the tag that onClick later reads and picks dang4[level]; a level outside 0
     * to 3 throws ArrayIndexOutOfBoundsException.
     */
    @Override
    public void shuiwenshow(int level) {
        suiwen.setTag(level + "");
        suiwen.setImageResource(dang4[level]);
    }

    /**
     * Five-step row: level 0 to 4 indexes dang5.
     */
    @Override
    public void liuliangshow(int level) {
        liuliang.setTag(level + "");
        liuliang.setImageResource(dang5[level]);
    }

    @Override
    public void fengwenshow(int level) {
        fengwen.setTag(level + "");
        fengwen.setImageResource(dang4[level]);
    }

    @Override
    public void zhuowenshow(int level) {
        zhuowen.setTag(level + "");
        zhuowen.setImageResource(dang4[level]);
    }

    @Override
    public void weizhishow(int level) {
        wenzhi.setTag(level + "");
        wenzhi.setImageResource(dang5[level]);
    }

    /**
     * Selected state mirrors open; onCreateView passes lightSetting == 1.
     */
    @Override
    public void yedengshow(boolean open) {
        yedeng.setSelected(open);
    }

    /**
     * One image per level: dang4 for four-step rows and dang5 for five-step rows, indexed from 0.
     */
    private int[] dang4 = {R.drawable.dang4_1, R.drawable.dang4_2, R.drawable.dang4_3, R.drawable.dang4_4};
    private int[] dang5 = {R.drawable.dang5_1, R.drawable.dang5_2, R.drawable.dang5_3, R.drawable.dang5_4, R.drawable.dang5_5};
    private int[] dang7 = {R.drawable.dang7_1, R.drawable.dang7_2, R.drawable.dang7_3, R.drawable.dang7_4, R.drawable.dang7_5, R.drawable.dang7_6, R.drawable.dang7_7};
}
