/*
 * Titled dialog with an info line, a text field and sure/cancel buttons whose clicks are forwarded
 * to an IDialogSimpleInterface. Neither button dismisses the dialog, so the listener must do that;
 * getName reads the text field.
 */
package com.aldaza.tech.midi.smart.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.aldaza.tech.midi.smart.R;

public class DialogSimpleSense extends Dialog {
	
	private String mTitle, mInfo;
	private IDialogSimpleInterface mListenr;
	private Button mSureBtn;
    private Button mCancelBtn;
	private TextView mTitleText;
	private TextView mInfoText;
	private EditText mEditText;
    private boolean mCancelShow;
	
	public DialogSimpleSense(Context context) {
		super(context);
	}
	
	/**
	 * Uses the MyDialog style; cancelShow false hides the cancel button once the view is built.
	 */
	public DialogSimpleSense(Context context, String title, String info, boolean cancelShow, IDialogSimpleInterface listenr) {
		super(context, R.style.MyDialog);
		mTitle = title;
		mInfo = info;
        mCancelShow = cancelShow;
		mListenr = listenr;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup_dialog_simple_sense);
		initView();
	}

    /**
     * Valid only after onCreate has run, because mEditText is looked up in initView and is null
     * before that.
     */
    public String getName() {
        return mEditText.getText().toString();
    }


	private void initView() {
		mTitleText = (TextView)findViewById(R.id.dialog_simple_sense_title);
		mTitleText.setText(mTitle);
		mInfoText = (TextView)findViewById(R.id.dialog_simple_sense_info);
		mInfoText.setText(mInfo);
		mSureBtn = (Button) findViewById(R.id.dialog_simple_sense_sure_btn);
		mSureBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Needs a listener from the five-argument constructor; the one-argument
				// constructor leaves mListenr null.
				mListenr.onSure();
			}
		});
        mEditText = (EditText)findViewById(R.id.dialog_simple_sense_edit);
		mCancelBtn = (Button) findViewById(R.id.dialog_simple_sense_cancel_btn);
		mCancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListenr.onCancel();
			}
		});
		if (!mCancelShow) {
			mCancelBtn.setVisibility(View.GONE);
		}
	}
}
