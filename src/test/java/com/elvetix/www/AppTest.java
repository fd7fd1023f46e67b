package com.elvetix.www;

import static android.Manifest.permission.READ_PHONE_STATE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.webkit.WebView;
import androidx.appcompat.app.AlertDialog;
import com.elvetix.www.activity.*;
import com.elvetix.www.application.Application;
import com.elvetix.www.constant.Env;
import java.time.Duration;
import okhttp3.mockwebserver.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
	private final MockWebServer site = new MockWebServer();
	
	// um_app_key不是"NULL"的资源, 只在测试里用
	static Resources keyed(Resources r) {
		return new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
			@Override
			public String getString(int id) {return id == R.string.um_app_key ? "KEY" : super.getString(id);}
		};
	}
	public static class KeyedApplication extends Application {
		@Override
		public Resources getResources() {return keyed(super.getResources());}
	}
	public static class KeyedLauncher extends LauncherActivity {
		@Override
		public Resources getResources() {return keyed(super.getResources());}
	}
	
	@After
	public void tearDown() throws Exception {site.shutdown();}
	
	// url的端口
	private void startSite(String json) throws Exception {
		site.enqueue(new MockResponse().setBody(json));
		site.start(18080);
	}
	private static LauncherActivity launch(Class<? extends LauncherActivity> type) {
		return Robolectric.buildActivity(type).setup().get();
	}
	// 读完网址信息一秒后打开的页面
	private static Intent opened(LauncherActivity launcher) throws Exception {
		for (int i = 0; i < 100 && !launcher.isFinishing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		return shadowOf(launcher).getNextStartedActivity();
	}
	
	@Test
	@Config(application = KeyedApplication.class)
	public void analyticsStartsWithKey() {
		assertEquals("init KEY official", ShadowLog.getLogsForTag("UMConfigure").get(0).msg);
	}
	
	@Test
	public void siteInfoGoesToEnvThenHomePage() throws Exception {
		startSite("{\"kfqq\":\"10001\",\"anounce\":\"A\"}");
		Intent main = opened(launch(LauncherActivity.class));
		assertEquals("/api.php?act=siteinfo", site.takeRequest().getPath());
		assertEquals("10001", Env.KFQQ);
		assertEquals("A", Env.GG_PANEL);
		assertTrue(ShadowLog.getLogsForTag("UMConfigure").isEmpty());
		
		WebView webView = Robolectric.buildActivity(MainActivity.class, main).setup().get().findViewById(R.id.webview);
		assertEquals("http://localhost:18080/", shadowOf(webView).getLastLoadedUrl());
	}
	
	@Test
	public void siteDownOrWithoutKeysStillOpensHomePage() throws Exception {
		Env.KFQQ = null;
		assertNotNull(opened(launch(LauncherActivity.class)));
		startSite("{}");
		assertNotNull(opened(launch(LauncherActivity.class)));
		assertNull(Env.KFQQ);
	}
	
	@Test
	public void permissionDialogRequestsPhoneStateThenOpensHomePage() throws Exception {
		startSite("{}");
		LauncherActivity launcher = launch(KeyedLauncher.class);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1000, shadowOf(launcher).getLastRequestedPermission().requestCode);
		assertArrayEquals(new String[] {READ_PHONE_STATE}, shadowOf(launcher).getLastRequestedPermission().requestedPermissions);
		
		shadowOf(launcher.getApplication()).grantPermissions(READ_PHONE_STATE);
		launcher.onRequestPermissionsResult(1000, new String[] {READ_PHONE_STATE}, new int[] {0});
		assertNotNull(opened(launcher));
	}
	
	@Test
	public void deniedPermissionAndBackKeyCloseSplash() {
		LauncherActivity launcher = launch(KeyedLauncher.class);
		launcher.onRequestPermissionsResult(1000, new String[] {READ_PHONE_STATE}, new int[] {-1});
		assertTrue(launcher.isFinishing());
		
		launcher = launch(KeyedLauncher.class);
		launcher.onBackPressed();
		assertTrue(launcher.isFinishing());
	}
}
