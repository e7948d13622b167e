package com.norteren.mobile.foodSafety.utils;

public class WeiBoConstants {
	/**
	 * Shared by every authorize path; ssoAuthrize uses it even when other keys are passed in.
	 */
	public final static String CONSUMER_KEY="YOUR_WEIBO_APP_KEY";
	public final static String REDIRECTURL="http://www.sina.com";
}
