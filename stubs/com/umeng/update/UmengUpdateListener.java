/*
 * Stand-in for the update SDK's listener: status 0 has an update, 1 none, 2 not on Wi-Fi,
 * 3 the server did not answer.
 */
package com.umeng.update;

public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
