/*
 * Status strip for network requests, inflated into itself from net_request_layout. The caller
 * switches between the loading, ok, no-network and no-data states through the show methods. The
 * retry text forwards its clicks to the NetRetryI given at construction.
 */
package com.aldaza.tech.midi.smart.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aldaza.tech.midi.smart.R;

public class NetRequestLayout extends LinearLayout {

	private ViewGroup myMainlayout;
	/** 无网络，服务端数据加载失败等 */
	private TextView mNetErrorTv;
	private ImageView mNetErrorIv;
	/** 重试操作 */
	private TextView mNetRetryTv;
	/** 联网操作中 */
	private ProgressBar mLoadingPb;

	public interface NetRetryI {
		void retry();
	}

	public NetRequestLayout(Activity activity, final NetRetryI action) {
		super(activity);

		// Inflating with this as the root attaches the layout to this view and returns it, so the
		// lookups below search the inflated children.
		myMainlayout = (ViewGroup) LayoutInflater.from(activity).inflate(
				R.layout.net_request_layout, this);

		mNetErrorTv = (TextView) myMainlayout.findViewById(R.id.net_request_error_tv);
		mNetErrorIv = (ImageView) myMainlayout.findViewById(R.id.net_request_error_iv);
		
		mNetRetryTv = (TextView) myMainlayout.findViewById(R.id.net_request_retry_tv);
		mNetRetryTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				action.retry();
			}
		});
		mLoadingPb = (ProgressBar) myMainlayout.findViewById(R.id.net_request_loading_pb);
	}

	/**
	 * Only this method changes the error icon; the other states leave it as it was.
	 */
	public void showLoading() {
		mLoadingPb.setVisibility(View.VISIBLE);
		mNetErrorIv.setVisibility(View.GONE);
		mNetErrorTv.setVisibility(View.GONE);
	}

	/**
	 * No state method changes the retry text's visibility, so it keeps whatever the layout gives
	 * it.
	 */
	public void showOk() {
		mLoadingPb.setVisibility(View.GONE);
		mNetErrorTv.setVisibility(View.GONE);
	}

	public void showNoNet() {
		mLoadingPb.setVisibility(View.GONE);
		mNetErrorTv.setVisibility(View.VISIBLE);
		mNetErrorTv.setText("没有网络，还能不能沟通了~");
	}

	public void showNoNet(String tip) {
		mLoadingPb.setVisibility(View.GONE);
		mNetErrorTv.setVisibility(View.VISIBLE);
		mNetErrorTv.setText(tip);
	}

	/**
	 * Identical in effect to showNoNet(String).
	 */
	public void showNoData(String tip) {
		mLoadingPb.setVisibility(View.GONE);
		mNetErrorTv.setVisibility(View.VISIBLE);
		mNetErrorTv.setText(tip);
	}
	
	public void setActionText(String action) {
		mNetRetryTv.setText(action);
	}

}
