/*
 * Progress dialog in the MyloadingDialog style over a transparent window background. initUI fills
 * a caption from title but hides it, and setTextViewGone shows or hides it later. Touches outside
 * do not dismiss.
 */
package com.aldaza.tech.midi.smart.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.aldaza.tech.midi.smart.R;

public class LoadingDialog extends Dialog {
	private String title;
	private TextView topView;

	public LoadingDialog(Context context) {
		super(context, R.style.MyloadingDialog);
	}

	public LoadingDialog(Context context, String title) {
		super(context,R.style.MyloadingDialog);
		this.title = title;
	}

	private LoadingDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.loading_dialog);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		initUI();
		setCanceledOnTouchOutside(false);

	}

	private void initUI() {
		topView = (TextView) findViewById(R.id.top_process_promot);
		topView.setText(title);
		topView.setVisibility(View.GONE);

	}

	/**
	 * Valid only after onCreate, because topView is assigned in initUI; true hides the caption and
	 * false shows it.
	 */
	public void setTextViewGone(boolean res) {
		if (res) {
			topView.setVisibility(View.GONE);
		} else {
			topView.setVisibility(View.VISIBLE);
		}
	}
}
