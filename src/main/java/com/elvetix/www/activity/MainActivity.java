package com.elvetix.www.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.elvetix.www.R;
import com.elvetix.www.constant.Env;

// 主页
public class MainActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		WebView webView = findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// 链接留在本页打开
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getString(R.string.url) + Env.SHOPPING_URL);
	}
}
