package com.norteren.mobile.foodSafety.utils;

public class WeiBoConstants {
	/**
	 * Shared by every authorize path that is not given a key of its own.
	 */
	public final static String CONSUMER_KEY="YOUR_WEIBO_APP_KEY";
	public final static String REDIRECTURL="http://www.sina.com";
}
