/*
 * Shows one of four fixed health notices, chosen by the launching intent. onCreate inflates the
 * layout and calls init_view. init_view gives the title bar a back button that runs the
 * ViewClickVibrate click handling and then closes the activity, sets the title, and fills the
 * notice text.
 */
package com.aldaza.tech.midi.smart.cleanbody.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.aldaza.tech.midi.smart.R;
import com.aldaza.tech.midi.smart.utils.ViewClickVibrate;
import com.aldaza.tech.midi.smart.widget.TitleView;

public class CleanHealthActivity extends Activity {


    private TitleView mTitle;
    private TextView noticeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean_health);
        init_view();
    }

    void init_view() {
        mTitle = (TitleView) findViewById(R.id.cleanhealth_title);
        mTitle.setLeftButton(R.drawable.title_btn_back);
        mTitle.setLeftButtonOnClickListener(new ViewClickVibrate() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                finish();
            }
        });
        mTitle.showTitleName("健康提示");
        noticeView = (TextView) findViewById(R.id.notice);
        // An absent "type" extra reads as 0, so a plain launch shows the first notice.
        int type = getIntent().getIntExtra("type",0);
        // Only values 0 to 3 set text; any other value leaves the notice as the layout defines it.
        switch (type){
            case 0:
                noticeView.setText("亲，身体很健康哦！加油保持！");
                break;
            case 1:
                noticeView.setText("亲，您排便时间有点长哦！可以试试便时，坐直挺胸，头颈伸直并向后稍仰，将直肠肛管角变大变直，在膈肌、腹肌和骨盆肌的共同作用下，粪便更容易被排出体外。减少排便时玩手机，看报纸的时间，应该养成良好的排便习惯哦！");
                break;
            case 2:
                noticeView.setText("亲，距离上次如厕已经超过24小时了哦！请合理安排如厕时间哦！每天定时如厕，可以有效避免便秘。建议亲多吃五谷杂粮，特别推荐晨起后或早餐后完成排便，是一天中最好的时间点，一夜的充分睡眠休息，体力处于最佳状态，更容易排出粪便。");
                break;
            case 3:
                noticeView.setText("亲，您超过2天没有排便了哦，如果还没有便意建议亲首先每天要增加饮水量，最好1000毫升以上，每天要有适量的运动，多吃五谷杂粮；你现在这种情况才2天一次，不算严重没有必要去检查，只要养成良好的生活习惯就会改变的。");
                break;
        }
    }
}
