/*
 * Screen for one device, showing its state, a clock and two tabbed pages. onCreate picks the
 * device bean from a static list using the intent extras and shares it through static fields with
 * the two fragments. It then builds the presenter and queries state; the presenter later calls
 * showState to fill the text views. A self-reposting Runnable refreshes time and date every minute
 * while the screen is resumed, and the two tab buttons switch the pager page through clickTabBtn.
 */
package com.aldaza.tech.midi.smart.cleanbody.view;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.aldaza.tech.midi.smart.R;
import com.aldaza.tech.midi.smart.cleanbody.model.CleanBodyBean;
import com.aldaza.tech.midi.smart.cleanbody.presenter.CleanBodyPresenter;
import com.aldaza.tech.midi.smart.cleanbody.presenter.CleanBodyPresenterImpl;
import com.aldaza.tech.midi.smart.common.ui.ActivityDeviceType;
import com.aldaza.tech.midi.smart.common.ui.FragmentDeviceList;
import com.aldaza.tech.midi.smart.utils.ViewClickVibrate;
import com.aldaza.tech.midi.smart.widget.NoScrollViewPager;
import com.aldaza.tech.midi.smart.widget.TitleView;

import java.util.Calendar;
import java.util.Date;

public class CleanBodyActivity extends AppCompatActivity implements ClearnBodyView{



    @InjectView(R.id.tv_time)
    TextView tvTime;
    @InjectView(R.id.tv_date)
    TextView tvDate;
    @InjectView(R.id.viewPage)
    NoScrollViewPager viewPage;
    @InjectView(R.id.zhaoming)
    ImageView zhaoming;
    @InjectView(R.id.wendu)
    TextView wendu;
    @InjectView(R.id.liuliang)
    TextView liuliang;
    @InjectView(R.id.fengwen)
    TextView fengwen;
    @InjectView(R.id.zhuowen)
    TextView zhuowen;
    @InjectView(R.id.weizhi)
    TextView weizhi;
    @InjectView(R.id.remoteButton)
    Button remoteButton;
    @InjectView(R.id.settingButton)
    Button settingButton;
    /**
     * Built once per activity and returned by PagerAdapter as they are; index 0 is the remote page
     * and 1 the settings page, matching clickTabBtn.
     */
    private Fragment[] fragments = {new RemoteFragment(), new SettingFragment()};
    /**
     * Static, so each onCreate overwrites the value for every instance; the title's right button
     * reads it on click.
     */
    public static CleanBodyBean bean;
    private CleanBodyPresenter presenter;
    public String mac;

    private Handler handler;
    private Runnable runnable;
    private TitleView mTitle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean_body);

        // Must follow setContentView, since findRequiredView fails on views not yet inflated.
        ButterKnife.inject(this);
        mTitle = (TitleView) findViewById(R.id.cleanbody_title);
        mTitle.setLeftButton(R.drawable.title_btn_back);
        mTitle.setLeftButtonOnClickListener(new ViewClickVibrate(){
            @Override
            public void onClick(View v) {
                super.onClick(v);
                finish();
            }
        });


        mTitle.setRightButton(R.drawable.title_clean_health);
        mTitle.setRightButtonOnClickListener(new ViewClickVibrate() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                // type stays 0 unless one case matches. With downTime 0, upTime 100000 exceeds
                // 86400 but not 172800, giving 2, and 200000 gives 3. With upTime 0, downTime 700
                // exceeds 600, giving 1. Both nonzero gives 0.
                int type = 0;
                if(bean.downTime == 0){
                    if(bean.upTime > (3600*48)){
                        type = 3;
                    }else if(bean.upTime > (3600*24)){
                        type = 2;
                    }
                }else {
                    if(bean.upTime == 0){
                        if(bean.downTime > (60*10)){
                            type = 1;
                        }
                    }
                }
                Intent intent = new Intent(CleanBodyActivity.this,CleanHealthActivity.class);
                // The chosen type travels to CleanHealthActivity under the key type.
                intent.putExtra("type",type);
                startActivity(intent);
            }
        });

        Bundle bundle = getIntent().getExtras();
        // Extras hold an index into the list of the opening screen ("currentact" 1:
        // ActivityDeviceType, else FragmentDeviceList), keyed by this class's name. A missing key
        // reads as 0, the first device. The entry must be a CleanBodyBean or the cast throws.
        bean = (CleanBodyBean) (bundle.getInt("currentact") == 1 ? ActivityDeviceType.mSmartDeviceList
                : FragmentDeviceList.mSmartDeviceList).get(bundle.getInt(CleanBodyActivity.class.getName()));

        mTitle.showTitleName(bean.getSmartdevice_name());

        // The fragments receive the bean through their static fields, set here before the pager
        // adapter is attached.
        RemoteFragment.bean = bean;
        SettingFragment.bean = bean;

        viewPage.setAdapter(new PagerAdapter(getSupportFragmentManager()));
        viewPage.setNoScroll(true);
        // Takes this activity as its view, so the state result comes back through showState.
        presenter = new CleanBodyPresenterImpl(this,bean);
        handler = new Handler();
        // Reposts itself after 60 000 ms; onResume starts it and onPause removes it, so the clock
        // stops updating while the screen is paused.
        runnable = new Runnable() {
            @Override
            public void run() {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date());
                // Values are not zero-padded: 9:05 prints as 9 : 5.
                tvTime.setText(calendar.get(Calendar.HOUR_OF_DAY)+" : " + calendar.get(Calendar.MINUTE));
                // Calendar.MONTH counts from 0, hence the +1: January gives 1.
                tvDate.setText(calendar.get(Calendar.YEAR) + "年" + (calendar.get(Calendar.MONTH)+ 1) + "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日");
                handler.postDelayed(this,60*1000);
            }
        };
        mac = bean.getSmartdevice_mac();
        // Needs the presenter and bean from the lines above; the presenter does not use mac
        // itself.
        presenter.queryState(mac);

        remoteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickTabBtn((Button) v);
            }
        });
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickTabBtn((Button)v);
            }
        });
        // Selects the remote tab at start so the buttons get their colors and the pager shows page
        // 0.
        clickTabBtn(remoteButton);
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.post(runnable);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(runnable);
    }

    public class PagerAdapter extends FragmentPagerAdapter{

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // position must be 0 or 1; any other index is outside the array.
            return fragments[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }
    }

    @Override
    public void showState(byte liuliang,float wendu,byte fengwen,byte zhuowen,byte weizhi,byte zhaoming,byte wendudangwei) {
        this.liuliang.setText(liuliang + "档");
        this.fengwen.setText(fengwen + "档");
        this.zhuowen.setText(zhuowen+ "档");
        this.weizhi.setText(weizhi+ "档");
        this.wendu.setText(wendu + "°C");
        if(zhaoming == 1){
            this.zhaoming.setImageResource(R.drawable.clean_body_open);
        }else {
            this.zhaoming.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Resets both buttons to normal colors, then highlights btn and shows its page; a button other
     * than the two tabs leaves pos at 0.
     */
    void clickTabBtn(Button btn){
        Resources resources = getResources();
        remoteButton.setBackgroundColor(resources.getColor(R.color.clean_button_normal_bg));
        settingButton.setBackgroundColor(resources.getColor(R.color.clean_button_normal_bg));
        remoteButton.setTextColor(resources.getColor(R.color.clean_button_normal_text));
        settingButton.setTextColor(resources.getColor(R.color.clean_button_normal_text));
        btn.setBackgroundColor(resources.getColor(R.color.clean_button_sel_bg));
        btn.setTextColor(resources.getColor(R.color.clean_button_sel_text));
        int pos=0;
        if(btn == remoteButton){
            pos = 0;
        }else if(btn == settingButton){
            pos = 1;
        }
        viewPage.setCurrentItem(pos);
    }
}
