/*
 * Runs the wallpaper in WallpaperHost and checks the last recorded frame: which atlas textures it
 * binds and how often, how many spheres it draws, whether the banner's orthographic pass appears,
 * and how scrolling turns the view. The lite tests rely on lite values such as 25 stars and two
 * moons. The last test records an upgrade, changes stored settings, and hides and reshows the
 * engine so that the scene uses them.
 */
package com.elvodex.livewallpaper.deep_space.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;

import com.elvodex.billing.Consts;
import com.elvodex.billing.InAppUtils;
import com.flurry.android.FlurryAgent;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import net.rbgrn.opengl.GLWallpaperService.GLRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

	/**
	 * Counts the recorded calls with the given GL function name.
	 */
	private static int count(Iterable<GLRecorder.Call> calls, String name) {
		int n = 0;
		for (GLRecorder.Call call : calls) if (call.name.equals(name)) n++;
		return n;
	}

	/** Strips of 34 vertices belong to the low-quality sphere (16 slices) alone. */
	private static int lowQualitySphereStrips(Iterable<GLRecorder.Call> calls) {
		int n = 0;
		// For glDrawArrays, args[2] is the vertex count.
		for (GLRecorder.Call call : calls) if (call.name.equals("glDrawArrays") && (Integer) call.args[2] == 34) n++;
		return n;
	}

	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void drawsTheSceneWithEveryAtlasTexture() throws Exception {
		WallpaperHost host = new WallpaperHost(false);
		host.idle(100);
		assertTrue(host.gl().frames > 3);

		TextureAtlas atlas = host.atlas();
		TypedArray listed = host.service.getResources().obtainTypedArray(R.array.texture_atlas);
		Set<Integer> names = new HashSet<Integer>();
		// The array's resource ids map to 15 distinct texture names, so no two listed drawables
		// share a texture.
		for (int i = 0; i < listed.length(); i++) names.add(atlas.getTexture(listed.getResourceId(i, 0)));
		assertEquals(15, names.size());

		assertEquals(1, host.boundInLastFrame(atlas.getTexture(R.drawable.bg)));
		// One star bind per star: 25 matches the lite star amount.
		assertEquals(25, host.boundInLastFrame(atlas.getTexture(R.drawable.star)));
		assertEquals(1, host.boundInLastFrame(atlas.getTexture(R.drawable.sun_01)));
		assertEquals(1, host.boundInLastFrame(atlas.getTexture(R.drawable.sun_glow_01)));
		// spheres: the sun, six planets, each with its own texture, and the lite build's two moons
		Set<Integer> planets = new HashSet<Integer>();
		int bound = 0, spheres = 0, moons = 0;
		for (GLRecorder.Call call : host.gl().lastFrame()) {
			// Remembers the last texture bound, so that each glNormalPointer can be attributed to
			// the texture of its sphere. planet_07 and planet_09 count as moons, and any other
			// texture except the sun counts as a planet.
			if (call.name.equals("glBindTexture")) bound = (Integer) call.args[1];
			if (!call.name.equals("glNormalPointer")) continue;
			spheres++;
			if (bound == atlas.getTexture(R.drawable.planet_07) || bound == atlas.getTexture(R.drawable.planet_09)) moons++;
			else if (bound != atlas.getTexture(R.drawable.sun_01)) planets.add(bound);
		}
		assertEquals(9, spheres);
		assertEquals(2, moons);
		assertEquals(6, planets.size());
	}

	@Test
	public void scrollingTurnsTheViewAndStrafes() throws Exception {
		WallpaperHost host = new WallpaperHost(false);
		host.idle(50);
		assertEquals(0f, SceneRenderer.mViewAngleX, 0.001f);

		// The strafes and the y angle change within this call. The x angle animates toward -45
		// instead: it is partway there after 1000 ms and settled after 5500 ms in total.
		host.engine.onOffsetsChanged(0.25f, 0.75f, 0.25f, 0.25f, -120, 0);
		assertEquals(0.125f, host.renderer().mStrafeX, 0.0001f);
		assertEquals(0.03125f, host.renderer().mStrafeY, 0.0001f);
		assertEquals(45f, SceneRenderer.mViewAngleY, 0.001f);
		host.idle(1000);
		assertTrue(SceneRenderer.mViewAngleX < -1f && SceneRenderer.mViewAngleX > -45f);
		host.idle(4500);
		assertEquals(-45f, SceneRenderer.mViewAngleX, 0.001f);

		// a launcher without page steps keeps the view centred
		host.engine.onOffsetsChanged(0f, 0f, 0f, 0f, 0, 0);
		assertEquals(0f, host.renderer().mStrafeX, 0.0001f);
		assertEquals(0f, SceneRenderer.mViewAngleY, 0.001f);
	}

	@Test
	public void theLiteBannerIsDrawnAndItsPressOpensTheFullVersion() throws Exception {
		WallpaperHost host = new WallpaperHost(false);
		host.idle(50);
		assertEquals(1, count(host.gl().lastFrame(), "glOrthof"));

		// A press at (10, 300) misses the banner and starts nothing; a press at (10, 10) hits it
		// and opens the full version's store page.
		host.press(10, 300);
		assertNull(nextStarted());
		host.press(10, 10);
		Intent store = nextStarted();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=" + Prefs.PRO_PACKAGE_NAME, store.getDataString());
		// the consumed press skips one frame
		host.idle(16);
		// An empty last frame shows that no GL calls were recorded for the skipped frame.
		assertTrue(host.gl().lastFrame().isEmpty());
	}

	@Test
	public void thePreviewStaysCentredAndShowsNoBanner() throws Exception {
		WallpaperHost host = new WallpaperHost(true);
		host.idle(50);
		// In preview the offset change is ignored, so the x angle is still 0 after 5.5 s.
		host.engine.onOffsetsChanged(0f, 0.5f, 0.25f, 0f, 0, 0);
		host.idle(5500);
		assertEquals(0f, SceneRenderer.mViewAngleX, 0.001f);
		assertEquals(0, count(host.gl().lastFrame(), "glOrthof"));
		host.press(10, 10);
		assertNull(nextStarted());
	}

	@Test
	public void theFullVersionShowsNoBannerAndChangedSettingsReachTheScene() throws Exception {
		// Records the upgrade, so the banner disappears and the stored settings apply.
		InAppUtils.updateAzInAppPrefs(RuntimeEnvironment.getApplication(), Consts.INAPP_ITEM_UPGRADE);
		WallpaperHost host = new WallpaperHost(false);
		host.idle(50);
		TextureAtlas atlas = host.atlas();
		assertEquals(0, count(host.gl().lastFrame(), "glOrthof"));
		host.press(10, 10);
		assertNull(nextStarted());
		assertEquals(25, host.boundInLastFrame(atlas.getTexture(R.drawable.star)));
		// 9 spheres times 8 low-quality strips gives 72 while high quality is off.
		assertEquals(9 * 8, lowQualitySphereStrips(host.gl().lastFrame()));

		PreferenceManager.getDefaultSharedPreferences(host.service).edit()
				.putString("star_amount", "75").putBoolean("enable_high_quality", true).commit();
		// Counts the sessions opened under the application context; hiding the engine must end
		// exactly one of them.
		int sessions = Collections.frequency(FlurryAgent.sessions, host.service.getApplicationContext());
		host.show(false);
		assertEquals(sessions - 1, Collections.frequency(FlurryAgent.sessions, host.service.getApplicationContext()));
		host.show(true);
		host.idle(50);
		// After the engine is shown again, 75 stars are drawn and no low-quality strips are left,
		// while the sphere count stays at 9.
		assertEquals(75, host.boundInLastFrame(atlas.getTexture(R.drawable.star)));
		assertEquals(0, lowQualitySphereStrips(host.gl().lastFrame()));
		assertEquals(9, count(host.gl().lastFrame(), "glNormalPointer"));
	}
}
