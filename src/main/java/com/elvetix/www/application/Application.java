/*
 * Once per process, unless um_app_key is literally "NULL", initializes UMConfigure for phones with
 * that key and channel, logging enabled.
 */
package com.elvetix.www.application;

import com.elvetix.www.R;
import com.umeng.commonsdk.UMConfigure;

public class Application extends android.app.Application {
	@Override
	public void onCreate() {
		super.onCreate();
		if (!getResources().getString(R.string.um_app_key).equals("NULL")) {
			UMConfigure.init(this, getResources().getString(R.string.um_app_key), getResources().getString(R.string.um_user_channel), UMConfigure.DEVICE_TYPE_PHONE, "");
			UMConfigure.setLogEnabled(true);
		}
	}
}
