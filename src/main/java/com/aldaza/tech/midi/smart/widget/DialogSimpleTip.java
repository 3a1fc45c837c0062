/*
 * Titled message dialog with a sure button and an optional cancel button, which forward clicks to
 * an IDialogSimpleInterface. Neither button dismisses the dialog; that is left to the listener.
 */
package com.aldaza.tech.midi.smart.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.aldaza.tech.midi.smart.R;

public class DialogSimpleTip extends Dialog {
	
	private String mTitle, mInfo;
	private IDialogSimpleInterface mListenr;
	private Button mSureBtn;
    private Button mCancelBtn;
	private TextView mTitleText;
	private TextView mInfoText;
    private boolean mCancelShow;
	
	public DialogSimpleTip(Context context) {
		super(context);
	}
	
	/**
	 * Title and info are only stored here and copied into the views by initView during onCreate.
	 */
	public DialogSimpleTip(Context context, String title, String info, boolean cancelShow, IDialogSimpleInterface listenr) {
		super(context, R.style.MyDialog);
		mTitle = title;
		mInfo = info;
        mCancelShow = cancelShow;
		mListenr = listenr;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup_dialog_simple_tip);
		initView();
	}


	private void initView() {
		mTitleText = (TextView)findViewById(R.id.dialog_simple_tip_title);
		mTitleText.setText(mTitle);
		mInfoText = (TextView)findViewById(R.id.dialog_simple_tip_info);
		mInfoText.setText(mInfo);
		mSureBtn = (Button) findViewById(R.id.dialog_simple_tip_sure_btn);
		mSureBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// onSure carries no data, so the caller decides what confirming means.
				mListenr.onSure();
			}
		});
		mCancelBtn = (Button) findViewById(R.id.dialog_simple_tip_cancel_btn);
		mCancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListenr.onCancel();
			}
		});
		// GONE also gives up the button's layout space, and the choice is fixed at construction.
		if (!mCancelShow) {
			mCancelBtn.setVisibility(View.GONE);
		}
	}
}
