package com.elvodex.livewallpaper.tools;

import com.elvodex.livewallpaper.deep_space.lite.CustomApplication;

import org.acra.ACRA;

/**
 * Sets up crash reporting for the application.
 */
public class AcraUtils {

	/**
	 * Initialises ACRA with the settings of CustomApplication's @ReportsCrashes.
	 */
	public static void init() {
		ACRA.init(CustomApplication.getApplication());
	}
}
