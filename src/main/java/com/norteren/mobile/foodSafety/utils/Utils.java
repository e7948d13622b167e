/*
 * Independent Android helpers: dp/px conversion with rounding, completing image URLs, a private
 * preferences store of long ids per key, hiding the keyboard, screen size, device id, launching
 * detail screens with extras under fixed keys, and date formatting and parsing. The only shared
 * state is the "shared_preference" file, read by getNewsId and written by writeNewsId. Several
 * helpers cast their Context to Activity, so they must be given an Activity.
 */
package com.norteren.mobile.foodSafety.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.norteren.mobile.foodSafety.activity.HotSpotDetailActivity;
import com.norteren.mobile.foodSafety.activity.RelatedAffairActivity;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 工具类
 * 
 */
public class Utils {

	/**
	 * Selector for getScreenInfo; any other value makes it return 0.
	 */
	public static final int TYPE_SCREENW = 1;
	
	public static final int TYPE_SCREENH = 2;
	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(float density, float dpValue) {
		// Adding 0.5 before truncating rounds positive results to the nearest pixel: density 1.5
		// and 3dp give 4.5 + 0.5 = 5.0, so 5.
		return (int) (dpValue * density + 0.5f);
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding using the device density: 10dp at density 2 gives 20.5, which truncates to
		// 20.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Inverse with the same rounding: 31px at density 2 gives 15.5 + 0.5 = 16.0, so 16.
		return (int) (pxValue / scale + 0.5f);
	}

	public static String getLegalImgUrl(String target) {
		String imgUrl = target;
		if (!imgUrl.contains("http://")) {
			imgUrl = "http://img.imagehost.example/get?name=" + imgUrl;
		}
		return imgUrl;
	}

	public static long getNewsId(Context context, String key){
		// Returns 0 when the key was never written, so 0 means nothing stored.
		return context.getSharedPreferences("shared_preference", Context.MODE_PRIVATE).getLong(key,0);
	}
	
	public static void writeNewsId(Context context,long id, String key){
		SharedPreferences mSp = context.getSharedPreferences("shared_preference", Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = mSp.edit();
		mEditor.putLong(key, id);
		// commit writes before returning; its boolean result is not checked.
		mEditor.commit();
	}
	
	/**
	 * 隐藏输入法
	 * @param context
	 */
	public static void hideSoftKeyBoard(Context context){
		InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The cast requires an Activity; with no focused view there is nothing to hide, so the
		// method returns.
		View focus = ((Activity)context).getCurrentFocus();
		if (focus == null)
			return;
		imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
	}
	
	/**
	 * 获取屏幕宽度（TYPE_SCREENW）或高度（TYPE_SCREENH），其他类型返回0
	 * @param context
	 * @return
	 */
	public static int getScreenInfo(Activity context, int type) {
		int w = 0;
		// Reads the size of the default display, in pixels.
		Display d = context.getWindowManager().getDefaultDisplay();
		switch(type){
		case TYPE_SCREENW:
			w = d.getWidth();
			break;
		case TYPE_SCREENH:
			w = d.getHeight();
			break;
		}
		return w;
	}
	
	/**
	 * 获取手机的IMEI号
	 * @param context
	 * @return
	 */
	public static String getMobileIMEI(Context context){
		TelephonyManager phoneManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		// Needs the phone-state permission, and the value can be null on devices without
		// telephony.
		String imei = phoneManager.getDeviceId();
		return imei;
	}
	
	/**
	 * 启动热点详情界面，不带数据回发
	 * 
	 * @param ctx
	 * @param tid
	 * @param type
	 */
	public static void startHotSpotDetailActivity(Context ctx,long tid,int type ){
		Intent intent = new Intent(ctx, HotSpotDetailActivity.class);
		// Extras go under these fixed keys; the detail screen has to read the same names.
		intent.putExtra("tid", tid);
		intent.putExtra("type", type);
		ctx.startActivity(intent);
	}
	
	/**
	 * 启动热点详情界面，带数据回发
	 * 
	 * @param ctx
	 * @param tid
	 * @param type
	 * @param actRequestCode
	 */
	public static void startHotSpotDetailActivity(Context ctx,long tid,int type,int actRequestCode ){
		// The Context must be an Activity, because the launch below casts it to call
		// startActivityForResult; the result returns to that Activity with actRequestCode.
		Intent intent = new Intent(ctx, HotSpotDetailActivity.class);
		intent.putExtra("tid", tid);
		intent.putExtra("type", type);
		((Activity) ctx).startActivityForResult(intent,actRequestCode);
	}
	
	public static void startRelatedAffairActivity(Context ctx,String docId,String title,String source,String time, String source_url){
		Intent intent = new Intent(ctx, RelatedAffairActivity.class);
		intent.putExtra("docId", docId);
		intent.putExtra("title", title);
		intent.putExtra("source", source);
		intent.putExtra("time", time);
		intent.putExtra("source_url", source_url);
		ctx.startActivity(intent);
	}
	
	public static void startNewsDetailActivity(Context ctx,String docId,String title,String source,String time, String source_url){
		// Opens the same screen with the same extras as startRelatedAffairActivity; the extra
		// from_news flag is the only difference between the two launches.
		Intent intent = new Intent(ctx, RelatedAffairActivity.class);
		intent.putExtra("docId", docId);
		intent.putExtra("title", title);
		intent.putExtra("source", source);
		intent.putExtra("time", time);
		intent.putExtra("source_url", source_url);
		intent.putExtra("from_news", true);
		ctx.startActivity(intent);
	}
	
	/**
	 * 获取复杂的时间字符串
	 * 
	 * @param millis
	 *            距离1970年1月1日的毫秒数
	 * @return String 时间格式字符串
	 */
	public static String getComplexTimeString(long millis) {
		Date date = new Date(millis);
		// A new formatter is built on each call and uses the default time zone, giving text such
		// as "11-15 08:30".
		DateFormat df = new SimpleDateFormat("MM-dd HH:mm");
		return df.format(date);
	}

	/**
	 * 获取时间字符串
	 * 
	 * @param millis
	 *            距离1970年1月1日的毫秒数
	 * @return String 时间格式字符串
	 */
	public static String getTime(long millis) {
		Date date = new Date(millis);
		// The pattern ends with a space, so the result carries a trailing space, for example
		// "11月15日 ".
		DateFormat df = new SimpleDateFormat("MM月dd日 ");
		return df.format(date);
	}

	public static long getTimeInMills(String time){
		Calendar cal = Calendar.getInstance();
		try {
			// Parses in the default time zone, giving local midnight; text after the date is
			// ignored, so "2012-11-15 10:00" yields midnight of 2012-11-15.
			cal.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(time));
			return cal.getTimeInMillis();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// A parse failure returns 0, the same value as the epoch itself, so callers cannot tell
		// the two apart.
		return 0;
	}
	/**
	 * 把（2012-11-15）这样的日期转化为（15，11月），
	 * 相对时间（如3小时前）拆分为数字和单位
	 * 
	 * @param time
	 * @return
	 */
	public static String[] getTimeString(String time) {
		// Result is {number, unit}; a null input throws on the first contains check.
		String[] times = new String[2];
		// 如果是小时前
		if (time.contains("小时前")) {
			// "3小时前" gives index 1, so the result is {"03", "小时前"}, with a single digit padded to
			// two.
			int index = time.indexOf("小时前");
			times[1] = time.substring(index);
			times[0] = time.substring(0, index);
			if (times[0].length() == 1)
				times[0] = "0" + times[0];
		} else if (time.contains("分钟前")) {
			int index = time.indexOf("分钟前");
			times[1] = time.substring(index);
			times[0] = time.substring(0, index);
			if (times[0].length() == 1)
				times[0] = "0" + times[0];
		} else if (time.contains("天前")) {
			// "12天前" gives {"12", "天前"}; numbers of two digits or more are not padded.
			int index = time.indexOf("天前");
			times[1] = time.substring(index);
			times[0] = time.substring(0, index);
			if (times[0].length() == 1)
				times[0] = "0" + times[0];
		} else {
			// Expects yyyy-MM-dd: "2012-11-15" gives {"15", "11月"}; text without two dashes, such
			// as "刚刚", keeps what follows its first dash and gets no unit.
			int index = time.indexOf('-');
			// With no dash at all, index -1 keeps the whole string, so "刚刚" gives {"刚刚", ""}.
			String changeTime = time.substring(index + 1);
			index = changeTime.indexOf('-');
			times[0] = changeTime.substring(index + 1);
			times[1] = index < 0 ? "" : changeTime.substring(0, index) + "月";
		}
		return times;
	}
}
