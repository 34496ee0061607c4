/*
 * Holds logging switches for the OpenGL code and builds its log tags through Prefs.
 */
package net.rbgrn.opengl;

import com.elvodex.livewallpaper.deep_space.lite.Prefs;

public class GLPrefs {
	public static final boolean LOG_GL = false;
	public static final boolean LOG_THREADS = false;
	public static String createLogtag(String classname) {
		return Prefs.createLogtag(classname);
	}
}
