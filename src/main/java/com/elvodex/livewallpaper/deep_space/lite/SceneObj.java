/*
 * Builds and draws the 3D scene: a background cube, a star sprite drawn once for each active star,
 * and a sun and planets that all share one sphere mesh. The constructor reads the preferences into
 * the current* fields. Later, onResumeCallback and onSurfaceChanged compare those fields with
 * fresh preference values and rebuild only what changed: the sphere mesh when the quality setting
 * flips, the stars when their color differs, and the moons and rings when their counts differ.
 * Textures come from one TextureAtlas whose ids are passed to the sun and planets, and drawScene
 * uses the background and star ids that loadTextures stores.
 */
package com.elvodex.livewallpaper.deep_space.lite;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class SceneObj {
	private static final String LOGTAG = "LW-SO";

	static final float PORT_ORIENTATION_SCALE_FACTOR = 1f;
	static final float LAND_ORIENTATION_SCALE_FACTOR = 1.9f;
	/**
	 * Not final: onSurfaceChanged rewrites it to 5 times the orientation factor, so it is 5 in
	 * portrait and 9.5 in landscape, and drawScene uses it as the uniform scale of the background
	 * cube.
	 */
	static float BG_DIST_FROM_CENTER = 0f;
	static final float PLANETS_Z_OFFSET = -0.75f;
	/**
	 * Multiplied by orientationScaleFactor in drawScene, giving a planet scale of 0.05 in portrait
	 * and 0.095 in landscape.
	 */
	private static final float SPHERE_SCALE_VALUE = 0.05f;
	private static final float BG_Z_OFFSET = 4f;

	private Context mContext;
	/**
	 * Stays null until loadTextures runs; loadSunAndPlanets checks it before reusing its texture
	 * ids.
	 */
	private TextureAtlas textureAtlas = null;
	private HashMap<Integer, Integer> textureMap = null;

	private int bgTextureAtlasId;
	private int starTextureAtlasId;
	private TexturedCube bg = null;
	private Sun sun = null;
	private Planet[] planets = null;
	private GlSphere glSphere;
	private Sprite starSprite;
	private Star[] stars = null;

	/**
	 * Holds the planet indices 0 to NUM_PLANETS-1. handleAmount reshuffles it so that moons and
	 * rings are placed on planets in random order.
	 */
	private List<Integer> randomIndex = null;
	/**
	 * The current* fields cache the last preference values read, so the callbacks can detect a
	 * change by comparing them with Prefs.
	 */
	private int currentStarColor;
	private int currentStarAmount;
	private int currentMoonAmount;
	private int newMoonAmount;
	private int currentRingAmount;
	private int newRingAmount;
	private boolean currentQualitySettingHigh = false;

	private int sceneTiltAngle;

	/**
	 * Zero until onSurfaceChanged sets it, so the planet scale in drawScene depends on that call
	 * having run.
	 */
	private float orientationScaleFactor;

	public SceneObj(Context c) {

		mContext = c;
		// Settings are read first because loadSunAndPlanets, at the end, needs the quality flag
		// and the moon and ring counts.
		setGalaxyTilt();
		setStarColor();
		setStarAmount();
		setMoonAmount();
		setRingAmount();
		setQuality();
		bg = new TexturedCube(c);
		randomIndex = new ArrayList<Integer>(Planet.NUM_PLANETS);
		for (int i = 0; i < Planet.NUM_PLANETS; i++) {
			randomIndex.add(i);
		}
		Collections.shuffle(randomIndex);

		// One sprite serves every star; each Star supplies only its own transform and animation
		// step.
		starSprite = new Sprite(c, R.drawable.star, 1f);

		// Every star is allocated, although drawScene draws only currentStarAmount of them, so a
		// new star amount needs no new objects.
		stars = new Star[Star.TOTAL_NUM_OF_STARS];
		for (int i = 0; i < Star.TOTAL_NUM_OF_STARS; i++) {
			stars[i] = new Star(c, i);
		}

		// textureAtlas is still null here, so texture ids reach the sun and planets later, through
		// projectSpecificLoadTextures.
		loadSunAndPlanets();
	}

	private void setQuality() {
		currentQualitySettingHigh = Prefs.getHighQualityEnabledPref(mContext);
	}

	private void loadSunAndPlanets() {
		glSphere = null;
		sun = null;
		planets = null;

		if (currentQualitySettingHigh) {
			// The sun and every planet share this one mesh, so a single quality choice sets the
			// detail for all of them.
			glSphere = new GlSphere(1f, 32, 16);
		} else {
			glSphere = new GlSphere(1f, 16, 8);
		}
		sun = new Sun(mContext, glSphere);
		sun.init();
		planets = new Planet[Planet.NUM_PLANETS];
		for (int i = 0; i < Planet.NUM_PLANETS; i++) {
			planets[i] = new Planet(mContext, glSphere, i);
			planets[i].init();
		}

		// reuse already loaded textures for the new sun and planets
		if (textureAtlas != null && textureAtlas.texturesLoaded()) {
			sun.setTextureId(textureAtlas);
			for (int i = 0; i < Planet.NUM_PLANETS; i++) {
				planets[i].setTextureId(textureAtlas);
			}
		}

		// Planet.NO_EXTRA is passed as the starting count, so the new planets receive
		// currentMoonAmount moons. Rings then go only to planets that are still without an extra.
		handleAmount(Planet.NO_EXTRA, currentMoonAmount, Planet.MOON_EXTRA);
		handleAmount(Planet.NO_EXTRA, currentRingAmount, Planet.RING_EXTRA);
	}

	void onPauseCallback() {

	}

	void onResumeCallback() {
		// check for a change in hq setting
		if (currentQualitySettingHigh != Prefs
				.getHighQualityEnabledPref(mContext)) {
			setQuality();
			loadSunAndPlanets();
		}

		setGalaxyTilt();
		setStarAmount();
		// The cached color is compared before setStarColor refreshes it; in the reverse order the
		// change would never be seen.
		if (currentStarColor != Prefs.getStarColorValue(mContext)) {
			for (int i = 0; i < Star.TOTAL_NUM_OF_STARS; i++) {
				stars[i].onResumeCallback();
			}
		}
		setStarColor();
		for (int i = 0; i < Planet.NUM_PLANETS; i++) {
			planets[i].onResumeCallback();
		}
		reloadMoonAndRings();
		sun.onResumeCallback();
	}

	/**
	 * Works from the difference between the counts, so an unchanged count leaves moons and rings
	 * on the same planets.
	 */
	private void reloadMoonAndRings() {
		// moons
		newMoonAmount = Prefs.getMoonAmount(mContext);
		if (currentMoonAmount != newMoonAmount) {
			handleAmount(currentMoonAmount, newMoonAmount, Planet.MOON_EXTRA);
		}
		setMoonAmount();

		// rings
		newRingAmount = Prefs.getRingAmount(mContext);
		if (currentRingAmount != newRingAmount) {
			handleAmount(currentRingAmount, newRingAmount, Planet.RING_EXTRA);
		}
		setRingAmount();
	}

	private void setGalaxyTilt() {
		sceneTiltAngle = Prefs.getGalaxyTiltValue(mContext);
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// A square surface counts as landscape.
		if (height > width) {
			orientationScaleFactor = PORT_ORIENTATION_SCALE_FACTOR;
		} else {
			orientationScaleFactor = LAND_ORIENTATION_SCALE_FACTOR;
		}
		BG_DIST_FROM_CENTER = 5 * orientationScaleFactor;

		// check for a change in hq setting
		if (currentQualitySettingHigh != Prefs
				.getHighQualityEnabledPref(mContext)) {
			setQuality();
			loadSunAndPlanets();
		}

		setGalaxyTilt();
		setStarAmount();
		// The stars get the surface change only when the star color preference differs from the
		// cached value.
		if (currentStarColor != Prefs.getStarColorValue(mContext)) {
			for (int i = 0; i < Star.TOTAL_NUM_OF_STARS; i++) {
				stars[i].onSurfaceChanged(gl, width, height);
			}
		}
		setStarColor();

		for (int i = 0; i < Planet.NUM_PLANETS; i++) {
			planets[i].onSurfaceChanged(gl, width, height);
		}
		reloadMoonAndRings();

		sun.onSurfaceChanged(gl, width, height);
	}

	/**
	 * Shuffles the planet order so moons and rings land on different planets each time.
	 * planetExtra is 0 for none, 1 for a moon and 2 for a ring, and a planet holds one at a time.
	 * k counts from the current amount toward the new one. If currentAmount equals newAmount,
	 * nothing changes. Example: currentAmount=1, newAmount=3 gives the type to the first two free
	 * planets in shuffled order. If fewer free planets remain than needed, the loop ends after all
	 * 6 with fewer than newAmount.
	 */
	private void handleAmount(int currentAmount, int newAmount, int type) {

		// The shuffle runs on every call, so the planets that gain or lose an extra change each
		// time.
		Collections.shuffle(randomIndex);

		if (currentAmount < newAmount) { // we're adding moons/rings
			int k = currentAmount;

			for (int i = 0; i < Planet.NUM_PLANETS; i++) {
				if (planets[randomIndex.get(i)].planetExtra == Planet.NO_EXTRA) {
					planets[randomIndex.get(i)].planetExtra = type;
					k++;
					if (k == newAmount) {
						break;
					}
				}
			}
		} else if (currentAmount > newAmount) {
			// we're removing moons/rings
			int k = currentAmount;

			// Removal clears matching planets in shuffled order until k reaches newAmount.
			// Example: current 3 and new 1 clear the first two planets carrying that type.
			for (int i = 0; i < Planet.NUM_PLANETS; i++) {
				if (planets[randomIndex.get(i)].planetExtra == type) {
					planets[randomIndex.get(i)].planetExtra = Planet.NO_EXTRA;
					k--;
					if (k == newAmount) {
						break;
					}
				}
			}
		}
	}

	private void setStarColor() {
		currentStarColor = Prefs.getStarColorValue(mContext);
	}

	private void setStarAmount() {
		currentStarAmount = Prefs.getStarAmount(mContext);
	}

	private void setMoonAmount() {
		currentMoonAmount = Prefs.getMoonAmount(mContext);
	}

	private void setRingAmount() {
		currentRingAmount = Prefs.getRingAmount(mContext);
	}

	public void drawScene(GL10 gl) {
		// background
		gl.glPushMatrix();
		gl.glScalef(BG_DIST_FROM_CENTER, BG_DIST_FROM_CENTER,
				BG_DIST_FROM_CENTER);
		// Front faces are culled only for the cube; back-face culling, the default set in
		// onSurfaceCreated, is restored after it.
		gl.glCullFace(GL10.GL_FRONT);
		gl.glEnable(GL10.GL_DITHER);
		bg.draw(gl, bgTextureAtlasId);
		gl.glDisable(GL10.GL_DITHER);
		gl.glCullFace(GL10.GL_BACK);
		gl.glPopMatrix();

		gl.glPushMatrix();
		SceneRenderer.prepareBlending(gl);
		// Only the first currentStarAmount stars are drawn and advanced; the rest keep their
		// animation state until they are drawn again.
		for (int i = 0; i < currentStarAmount; i++) {
			gl.glPushMatrix();
			stars[i].transform(gl);
			starSprite.draw(gl, starTextureAtlasId);
			// The animation advances once for each drawn frame, after the star is drawn at its
			// current position.
			stars[i].nextFrame();
			gl.glPopMatrix();
		}

		// The filter color is restored and blending is turned off before the planets are drawn
		// with lighting.
		SceneRenderer.setToPrefsColor(gl);
		SceneRenderer.disableBlending(gl);
		gl.glPopMatrix();

		gl.glPushMatrix();

		// The calls compose so that vertices are scaled, then tilted sceneTiltAngle degrees about
		// X, then moved. The tilt therefore pivots on the planet group's own center.
		gl.glTranslatef(0f, 0f, PLANETS_Z_OFFSET);

		gl.glRotatef(sceneTiltAngle, 1f, 0f, 0f);
		gl.glScalef(SPHERE_SCALE_VALUE * orientationScaleFactor,
				SPHERE_SCALE_VALUE * orientationScaleFactor,
				SPHERE_SCALE_VALUE * orientationScaleFactor);

		// Lighting is enabled only around the planet bodies; the sun, glow and rings below are
		// drawn without it.
		gl.glEnable(GL10.GL_LIGHTING);
		for (int i = 0; i < Planet.NUM_PLANETS; i++) {
			planets[i].draw(gl);
		}
		gl.glDisable(GL10.GL_LIGHTING);

		/*
		 * note that blending is not disabled between drawing sun and planet
		 * rings: the sun, then the rings behind, then the sun glow, then the
		 * rings in front
		 */

		SceneRenderer.prepareBlending(gl);
		sun.draw(gl);

		for (int i = 0; i < Planet.NUM_PLANETS; i++) {
			planets[i].drawRingBehind(gl);
		}

		sun.drawGlow(gl);

		for (int i = 0; i < Planet.NUM_PLANETS; i++) {
			planets[i].drawRingInFront(gl);
		}
		SceneRenderer.setToPrefsColor(gl);
		SceneRenderer.disableBlending(gl);

		gl.glPopMatrix();
	}

	private float planetRot;

	/**
	 * Draws the shared sphere eleven times along X, 2 units apart from -10 to 10, each copy with a
	 * different atlas texture and the same spin. Nothing is drawn while textureMap is null.
	 */
	private void drawTextureLineup(GL10 gl) {
		GlObject planetSphere = glSphere;
		if (textureMap != null) {
			gl.glPushMatrix();
			gl.glTranslatef(-2f, 0, 0);
			gl.glRotatef(planetRot, 1f, 1f, 0f);
			planetSphere.draw(gl, textureMap.get(R.drawable.planet_04));
			gl.glPopMatrix();

			gl.glPushMatrix();
			gl.glTranslatef(-4f, 0, 0);
			gl.glRotatef(planetRot, 1f, 1f, 0f);
			planetSphere.draw(gl, textureMap.get(R.drawable.planet_05));
			gl.glPopMatrix();

			gl.glPushMatrix();
			gl.glTranslatef(-6f, 0, 0);
			gl.glRotatef(planetRot, 1f, 1f, 0f);
			planetSphere.draw(gl, textureMap.get(R.drawable.planet_06));
			gl.glPopMatrix();

			gl.glPushMatrix();
			gl.glTranslatef(-8f, 0, 0);
			gl.glRotatef(planetRot, 1f, 1f, 0f);
			planetSphere.draw(gl, textureMap.get(R.drawable.planet_07));
			gl.glPopMatrix();

			gl.glPushMatrix();
			gl.glTranslatef(-10f, 0, 0);
			gl.glRotatef(planetRot, 1f, 1f, 0f);
			planetSphere.draw(gl, textureMap.get(R.drawable.planet_10));
			gl.glPopMatrix();

			gl.glPushMatrix();
			gl.glTranslatef(0, 0, 0);
			gl.glRotatef(planetRot, 1f, 1f, 0f);
			planetSphere.draw(gl, textureMap.get(R.drawable.sun_01));
			gl.glPopMatrix();

			gl.glPushMatrix();
			gl.glTranslatef(2f, 0, 0);
			gl.glRotatef(planetRot, 1f, 1f, 0f);
			planetSphere.draw(gl, textureMap.get(R.drawable.planet_03));
			gl.glPopMatrix();

			gl.glPushMatrix();
			gl.glTranslatef(4f, 0, 0);
			gl.glRotatef(planetRot, 1f, 1f, 0f);
			planetSphere.draw(gl, textureMap.get(R.drawable.planet_02));
			gl.glPopMatrix();

			gl.glPushMatrix();
			gl.glTranslatef(6f, 0, 0);
			gl.glRotatef(planetRot, 1f, 1f, 0f);
			planetSphere.draw(gl, textureMap.get(R.drawable.planet_01));
			gl.glPopMatrix();

			gl.glPushMatrix();
			gl.glTranslatef(8f, 0, 0);
			gl.glRotatef(planetRot, 1f, 1f, 0f);
			planetSphere.draw(gl, textureMap.get(R.drawable.planet_08));
			gl.glPopMatrix();

			gl.glPushMatrix();
			gl.glTranslatef(10f, 0, 0);
			gl.glRotatef(planetRot, 1f, 1f, 0f);
			planetSphere.draw(gl, textureMap.get(R.drawable.planet_09));
			gl.glPopMatrix();

			// The spin advances 0.5 degrees per call and wraps back to 0 at 360.
			planetRot += 0.5;
			if (planetRot >= 360f) {
				planetRot = 0f;
			}
		}
	}

	public void loadTextures(GL10 gl) {
		// The IS_LW path keeps an atlas that is already loaded, while the IS_SS path always
		// deletes the atlas and loads it again.
		if (Prefs.IS_LW) {
			loadTexturesLW(gl);
		} else if (Prefs.IS_SS) {
			loadTexturesSS(gl);
		} else {
			Log.e(LOGTAG, "textures can't be loaded");
		}
	}

	private void loadTexturesLW(GL10 gl) {
		if (textureAtlas == null) {
			textureAtlas = new TextureAtlas(mContext);
		}

		// When the atlas is already loaded, the ids stored earlier stay valid and are not
		// refreshed.
		if (!textureAtlas.texturesLoaded()) {
			textureAtlas.loadMultipleTextures(gl);
			projectSpecificLoadTextures();
		} else {
			Log.i(LOGTAG, "textures already loaded");
		}
	}

	private void loadTexturesSS(GL10 gl) {
		if (textureAtlas != null) {
			textureAtlas.deleteAllTextures(gl);
		}
		textureAtlas = null;
		textureAtlas = new TextureAtlas(mContext);
		textureAtlas.loadMultipleTextures(gl);
		projectSpecificLoadTextures();
	}

	/**
	 * Must run after loadMultipleTextures. It caches the background and star ids for drawScene and
	 * hands the atlas to the sun and every planet.
	 */
	private void projectSpecificLoadTextures() {
		textureMap = textureAtlas.getHashMap();
		bgTextureAtlasId = textureAtlas.getTexture(R.drawable.bg);
		starTextureAtlasId = textureAtlas.getTexture(R.drawable.star);
		sun.setTextureId(textureAtlas);
		for (int i = 0; i < Planet.NUM_PLANETS; i++) {
			planets[i].setTextureId(textureAtlas);
		}
	}

	public void deleteTextures(GL10 gl) {
		textureAtlas.deleteAllTextures(gl);
	}

	/**
	 * The object must not be drawn or resumed after this call, because the sun, stars and planets
	 * are null.
	 */
	public void release() {
		bg = null;
		sun = null;
		starSprite = null;
		for (int i = 0; i < Star.TOTAL_NUM_OF_STARS; i++) {
			stars[i] = null;

		}
		stars = null;

		for (int i = 0; i < Planet.NUM_PLANETS; i++) {
			planets[i] = null;
		}
		planets = null;

		Planet.release();

		textureAtlas = null;
	}
}
