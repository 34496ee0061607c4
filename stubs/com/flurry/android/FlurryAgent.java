package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the analytics service's agent, which cannot be had here (the served SDK no longer
 * has these calls). It sends nothing: it keeps open sessions and logged events in memory, where a
 * caller can read them, and writes them to the log when logging is on.
 */
public class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	/** Contexts of the sessions started and not yet ended. */
	public static final List<Context> sessions = new ArrayList<Context>();
	/** Every event logged, oldest first. */
	public static final List<Event> events = new ArrayList<Event>();

	private static String userId = null;
	private static String versionName = null;
	private static boolean logEvents = false;
	private static boolean logEnabled = false;
	private static int logLevel = Log.WARN;

	/**
	 * One logged event with the user id and version name in force when it was logged.
	 */
	public static class Event {
		public final String name;
		public final Map<String, String> parameters;
		public final String userId;
		public final String versionName;

		Event(String name, Map<String, String> parameters, String userId,
				String versionName) {
			this.name = name;
			this.parameters = parameters;
			this.userId = userId;
			this.versionName = versionName;
		}
	}

	/**
	 * Nothing is sent, so this has no effect.
	 */
	public static void setUseHttps(boolean use) {
	}

	public static void setUserId(String id) {
		userId = id;
	}

	public static void setVersionName(String name) {
		versionName = name;
	}

	public static void setLogEvents(boolean log) {
		logEvents = log;
	}

	public static void setLogEnabled(boolean enabled) {
		logEnabled = enabled;
	}

	public static void setLogLevel(int level) {
		logLevel = level;
	}

	public static synchronized void onStartSession(Context context,
			String apiKey) {
		sessions.add(context);
		log("session start " + context);
	}

	public static synchronized void onEndSession(Context context) {
		sessions.remove(context);
		log("session end " + context);
	}

	/**
	 * Keeps the event with a copy of the parameters.
	 */
	public static synchronized void logEvent(String eventName,
			Map<String, String> parameters) {
		Event event = new Event(eventName, new HashMap<String, String>(
				parameters), userId, versionName);
		events.add(event);
		log("event " + eventName + " " + event.parameters);
	}

	public static synchronized void onPageView() {
		log("page view");
	}

	private static void log(String msg) {
		if (logEnabled && logEvents) {
			Log.println(logLevel, TAG, msg);
		}
	}
}
