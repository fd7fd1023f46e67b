/*
 * Shows the site inside a WebView and adds a bottom bar of buttons, each loading a page path
 * appended to the base URL string resource, except the last, which opens a QQ chat. Every page,
 * and whether the bar, the chat button and an announcement dialog appear, is read from static Env
 * fields when the activity is created.
 */
package com.elvetix.www.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.elvetix.www.R;
import com.elvetix.www.constant.Env;

// 主页
public class MainActivity extends AppCompatActivity {
	private WebView webView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		webView = findViewById(R.id.webview);
		// The WebViewClient keeps link clicks inside this view instead of handing them to a
		// browser.
		webView.getSettings().setJavaScriptEnabled(true);
		// 链接留在本页打开
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getString(R.string.url) + Env.SHOPPING_URL);
		
		// 底部导航栏, 最后是客服QQ
		LinearLayout bottom = findViewById(R.id.bottom);
		// Only hides the bar; the buttons are still built and added below.
		if (Env.HIDE_BOTTOM) bottom.setVisibility(View.GONE);
		String[] names = {"首页", "查单", "通知", "分享", "分站", "我的", "客服"};
		String[] pages = {Env.SHOPPING_URL, Env.SEARCH_ORDER_URL, Env.NOTIFY_URL, Env.SHARE_URL, Env.SECONDARY_SITE_URL, Env.USER_CENTER_URL, null};
		// The chat entry is last, so subtracting one when KFQQ is null drops it: 6 buttons instead
		// of 7.
		for (int i = 0; i < names.length - (Env.KFQQ == null ? 1 : 0); i++) {
			// Copied into a final local so the listener can capture it; null marks the chat
			// button.
			final String page = pages[i];
			Button button = new Button(this);
			button.setText(names[i]);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (page != null) webView.loadUrl(getString(R.string.url) + page);
					else try {
						// An ActivityNotFoundException is thrown when nothing can handle the
						// mqqwpa scheme, and it becomes a toast.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + Env.KFQQ)));
					} catch (ActivityNotFoundException e) {
						Toast.makeText(MainActivity.this, "未安装QQ", Toast.LENGTH_SHORT).show();
					}
				}
			});
			// Zero width with weight 1 gives every button an equal share of the bar.
			bottom.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		
		// 公告, 打开时显示一次
		if (Env.GG_PANEL != null && savedInstanceState == null) {
			new AlertDialog.Builder(this).setTitle("公告").setMessage(Env.GG_PANEL).setPositiveButton("确定", null).show();
		}
	}
}
