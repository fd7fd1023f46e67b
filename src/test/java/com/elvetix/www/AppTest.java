/*
 * Robolectric tests for the launcher's site-info fetch, the analytics and permission prompt, and
 * the main page's bar, announcement and chat button. A MockWebServer on port 18080 plays the site.
 * Env's static fields are reset before each test because tests share them within one JVM.
 */
package com.elvetix.www;

import static android.Manifest.permission.READ_PHONE_STATE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.*;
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
	/**
	 * Each test gets its own instance, which only startSite starts.
	 */
	private final MockWebServer site = new MockWebServer();
	
	/**
	 * Returns "KEY" for um_app_key and defers every other id, so the keyed analytics path runs
	 * without a real key.
	 */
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
	
	@Before
	public void setUp() {
		Env.KFQQ = Env.GG_PANEL = null;
		Env.HIDE_BOTTOM = false;
	}
	@After
	public void tearDown() throws Exception {site.shutdown();}
	
	private void startSite(String json) throws Exception {
		site.enqueue(new MockResponse().setBody(json));
		// The port is fixed to match the base URL seen in the page tests. Only one response is
		// queued, so only one request is answered.
		site.start(18080);
	}
	static <T extends Activity> T start(Class<T> type) {
		// setup() drives the activity through create, start and resume.
		return Robolectric.buildActivity(type).setup().get();
	}
	static String opened(LauncherActivity launcher) throws Exception {
		// Each pass sleeps 50 ms of real time so background work can finish, then advances the
		// main looper by 1 s. This gives at most about 5 s before the next started activity is
		// read.
		for (int i = 0; i < 100 && !launcher.isFinishing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		return shadowOf(launcher).getNextStartedActivity().getComponent().getClassName();
	}
	
	@Test
	public void siteInfoGoesToEnvThenHomePage() throws Exception {
		// No server is running yet, yet the launcher still moves on, and Env stays unset.
		assertNotNull(opened(start(LauncherActivity.class)));
		assertNull(Env.KFQQ);
		
		startSite("{\"kfqq\":\"1\",\"anounce\":\"A\"}");
		assertEquals(MainActivity.class.getName(), opened(start(LauncherActivity.class)));
		assertEquals("/api.php", site.takeRequest().getPath());
		assertEquals("1", Env.KFQQ);
		assertEquals("A", Env.GG_PANEL);
		// Without a key in the default resources, nothing is logged under UMConfigure.
		assertTrue(ShadowLog.getLogsForTag("UMConfigure").isEmpty());
	}
	
	@Test
	@Config(application = KeyedApplication.class)
	public void analyticsAndPermissionDialogWithKey() throws Exception {
		// The application is created before the test body, so the init log already exists.
		// "official" is the channel passed.
		assertEquals("init KEY official", ShadowLog.getLogsForTag("UMConfigure").get(0).msg);
		startSite("{}");
		LauncherActivity launcher = start(KeyedLauncher.class);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Back press leaves the dialog showing, so it cannot be cancelled that way.
		dialog.onBackPressed();
		assertTrue(dialog.isShowing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.PermissionsRequest request = shadowOf(launcher).getLastRequestedPermission();
		assertEquals(1000, request.requestCode);
		assertEquals(READ_PHONE_STATE, request.requestedPermissions[0]);
		
		shadowOf(launcher.getApplication()).grantPermissions(READ_PHONE_STATE);
		// 0 is PERMISSION_GRANTED.
		launcher.onRequestPermissionsResult(1000, request.requestedPermissions, new int[] {0});
		assertNotNull(opened(launcher));
	}
	
	@Test
	public void backKeyClosesSplash() {
		LauncherActivity launcher = start(KeyedLauncher.class);
		launcher.onBackPressed();
		assertTrue(launcher.isFinishing());
	}
	
	@Test
	public void homePageBarAnnouncementAndChat() {
		Env.KFQQ = "1";
		Env.GG_PANEL = "A";
		MainActivity main = start(MainActivity.class);
		assertEquals("A", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
		ShadowWebView webView = shadowOf((WebView) main.findViewById(R.id.webview));
		assertEquals("http://localhost:18080/", webView.getLastLoadedUrl());
		LinearLayout bottom = main.findViewById(R.id.bottom);
		assertTrue(bottom.isShown());
		// Child 1 is the order-lookup button.
		bottom.getChildAt(1).performClick();
		assertEquals("http://localhost:18080/?chadan=1", webView.getLastLoadedUrl());
		
		// Child 6 exists only because KFQQ is set.
		bottom.getChildAt(6).performClick();
		assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=1", shadowOf(main).getNextStartedActivity().getDataString());
		// Makes unresolvable intents throw ActivityNotFoundException, reaching the toast branch.
		shadowOf(main.getApplication()).checkActivities(true);
		bottom.getChildAt(6).performClick();
		assertEquals("未安装QQ", ShadowToast.getTextOfLatestToast());
	}
	
	@Test
	public void homePageWithoutSiteInfoOrBar() {
		Env.HIDE_BOTTOM = true;
		LinearLayout bottom = start(MainActivity.class).findViewById(R.id.bottom);
		assertFalse(bottom.isShown());
		// Six buttons: the bar is built even though hidden, and KFQQ being null drops the chat
		// button.
		assertEquals(6, bottom.getChildCount());
		assertNull(ShadowDialog.getLatestDialog());
	}
}
