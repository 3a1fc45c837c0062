/*
 * A popup that lets the user pick a whole number from 1 to 8 on a cycling wheel, opened at the
 * value passed to the constructor. The constructor inflates the layout and then wires up the
 * wheel, the two buttons and the back key. Confirming calls the listener's onSure only when the
 * pick differs from the starting value, while cancel and back call onCancel. A wheel position is
 * always one less than its value, and getTmp reads the value back from the wheel each time it is
 * called.
 */
package com.aldaza.tech.midi.smart.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldaza.tech.midi.smart.R;
import com.aldaza.tech.midi.smart.utils.ShowNotice;
import com.aldaza.tech.midi.smart.utils.Utils;
import com.aldaza.tech.midi.smart.utils.VibrateUtil;
import com.sci.timewheelview.TosGallery;
import com.sci.timewheelview.WheelView;

@SuppressLint("ViewConstructor")
public class PopupTmpView extends LinearLayout{
	/**
	 * Values shown on the wheel; initView fills them with 1 to 8, so the array length sets the
	 * selectable range.
	 */
	int[] mTmpData = new int[8];
	/**
	 * mOldTmp keeps the starting value for the comparison on confirm, and mNewTmp holds the latest
	 * pick.
	 */
	private int mOldTmp, mNewTmp;
	private Activity mParent;
	private WheelView mTmpView;
	private Button mSureBtn, mCancelBtn;
	private IDialogSimpleInterface mListener;
	
	public PopupTmpView(Activity parent, int tmp, IDialogSimpleInterface listener){
		super(parent);
		mParent = parent;
		mOldTmp = tmp;
		mNewTmp = tmp;
		mListener = listener;
		LayoutInflater.from(mParent).inflate(R.layout.popup_tmp_select, this);
		initView();
	}

	private void initView() {
		for (int i = 0; i < mTmpData.length; i++) {
			mTmpData[i] = i + 1;
		}
		mTmpView = (WheelView) findViewById(R.id.popup_tmp_wv);
		mTmpView.setAdapter(new NumberAdapter(mTmpData));
		mTmpView.setScrollCycle(true);
		// Turns the value into a zero-based wheel position, so a starting value of 3 selects
		// position 2.
		mTmpView.setSelection(mNewTmp - 1);
		
		mSureBtn = (Button) findViewById(R.id.popup_tmp_sure_btn);
		mCancelBtn = (Button) findViewById(R.id.popup_tmp_cancel_btn);

		mSureBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				VibrateUtil.vSimple(mParent, 60);
				// Maps the position back to a value, so position 4 gives 5.
				mNewTmp = mTmpView.getSelectedItemPosition() + 1;
				// An unchanged pick does not reach the listener; a short notice is shown instead.
				if(mOldTmp != mNewTmp){
					mListener.onSure();
				} else{
					ShowNotice.showShortNotice(getContext(), "");
				}
			}
		});

		mCancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				VibrateUtil.vSimple(mParent, 60);
				mListener.onCancel();
			}
		});
		
		setFocusable(true);
		setFocusableInTouchMode(true);
		setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acting only on ACTION_UP gives one onCancel per back press rather than one each
				// for the down and up events; returning false still lets the event propagate.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {  
					VibrateUtil.vSimple(mParent, 60);
					mListener.onCancel();
				}  
				return false;
			}
		});
	}

	public int getTmp(){
		mNewTmp = mTmpView.getSelectedItemPosition() + 1;
		return mNewTmp;
	}
	
	/**
	 * Updates only the stored value, not the wheel, and the next getTmp overwrites it from the
	 * wheel position.
	 */
	public void setTmp(int tmp){
		this.mNewTmp = tmp;
	}

	private class NumberAdapter extends BaseAdapter {
		int mHeight = 50;
		int[] mData;

		public NumberAdapter(int[] data) {
			// The row height is converted once per adapter through Utils.pixelToDp.
			mHeight = (int)Utils.pixelToDp(mParent, mHeight);
			mData = data;
		}

		public int getCount() {
			// With no data array the wheel shows no rows.
			return  (mData != null) ? mData.length : 0;
		}

		public Object getItem(int pos) {
			return null;
		}

		public long getItemId(int pos) {
			return 0;
		}

		@SuppressLint("DefaultLocale")
		public View getView(int pos, View v, ViewGroup parent) {

			TextView tv = null;
			// Only newly created rows get their layout and style; recycled rows are reused as they
			// are, and only their text is replaced below.
			if (v == null) {
				v = new TextView(mParent);
				v.setLayoutParams(new TosGallery.LayoutParams(
						LayoutParams.MATCH_PARENT, mHeight));
				tv = (TextView) v;
				tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
				tv.setTextColor(Color.BLACK);
				tv.setGravity(Gravity.CENTER);
			}

			String text = String.format("", mData[pos]);
			tv = (tv == null) ? (TextView) v : tv;
			tv.setText(text);
			return v;
		}
	}
}
