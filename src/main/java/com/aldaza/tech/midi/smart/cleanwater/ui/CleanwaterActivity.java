/*
 * A screen that shows the activity_cleanwater layout. Its title bar's left button closes the
 * screen, and init_data does nothing.
 */
package com.aldaza.tech.midi.smart.cleanwater.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.aldaza.tech.midi.smart.R;
import com.aldaza.tech.midi.smart.utils.ViewClickVibrate;
import com.aldaza.tech.midi.smart.widget.TitleView;

public class CleanwaterActivity extends Activity {
	private TitleView mTitle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cleanwater);
		init_view();
		init_data();
	}
	void init_view(){
		mTitle = (TitleView) findViewById(R.id.cleanwater_title);
		mTitle.setLeftButton(R.drawable.title_btn_back);
		// super.onClick runs ViewClickVibrate's own click handling before finish closes the
		// activity.
		mTitle.setLeftButtonOnClickListener(new ViewClickVibrate(){
                @Override
                public void onClick(View v) {
						super.onClick(v);
						finish();
                }
        });
	}
	void init_data(){
		
	}
}
