// Stand-in for Umeng's analytics SDK, whose jar the JVM rejects: it logs, and sends nothing.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {
	public static final int DEVICE_TYPE_PHONE = 1;
	
	public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
		Log.i("UMConfigure", "init " + appKey + " " + channel);
	}
	
	/**
	 * The body is empty here, whereas Umeng's real method turns the SDK's own log output on or
	 * off.
	 */
	public static void setLogEnabled(boolean enabled) {}
}
