package com.elvodex.livewallpaper.tools;

import android.content.Context;
import android.util.Log;

import com.elvodex.livewallpaper.deep_space.lite.CustomApplication;
import com.elvodex.livewallpaper.deep_space.lite.Prefs;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Every public call is gated by isEnabled(), so Flurry is only touched when an API key is set.
 */
public class FlurryUtils {

	private static final String LOGTAG = Prefs.createLogtag(FlurryUtils.class
			.getSimpleName());

	public static final String BEME_SKU = "sku";
	public static final String BEME_UPGRADE_PRO = "upgrade_pro";

	private static final String API_KEY = "YOUR_FLURRY_API_KEY";
	private static final String LIVE_API_KEY = API_KEY;
	private static final String TEST_API_KEY = "YOUR_FLURRY_TEST_API_KEY";

	/**
	 * Configures Flurry and starts a session.
	 */
	public static void onStartSession(Context context) {
		if (FlurryUtils.isEnabled()) {

			FlurryAgent.setUseHttps(true);
			FlurryAgent.setUserId(Installation.id());
			// Version name reads as "name (code)", e.g. "2.1 (21)".
			FlurryAgent.setVersionName(String.format("%s (%s)",
					Utils.getAppVersionName(Prefs.PACKAGE_NAME),
					Utils.getAppVersionCode(Prefs.PACKAGE_NAME)));
			FlurryAgent.setLogEvents(true);

			// turn logging off for release
			FlurryAgent.setLogEnabled(false);
			FlurryAgent.setLogLevel(Log.VERBOSE);

			// All agent settings above are applied before the session starts.
			FlurryAgent.onStartSession(context, API_KEY);
		}
	}

	/**
	 * Ends the Flurry session.
	 */
	public static void onEndSession(Context context) {
		if (FlurryUtils.isEnabled()) {
			FlurryAgent.onEndSession(context);
		}
	}

	/**
	 * Logs the event with empty custom parameters.
	 */
	public static void logEvent(String eventName) {
		if (FlurryUtils.isEnabled()) {
			// A fresh mutable map is needed because the base entries are written into it.
			logEvent(eventName, new HashMap<String, String>());
		}
	}

	/**
	 * Logs an event, tracking an action within the application using the event key string as the identifier.
	 */
	public static void logEvent(String eventName,
			Map<String, String> parameters) {
		if (FlurryUtils.isEnabled()) {

			// add some standard parameters to each event
			addBaseEventMapEntries(parameters);

			// The caller's map is changed: sku and upgrade_pro are put into it, replacing any
			// entries with those keys, and a null map fails before anything is logged.
			FlurryAgent.logEvent(eventName, parameters);
		}
	}

	/**
	 * Reports a page view to Flurry.
	 */
	public static void onPageView() {
		if (FlurryUtils.isEnabled()) {
			FlurryAgent.onPageView();
		}
	}

	private static boolean isEnabled() {
		// API_KEY is a non-null constant, so this returns true.
		return FlurryUtils.API_KEY != null;
	}

	/**
	 * Add some standard parameters that should be appended to all events
	 */
	public static void addBaseEventMapEntries(Map<String, String> parameters) {

		final Context context = CustomApplication.getContext();
		parameters.put(FlurryUtils.BEME_SKU, Prefs.getSkuName(context));
		// YES for the non-lite build, NO for lite.
		parameters.put(FlurryUtils.BEME_UPGRADE_PRO,
				FlurryUtils.boolToString(!Prefs.isLite(context)));
	}

	public static String boolToString(boolean b) {
		return b ? "YES" : "NO";
	}
}
