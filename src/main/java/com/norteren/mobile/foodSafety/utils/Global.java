package com.norteren.mobile.foodSafety.utils;

/*
 * 这个文件作为使用静态单例模式来保存整个'大'进程（比如Activity等)所需的全局变量。
 * */
public class Global {
	//是否是离线模式
	public static boolean isOfflineMode = false;
}
