/*
 * Shows a grid of six share targets and posts a preset title, text and image to the chosen social
 * platform through one static UMSocialService that every instance of this screen shares. onCreate
 * binds the grid and cancel button first. initData then reads the title and content strings,
 * configures the service with them in initUmeng, and fills the adapter list. The click handler
 * maps grid position to platform, so which platform gets the post depends on the order items are
 * added. Results come back through snsPostListener as toasts, and both exit paths finish with the
 * same bottom slide animation.
 */
package com.aldaza.tech.midi.smart.common.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.aldaza.tech.midi.smart.R;
import com.aldaza.tech.midi.smart.common.adapter.ShareGirdViewAdapter;
import com.aldaza.tech.midi.smart.utils.MyTools;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMWXHandler;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.List;

public class ActivityShare extends Activity{

	
	private Button mCancelTv;
	
	private GridView mShareGridView;
	private ShareGirdViewAdapter mShareGirdViewAdapter;
	private List<ShareGirdViewAdapter.ShareItem> mShareList;
	/**
	 * Static and created when the class loads, so every instance shares one controller object and
	 * each new instance configures it again in initUmeng.
	 */
	public static final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);

	private String mShareTitle;
	private String mShareContent;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		initView();
		initData();
	}

	private void initView() {
		mShareGridView = (GridView) findViewById(R.id.share_gv);
		mShareGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions follow the add order in initData: 0 WEIXIN, 1 WEIXIN_CIRCLE, 2 SINA, 3
				// TENCENT, 4 QZONE, 5 RENREN. A position outside 0 to 5 posts nothing. Reordering
				// the list without changing this switch sends the post to a different platform
				// than the tapped icon.
				switch(position){
				case 0:
					mController.postShare(ActivityShare.this, SHARE_MEDIA.WEIXIN, snsPostListener);
					break;
				case 1:
					mController.postShare(ActivityShare.this, SHARE_MEDIA.WEIXIN_CIRCLE, snsPostListener);
					break;
				case 2:
					mController.postShare(ActivityShare.this, SHARE_MEDIA.SINA, snsPostListener);
					break;
				case 3:
					mController.postShare(ActivityShare.this, SHARE_MEDIA.TENCENT, snsPostListener);
					break;
				case 4:
					mController.postShare(ActivityShare.this, SHARE_MEDIA.QZONE, snsPostListener);
					break;
				case 5:
					mController.postShare(ActivityShare.this, SHARE_MEDIA.RENREN, snsPostListener);
					break;
				}
			}
		});
		mCancelTv = (Button) findViewById(R.id.share_cancel_tv);
		mCancelTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				// Runs after finish so the screen leaves with the bottom slide animation instead
				// of the default transition.
				overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
			}
		});
	}

	private void initData() {
		// Title and content must be read before initUmeng, which copies them into the WeChat
		// handlers and the share content. Swapping these steps would hand null strings to the
		// service.
		mShareTitle = MyTools.getString(this, R.string.share_title);
		mShareContent = MyTools.getString(this, R.string.share_content);
		initUmeng(this);
		mShareList = new ArrayList<ShareGirdViewAdapter.ShareItem>();
		mShareGirdViewAdapter = new ShareGirdViewAdapter(this, mShareList);
		// The adapter keeps this same list object, so the items added below appear after
		// notifyDataSetChanged without a new adapter.
		mShareGridView.setAdapter(mShareGirdViewAdapter);
		mShareList.add(new ShareGirdViewAdapter.ShareItem(getResources().getString(R.string.share_to_wenxin), R.drawable.socialize_wechat));
		mShareList.add(new ShareGirdViewAdapter.ShareItem(getResources().getString(R.string.share_to_circle), R.drawable.socialize_wxcircle));
		mShareList.add(new ShareGirdViewAdapter.ShareItem(getResources().getString(R.string.share_to_sinaweb), R.drawable.socialize_sina_on));
		mShareList.add(new ShareGirdViewAdapter.ShareItem(getResources().getString(R.string.share_to_tencentweb), R.drawable.socialize_tx_on));
		mShareList.add(new ShareGirdViewAdapter.ShareItem(getResources().getString(R.string.share_to_qqzone), R.drawable.socialize_qzone_on));
		mShareList.add(new ShareGirdViewAdapter.ShareItem(getResources().getString(R.string.share_to_renren), R.drawable.socialize_renren_on));
		mShareGirdViewAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 初始化友盟分享相关信息
	 */
	private void initUmeng(Context context){
		
		// This order belongs to the SDK config and is separate from the grid order in initData,
		// which alone decides what each click posts.
		mController.getConfig().setPlatformOrder(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QZONE,
				SHARE_MEDIA.QQ, SHARE_MEDIA.SINA, SHARE_MEDIA.DOUBAN, SHARE_MEDIA.RENREN, SHARE_MEDIA.SMS);
		// 添加微信平台
		UMWXHandler wxHandler = mController.getConfig().supportWXPlatform(this, "YOUR_WX_APP_ID", "http://www.vendor.example");
		wxHandler.setWXTitle(mShareTitle);
		wxHandler.setShowWords(mShareContent);
		
		// 添加微信朋友圈
		UMWXHandler circleHandler = mController.getConfig().supportWXCirclePlatform(this, "YOUR_WX_APP_ID", "http://www.vendor.example");
		// The circle handler gets only the title; the body text comes from setShareContent below.
		circleHandler.setCircleTitle(mShareTitle);

		// 设置分享内容
		mController.setShareContent(mShareContent);

		// 设置分享图片，参数2为本地图片资源ID
		mController.setShareMedia(new UMImage(this, 
				R.drawable.ic_kerde));
		
		mController.setAppWebSite(SHARE_MEDIA.RENREN, "http://www.vendor.example");
		mController.setAppWebSite(SHARE_MEDIA.QZONE, "http://www.vendor.example");
		
	}
	
	/**
	 * A field initializer runs before onCreate, so the listener exists before any grid click can
	 * pass it to postShare.
	 */
	SocializeListeners.SnsPostListener snsPostListener = new SocializeListeners.SnsPostListener() {

		@Override
		public void onStart() {
			Toast.makeText(ActivityShare.this, MyTools.getString(ActivityShare.this, R.string.start_share), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int eCode,
				SocializeEntity entity) {
			// Only eCode 200 counts as success. Any other code shows the failure text with the
			// code in brackets. Code -101 also appends the no-auth text, giving "<fail>[-101] <no
			// auth>", while a code such as 500 gives "<fail>[500] " with an empty suffix.
			if (eCode == 200) {
				Toast.makeText(ActivityShare.this, MyTools.getString(ActivityShare.this, R.string.share_ok), Toast.LENGTH_SHORT).show();
			} else {
				String eMsg = "";
				if (eCode == -101) {
					eMsg = MyTools.getString(ActivityShare.this, R.string.share_no_auth);
				}
				Toast.makeText(ActivityShare.this,
						MyTools.getString(ActivityShare.this, R.string.share_fl) + "[" + eCode + "] " + eMsg,
						Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	protected void onResum(){
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Same exit animation as the cancel button, applied after the default back handling has
		// finished the activity.
		overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
	}
}
