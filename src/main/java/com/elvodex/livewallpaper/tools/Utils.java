package com.elvodex.livewallpaper.tools;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;

import com.elvodex.livewallpaper.deep_space.lite.CustomApplication;

import java.util.Random;

/**
 * Small helpers for random numbers, colours and the app's version.
 */
public class Utils {

	/**
	 * Used when the application's shared generator is not made yet.
	 */
	private static final Random fallbackGenerator = new Random();

	/**
	 * Returns a float uniform in [min, max).
	 */
	public static float getRandomFloat(Random generator, float min, float max) {
		return min + generator.nextFloat() * (max - min);
	}

	/**
	 * Returns an int in [min, maxExclusive).
	 */
	public static int getRandomIntEx(int min, int maxExclusive) {
		Random generator = CustomApplication.getGenerator();
		if (generator == null) {
			generator = fallbackGenerator;
		}
		return min + generator.nextInt(maxExclusive - min);
	}

	/**
	 * Splits a colour into {red, green, blue, alpha}, each from 0 to 1.
	 */
	public static float[] colorToRGB(int color) {
		return new float[] { Color.red(color) / 255f, Color.green(color) / 255f,
				Color.blue(color) / 255f, Color.alpha(color) / 255f };
	}

	/**
	 * The version name of the package, or "" when it is not installed.
	 */
	public static String getAppVersionName(String packageName) {
		try {
			return getPackageInfo(packageName).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * The version code of the package, or 0 when it is not installed.
	 */
	public static int getAppVersionCode(String packageName) {
		try {
			return getPackageInfo(packageName).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	private static PackageInfo getPackageInfo(String packageName)
			throws PackageManager.NameNotFoundException {
		return CustomApplication.getContext().getPackageManager()
				.getPackageInfo(packageName, 0);
	}
}
