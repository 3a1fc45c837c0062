/*
 * Shows a popup with four picture actions. Each is a button that gives vibration feedback and then
 * calls its own listener method: onTakePhoto, onPickPhoto, onDefault or onCancel. The back key on
 * key-up also calls onCancel. The view keeps no state beyond the listener and the activity, so
 * what each action does is up to the listener.
 */
package com.aldaza.tech.midi.smart.widget;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.aldaza.tech.midi.smart.R;
import com.aldaza.tech.midi.smart.utils.VibrateUtil;

public class PopupSelectPictureView extends LinearLayout {
	private IDialogSelectPictureInterface mListener;
	
	private Button btn_take_photo, btn_pick_photo, btn_default, btn_cancel;
	private Activity mParent;

	/**
	 * Builds a bare layout: nothing is inflated, and no listener or activity is stored.
	 */
	public PopupSelectPictureView(Context context) {
		super(context);
	}
	
	public PopupSelectPictureView(Activity parent, IDialogSelectPictureInterface listener) {
		super(parent);
		mParent = parent;
		// Set on the activity before inflating, so views inflated through mParent resolve against
		// that style.
		mParent.setTheme(android.R.style.Animation_Dialog);
		mListener = listener;
		
		LayoutInflater.from(mParent).inflate(R.layout.popup_select_pic, this);
		initView();
	}
	
	private void initView() {
		btn_take_photo = (Button) findViewById(R.id.btn_take_photo);
		btn_take_photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 震动
				VibrateUtil.vSimple(mParent, 60);
				mListener.onTakePhoto();
			}
		});

		btn_pick_photo = (Button) findViewById(R.id.btn_pick_photo);
		btn_pick_photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 震动
				VibrateUtil.vSimple(mParent, 60);
				mListener.onPickPhoto();
			}
		});

		btn_default = (Button) findViewById(R.id.btn_default_photo);
		btn_default.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 震动
				VibrateUtil.vSimple(mParent, 60);
				mListener.onDefault();
			}
		});
		
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 震动
				VibrateUtil.vSimple(mParent, 60);
				mListener.onCancel();
			}
		});
		
		// Focus, including in touch mode, lets the view receive the back key through its
		// OnKeyListener.
		setFocusable(true);
        setFocusableInTouchMode(true);
 
        setOnKeyListener(new OnKeyListener() {
             
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                	// 震动
					VibrateUtil.vSimple(mParent, 60);
					mListener.onCancel();
                }
                // Returns false even after cancelling, so the back event is not consumed and goes
                // on to other handling.
                return false;
            }
        });
	}
}
