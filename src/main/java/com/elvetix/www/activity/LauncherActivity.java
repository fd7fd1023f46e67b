/*
 * Shows a full-screen launch page and reads flags from string resources. When the analytics key is
 * set and Android is 6.0 or later, it first makes sure the phone-state permission is granted, and
 * refusing closes the page. Every other path ends in init(), which fetches site settings on a
 * worker thread into the static fields of Env, then opens MainActivity after one second and
 * finishes.
 */
package com.elvetix.www.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.elvetix.www.R;
import com.elvetix.www.constant.Env;

import java.io.IOException;
import java.net.Proxy;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LauncherActivity extends AppCompatActivity {
	/**
	 * Built while the activity is constructed on the main thread, so runnables posted from the
	 * worker thread run on the main thread.
	 */
	final private Handler handler = new Handler();
	private AlertDialog.Builder dialog;
	/**
	 * Redirects are not followed, so a 3xx reply is returned as is and its body goes straight to
	 * JSON parsing.
	 */
	final private OkHttpClient client = new OkHttpClient
			.Builder()
			.proxy(Proxy.NO_PROXY)
			.followRedirects(false)
			.followSslRedirects(false)
			.build();
	/**
	 * Set only in the permission branch; the dialog button and the permission callback both read
	 * it.
	 */
	private List<String> permissions;
	
	// 启动活动
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_launcher);
		
		// 判断底部导航栏是否隐藏
		if (getResources().getString(R.string.hide_bottom).equals("true")) Env.HIDE_BOTTOM = true;
		// 友盟、安卓版本大于等于23动态申请权限
		if(!getResources().getString(R.string.um_app_key).equals("NULL") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// 需要的权限添加到permission列表中
			permissions = new LinkedList<String>();
			permissions.add(Manifest.permission.READ_PHONE_STATE);
			
			// 有未授予的权限时
			if (!checkPermissions()) {
				// Not cancelable, so the user must pick a button.
				dialog = new AlertDialog.Builder(this);
				dialog.setTitle("权限申请");
				dialog.setMessage("为了您能正常使用，需要允许部分权限 ");
				
				dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Code 1000 is the one onRequestPermissionsResult checks for.
						ActivityCompat.requestPermissions(LauncherActivity.this,
								permissions.toArray(new String[0]),
								1000
						);
					}
				});
				dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						LauncherActivity.this.finish();
					}
				});
				dialog.setCancelable(false);
				dialog.show();
			} else {
				init();
			}
		} else {
			init();
		}
	}
	// 移除已授予的权限，全部已授予时返回true
	private boolean checkPermissions() {
		// The iterator lets granted entries be removed during the walk; for example, if
		// READ_PHONE_STATE is granted the list becomes empty and the method returns true.
		for (Iterator<String> it = permissions.iterator(); it.hasNext();) {
			String p = it.next();
			int result = ContextCompat.checkSelfPermission(this, p);
			if (result == PackageManager.PERMISSION_GRANTED) {
				it.remove();
			}
		}
		
		return permissions.size() == 0;
	}
	// 申请权限操作
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions,
										   int[] grantResults
	){
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// This checks the field list rather than grantResults, since the field is shadowed by the
		// parameter here.
		if (requestCode == 1000) {
			// false有未授权的权限							若有用户拒绝了这些权限
			if (!checkPermissions()) finish();
			else init();  // 用户同意权限
		}
	}
	
	// 返回键直接关闭
	@Override
	public void onBackPressed() {finish();}
	
	public void init() {
		// Network calls must stay off the main thread; the one-second delay starts only after the
		// fetch returns.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 初始化网址信息
				LauncherActivity.this.initSiteInfo();
				
				// 一秒后跳过欢迎页 进入主页
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// The back button may have finished the activity during the wait.
						if (isFinishing()) return;
						Intent mainIntent = new Intent(LauncherActivity.this, MainActivity.class);
						LauncherActivity.this.startActivity(mainIntent);
						LauncherActivity.this.finish();
					}
				}, 1000);
			}
		}).start();
	}
	
	public boolean initSiteInfo() {
		// The request URL is the url resource followed directly by the api resource.
		Request request = new Request.Builder().url(getResources().getString(R.string.url) + getResources().getString(R.string.api)).build();
		try {
			Response response = client.newCall(request).execute();
			String json_string = response.body().string();
			JSONObject json_object = new JSONObject(json_string);
			// A missing key throws, so kfqq may be set while anounce is not; errors are only
			// logged, and init goes on either way.
			Env.KFQQ = json_object.getString("kfqq");
			Env.GG_PANEL = json_object.getString("anounce");
			
			return true;
		} catch (IOException |JSONException e) {e.printStackTrace();}
		return true;
	}
}
