/*
 * Process-wide mutable settings: relative page paths, a bottom-bar flag, and two strings stored
 * from the site response, null before that.
 */
package com.elvetix.www.constant;

public class Env {
	// url地址
	public static String USER_CENTER_URL = "/user";
	public static String SHOPPING_URL = "/";
	public static String SEARCH_ORDER_URL = "/?chadan=1";
	public static String NOTIFY_URL = "/?mod=articlelist";
	public static String SHARE_URL = "/?mod=invite";
	public static String SECONDARY_SITE_URL = "/user/regsite.php";
	// 设置
	public static boolean HIDE_BOTTOM = false;
	public static String KFQQ;
	public static String GG_PANEL;
}
