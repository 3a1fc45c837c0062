package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng sharing service: the platforms a share can go to.
 */
public enum SHARE_MEDIA {
	WEIXIN, WEIXIN_CIRCLE, SINA, TENCENT, QZONE, QQ, RENREN, DOUBAN, SMS
}
