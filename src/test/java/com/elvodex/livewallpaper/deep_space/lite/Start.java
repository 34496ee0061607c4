/*
 * Manual entry point run as a JUnit test. A system property picks the part of the app to build
 * under Robolectric, and the run prints what that part shows and starts. The wallpaper branch runs
 * frames through WallpaperHost. It then reports atlas textures, sphere and banner counts from the
 * recorded GL calls, view angles before and after a scroll, and what two presses start. The screen
 * branch walks the visible view tree, printing texts and clicking each button.
 */
package com.elvodex.livewallpaper.deep_space.lite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elvodex.livewallpaper.nook.NookMain;

import net.rbgrn.opengl.GLWallpaperService.GLRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Start command, left out of the default test run: mvn -B test -Dtest=Start -Dstart=NAME, with
 * NAME one of wallpaper, launch, prefs, upsell, nook. Robolectric is the host; this class plays
 * the system's part and prints what the app shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		// Without the property the wallpaper is started; any name outside the switch throws.
		final String name = System.getProperty("start", "wallpaper");
		switch (name) {
		case "wallpaper": wallpaper(); break;
		case "launch": launch(); break;
		case "prefs": screen(Prefs.class); break;
		case "upsell": screen(SettingsActivity.class); break;
		case "nook": screen(NookMain.class); break;
		default: throw new IllegalArgumentException("unknown start: " + name);
		}
	}

	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * Explicit intents print their class name; implicit ones print their action followed by their
	 * data, for example a view action with a store URI.
	 */
	private static String describe(Intent intent) {
		if (intent == null) return "nothing";
		return intent.getComponent() != null ? intent.getComponent().getClassName()
				: intent.getAction() + (intent.getData() != null ? " " + intent.getData() : "");
	}

	private static void wallpaper() throws Exception {
		final WallpaperHost host = new WallpaperHost(false);
		// At about 16 ms a frame, 100 ms lets several frames run before anything is counted.
		host.idle(100);
		final TextureAtlas atlas = host.atlas();
		System.out.println("frames drawn: " + host.gl().frames);
		System.out.println("textures: " + atlas.getHashMap().size());
		for (int drawable : atlas.getHashMap().keySet()) {
			final int texture = atlas.getTexture(drawable);
			System.out.println("  " + ResourceManager.getResourceName(drawable) + " -> texture " + texture
					+ ", bound " + host.boundInLastFrame(texture) + "x in the last frame");
		}
		int spheres = 0, banner = 0;
		// Uses the same markers as WallpaperTest: one glNormalPointer per sphere, and glOrthof for
		// the banner's flat projection.
		for (GLRecorder.Call call : host.gl().lastFrame()) {
			if (call.name.equals("glNormalPointer")) spheres++;
			if (call.name.equals("glOrthof")) banner++;
		}
		System.out.println("spheres (sun, planets, moons): " + spheres + ", banner drawn: " + (banner > 0));
		angles("start");
		// Moves the offset to 0.25 with steps of 0.25; the 6000 ms idle gives the animated angle
		// time to settle before it is printed again.
		host.engine.onOffsetsChanged(0.25f, 0.5f, 0.25f, 0f, -120, 0);
		host.idle(6000);
		angles("after scrolling to offset 0.25");
		// (10, 10) falls on the banner and (10, 300) does not, matching the presses in
		// WallpaperTest.
		host.press(10, 10);
		System.out.println("press on the banner starts: " + describe(nextStarted()));
		host.press(10, 300);
		System.out.println("press elsewhere starts: " + describe(nextStarted()));
	}

	private static void angles(String when) {
		System.out.println(when + ": view angles x " + SceneRenderer.mViewAngleX + ", y " + SceneRenderer.mViewAngleY);
	}

	private static void launch() {
		final Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		final Intent preview = nextStarted();
		System.out.println("LaunchActivity starts: " + describe(preview) + " for "
				+ preview.getParcelableExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT"));
		// Returns RESULT_OK here, where ScreensTest uses a canceled result.
		shadowOf(launch).receiveResult(preview, Activity.RESULT_OK, null);
		System.out.println("after the preview returns, finishing: " + launch.isFinishing());
	}

	private static void screen(Class<? extends Activity> type) {
		final Activity activity = Robolectric.buildActivity(type).setup().get();
		System.out.println(type.getSimpleName() + ": " + activity.getTitle());
		System.out.println("starts on opening: " + describe(nextStarted()) + ", finishing: " + activity.isFinishing());
		print(activity, activity.getWindow().getDecorView());
	}

	/**
	 * Hidden views and their subtrees are skipped. Button is tested before TextView because a
	 * Button is also a TextView, so buttons are clicked rather than printed. Each click's started
	 * intent is read right after it.
	 */
	private static void print(Activity activity, View view) {
		if (!view.isShown()) {
			return;
		} else if (view instanceof Button) {
			view.performClick();
			System.out.println("button \"" + ((Button) view).getText() + "\" starts: " + describe(nextStarted())
					+ (activity.isFinishing() ? " (finishes)" : ""));
		} else if (view instanceof TextView) {
			System.out.println("text: " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(activity, ((ViewGroup) view).getChildAt(i));
		}
	}
}
