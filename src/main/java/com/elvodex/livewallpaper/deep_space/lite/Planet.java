/*
 * Draws one planet of an OpenGL ES 1.x scene orbiting a shared center, optionally with a moon or a
 * ring, plus a translucent disk marking its orbital path. A planet is built with the constructor,
 * then init() reads preferences and randomizes sizes, speeds and angles and builds the path and
 * ring disks, then setTextureId() maps texture resources to atlas ids. After that draw() is called
 * each frame, and the ring is drawn separately through drawRingBehind() or drawRingInFront(). The
 * shuffled texture arrays are static, so all instances index one shared shuffle until release()
 * clears it.
 */
package com.elvodex.livewallpaper.deep_space.lite;

import android.content.Context;

import com.elvodex.livewallpaper.tools.Timing;
import com.elvodex.livewallpaper.tools.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class Planet {
	
	private static final String LOG_TAG = "Planet";
	
	public static final int NUM_PLANETS = 6;
	
	protected static final float DIST_BETWEEN_ORBITS = -5.0f;
	
	/**
	 * Nine distinct resources; after shuffling, each planetNumber from 0 to 8 gets its own
	 * texture, so planetNumber must stay below this length.
	 */
	private static final Integer [] ALL_PLANET_TEXTURES = new Integer [] { 
																		  R.drawable.planet_01,
																		  R.drawable.planet_02,
																		  R.drawable.planet_03,
																		  R.drawable.planet_04,
																		  R.drawable.planet_05,
																		  R.drawable.planet_06,
																		  R.drawable.planet_08,
																		  R.drawable.planet_10,
																		  R.drawable.planet_11
																		};
	
	/**
	 * planet_03 appears twice, so two of the nine shuffled ring slots map to it.
	 */
	private static final Integer [] RING_TEXTURES = new Integer [] { 
																     R.drawable.planet_01,
																	 R.drawable.planet_02,
																	 R.drawable.planet_03,
																	 R.drawable.planet_04,
																	 R.drawable.planet_05,
																	 R.drawable.planet_06,
																	 R.drawable.planet_08,
																	 R.drawable.planet_10,
																	 R.drawable.planet_03  // give a greater frequency of the ring planet3 type
																	};
	
	private static final int [] MOON_TEXTURES = new int [] { 
															 R.drawable.planet_07,
															 R.drawable.planet_09
														   };
	
	/**
	 * Static and shared by every Planet; filled lazily by loadRandomTextures() on the first
	 * setTextureId() and nulled by release().
	 */
	private static int [] RANDOMIZED_PLANET_TEXTURES = null;
	
	private static int [] RANDOMIZED_PLANET_TEXTURE_ATLAS_ID_ARRAY = null;
	
	private static int [] RANDOMIZED_RING_TEXTURES = null;
	
	private static int [] RANDOMIZED_RING_TEXTURE_ATLAS_ID_ARRAY = null;
	
	/**
	 * Per instance, unlike the planet and ring id arrays, and refilled on every setTextureId().
	 */
	private int [] MOON_TEXTURE_ATLAS_ID_ARRAY = new int [MOON_TEXTURES.length];
	
	protected Context mContext = null;
	
	protected GlSphere glSphere = null;
	
	protected GlDisk glDisk = null;
	
	protected GlDisk glRing = null;
	
	protected Random generator = null;
	
	// variable for planet features
	
	protected static final int NO_EXTRA = 0;
	
	protected static final int MOON_EXTRA = 1;
	
	protected static final int RING_EXTRA = 2;
	
	protected int planetExtra = NO_EXTRA;
	
	protected int textureId;
	
	protected int moonTextureId = -1;
	
	protected int grayOrbitTextureId;
	
	protected int orbitalPathTextureId;
	
	protected int ringTextureId;
	
	protected float pixelScale;
	
	private int orbitalPathType;
	
	protected int planetNumber;						// index into the randomized texture arrays
	
	float distanceFromCenter;				// distance that planet is from center of rotation
	
	protected float planetScaleFactor;
	
	float orbitRotation;					// degrees (current)
	
	protected boolean drawOrbit;
	
	protected float orbitRotationFactor;
	
	protected float localRotation;					// degrees (current)
	
	protected float localRotationFactor;			// rate of rotation about planet's center
	
	protected float xLocalRotFactor; // x component of rotation
	
	protected float yLocalRotFactor; // y component of rotation
	
	protected float zLocalRotFactor; // z component of rotation
	
	protected int currentPlanetPosition; // BEHIND_SUN or IN_FRONT_OF_SUN
	
	private static final int BEHIND_SUN = 0;
	
	private static final int IN_FRONT_OF_SUN = 1;
	
	protected float moonDistanceFromPlanet;
	
	protected float moonScaleFactor;
	
	protected float moonRotation;					// degrees, around planet
	
	protected float moonRotationFactor;				// rate of rotation around planet
	
	protected float localMoonRotation;					// degrees, around moon's center
	
	protected float localMoonRotationFactor;			// rate of rotation around moon's center
	
	private float xMoonRotFactor; // x component of moon rotation
	
	private float yMoonRotFactor; // y component of moon rotation
	
	private float zMoonRotFactor; // z component of moon rotation
	
	protected float ringAngleStepSize;
	
	protected float ringAngle;
	
	private float xRingRotFactor; // x component of ring rotation
	
	private float yRingRotFactor; // y component of ring rotation
	
	private float zRingRotFactor; // z component of ring rotation
	
	// state variables
	
	private boolean currentQualitySettingHigh;
	
	private boolean useDynamicMoonsRings;
	
	// constructor 
	
	public Planet(Context context, GlSphere sphere, int planetNumber) {
		mContext = context;
		// Display density, used in init() to pick a thicker orbit band on low-density screens.
		pixelScale = context.getResources().getDisplayMetrics().density;
		glSphere = sphere;
		generator = new Random();
		this.planetNumber = planetNumber;
	}
	
	// instance member methods
	
	protected void init() {
		
		// Must run first because the quality flag it sets decides the disk segment counts below.
		loadPrefs();
		
		// Orbits step outward by 5 units along negative x: planet 0 sits at -5, planet 2 at -15.
		distanceFromCenter = (planetNumber + 1) * DIST_BETWEEN_ORBITS;
		
		planetScaleFactor = Utils.getRandomFloat(generator, 0.75f, 1.25f);
		orbitRotation = generator.nextInt(360);
		// Outer planets orbit slower: planet 0 gets 0.5 plus or minus 0.1, planet 5 gets 0.25 plus
		// or minus 0.1.
		orbitRotationFactor = 0.5f * (1.0f - planetNumber*0.1f) + Utils.getRandomFloat(generator, -0.1f, 0.1f);
		localRotation = generator.nextInt(360);
		localRotationFactor = Utils.getRandomFloat(generator, 0.75f, 1.9f);
		xLocalRotFactor = generator.nextFloat();
		yLocalRotFactor = generator.nextFloat();
		zLocalRotFactor = generator.nextFloat();
		
		float orbitWidth = 0.1f;
		if (pixelScale < 1.0f) {
			orbitWidth = 0.2f;
		} else if (pixelScale == 1.0f) {
			orbitWidth = 0.15f;
		} else if (pixelScale > 1.0f) {
			orbitWidth = 0.1f;
		}
		// The band widens with planetNumber; with density 1.0 and planet 2 it is 0.25 + 2 * 0.15 =
		// 0.55, so inner is -15.275 and outer is -14.725.
		float innerRadius = distanceFromCenter - (0.25f + planetNumber * orbitWidth) / 2.0f;
		float outerRadius = distanceFromCenter + (0.25f + planetNumber * orbitWidth) / 2.0f;
		if (currentQualitySettingHigh) {
			glDisk = new GlDisk(innerRadius, outerRadius, 96, 24);
		} else {
			glDisk = new GlDisk(innerRadius, outerRadius, 48, 12);
		}
		
		moonDistanceFromPlanet = Utils.getRandomFloat(generator, 1.75f, 2.5f);
		moonScaleFactor = Utils.getRandomFloat(generator, 0.25f, 0.5f);
		moonRotation = generator.nextInt(360);
		moonRotationFactor = Utils.getRandomFloat(generator, 0.75f, 2.0f);
		localMoonRotation = generator.nextInt(360);
		localMoonRotationFactor = Utils.getRandomFloat(generator, 0.10f, 0.90f);
		xMoonRotFactor = generator.nextFloat();
		yMoonRotFactor = generator.nextFloat();
		zMoonRotFactor = generator.nextFloat();
		
		// The ring starts just outside the planet's scale factor; as it is drawn after
		// transformMatrix() scales by that same factor, its world size grows with the planet.
		float ringRadiusFromPlanet = planetScaleFactor + Utils.getRandomFloat(generator, 0.05f, 0.35f);
		float ringWidth = Utils.getRandomFloat(generator, 0.375f, 1.0f);
		innerRadius = ringRadiusFromPlanet;
		outerRadius = ringRadiusFromPlanet + ringWidth;
		if (currentQualitySettingHigh) {
			glRing = new GlDisk(innerRadius, outerRadius, 64, 16);
		} else {
			glRing = new GlDisk(innerRadius, outerRadius, 32, 8);
		}
		ringAngle = generator.nextInt(360);
		ringAngleStepSize = Utils.getRandomFloat(generator, 0.5f, 1.5f);
		xRingRotFactor = generator.nextFloat();
		yRingRotFactor = generator.nextFloat();
		zRingRotFactor = generator.nextFloat();
	}
	
	/**
	 * Drawn with lighting off at half alpha, then color, blending and lighting are restored so
	 * later objects are unaffected.
	 */
	private void drawOrbitalPath(GL10 gl) {
		// draw orbital path
		if (drawOrbit) {
			gl.glDisable(GL10.GL_LIGHTING);
			SceneRenderer.prepareBlending(gl);
			gl.glColor4f(1.0f, 1.0f, 1.0f, 0.5f);
			glDisk.draw(gl, orbitalPathTextureId);
			SceneRenderer.setToPrefsColor(gl);
			SceneRenderer.disableBlending(gl);
			gl.glEnable(GL10.GL_LIGHTING);
		}
	}
	
	/**
	 * Draws the planet by its extra type, then advances its angles by each rate times
	 * Timing.getDrawDelay().
	 */
	public void draw(GL10 gl) {
		
		switch (planetExtra) {
			case NO_EXTRA:
				// draw planet
				drawOrbitingPlanet(gl);
				break;
			case MOON_EXTRA:
				// draw planet with moon
				drawOrbitingPlanetWithMoon(gl);
				break;
			case RING_EXTRA:
				// currentPlanetPosition is refreshed only here, so drawRingBehind() and
				// drawRingInFront() use the angle from the latest draw().
				currentPlanetPosition = planetPosition();
				// draw planet
				drawOrbitingPlanet(gl);
			default:
				break;
		}
		
		// increment rotations
		orbitRotation += orbitRotationFactor * Timing.getDrawDelay();
		localRotation += localRotationFactor * Timing.getDrawDelay();
		// With dynamic moons and rings off, the ring keeps its starting angle.
		if (useDynamicMoonsRings) {
			ringAngle += ringAngleStepSize * Timing.getDrawDelay();
		}
		
		// An angle at or past 360 is reset to 0, so it stays within 0 to 360.
		if (orbitRotation >= 360.0f) {
			orbitRotation = 0.0f;
		}
		if (localRotation >= 360.0f) {
			localRotation = 0.0f;
		}
		if (ringAngle >= 360.0f) {
			ringAngle = 0.0f;
		}
	}
	
	/**
	 * The planet is popped before the path is drawn, so the orbit disk uses the matrix in force
	 * when draw() was called, centered on the orbit center.
	 */
	protected void drawOrbitingPlanet(GL10 gl) {
		
		startDrawOrbitingPlanet(gl);
		
		endDrawOrbitingPlanet(gl);
		
		drawOrbitalPath(gl);
		
	}

	/**
	 * Only ringed planets draw here, and only while behind the sun; paired with drawRingInFront()
	 * so each ring is drawn once per frame in the right depth pass.
	 */
	protected void drawRingBehind(GL10 gl) {
		switch (planetExtra) {
		case RING_EXTRA:
			if (currentPlanetPosition == BEHIND_SUN) {
				gl.glPushMatrix();
				transformMatrix(gl);
				drawRing(gl);
				gl.glPopMatrix();
			}
			break;
		default:
			break;
		}
	}
	
	protected void drawRingInFront(GL10 gl) {
		switch (planetExtra) {
		case RING_EXTRA:
			if (currentPlanetPosition == IN_FRONT_OF_SUN) {
				gl.glPushMatrix();
				transformMatrix(gl);
				drawRing(gl);
				gl.glPopMatrix();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Front covers 330 up to 360 and 0 up to 150 degrees, 180 degrees in all; for example 340 and
	 * 90 are in front, 200 is behind.
	 */
	private int planetPosition() {
		// the front range wraps around 0 degrees
		if (orbitRotation >= 330.0f || orbitRotation <= 150.0f) {
			return IN_FRONT_OF_SUN;
		} else {
			return BEHIND_SUN;
		}
	}

	/**
	 * Uses an alternate blend function at 0.65 alpha, then restores the initial blend function and
	 * color.
	 */
	private void drawRing(GL10 gl) {
		gl.glPushMatrix();
		SceneRenderer.setToAlternateBlendFunc(gl);
		gl.glColor4f(1f, 1f, 1f, 0.65f);
		gl.glRotatef(ringAngle, xRingRotFactor, yRingRotFactor, zRingRotFactor);
		glRing.draw(gl, ringTextureId);
		SceneRenderer.setToInitialBlendFunc(gl);
		SceneRenderer.setToPrefsColor(gl);
		gl.glPopMatrix();
	}
	
	/**
	 * Rotating before translating swings the planet around the orbit center at radius
	 * distanceFromCenter, then scales it in place.
	 */
	protected void transformMatrix(GL10 gl) {
		
		gl.glRotatef(orbitRotation, 0.0f, 0.0f, 1.0f);
		
		gl.glTranslatef(distanceFromCenter, 0.0f, 0.0f);
		
		gl.glScalef(planetScaleFactor, planetScaleFactor, planetScaleFactor);
		
	}
	
	/**
	 * Pushes twice and pops once, so the orbit transform stays on the stack while local spin is
	 * discarded; endDrawOrbitingPlanet() must follow to pop it.
	 */
	protected void startDrawOrbitingPlanet(GL10 gl) {
		
		gl.glPushMatrix();
		
		transformMatrix(gl);
		
		gl.glPushMatrix();
		
		// rotate planet about its center
		gl.glRotatef(localRotation, xLocalRotFactor, yLocalRotFactor, zLocalRotFactor);
		
		// draw this sphere
		glSphere.draw(gl, textureId);
		
		gl.glPopMatrix();
	}
	
	protected void endDrawOrbitingPlanet(GL10 gl) {
		gl.glPopMatrix();
	}
	
	/**
	 * The moon is drawn between start and end so it inherits the planet's orbit position and scale
	 * but not its spin.
	 */
	protected void drawOrbitingPlanetWithMoon(GL10 gl) {
		
		startDrawOrbitingPlanet(gl);
		
		// draw moon
		gl.glPushMatrix();
		
		// rotate moon about planet
		if (useDynamicMoonsRings) {
			// With dynamic moons off, the moon circles in the orbit plane about z.
			gl.glRotatef(moonRotation, xMoonRotFactor, yMoonRotFactor, zMoonRotFactor);
		} else {
			gl.glRotatef(moonRotation, 0.0f, 0.0f, 1.0f);
		}
		
		gl.glTranslatef(moonDistanceFromPlanet, 0.0f, 0.0f);
		
		// rotate moon about moon's center
		gl.glScalef(moonScaleFactor, moonScaleFactor, moonScaleFactor);
		gl.glRotatef(localMoonRotation, 0.7f, -0.2f, 0.0f);
		
		// draw moon
		glSphere.draw(gl, moonTextureId);
		gl.glPopMatrix();
		// increment rotations
		moonRotation += moonRotationFactor * Timing.getDrawDelay();
		localMoonRotation += localMoonRotationFactor * Timing.getDrawDelay();
		
		if (moonRotation > 360.0f) {
			moonRotation = 0.0f;
		}
		if (localMoonRotation > 360.0f) {
			localMoonRotation = 0.0f;
		}
		
		endDrawOrbitingPlanet(gl);
		
		drawOrbitalPath(gl);
		
	}
	
	/**
	 * NO_PATH still sets a texture id, although drawOrbit being false keeps drawOrbitalPath() from
	 * using it.
	 */
	private void setOrbitalPathType() {
		
		orbitalPathType = Prefs.getOrbitalPathType(mContext);
		
		switch (orbitalPathType) {
			case Prefs.NO_PATH: // no orbital path
				drawOrbit = false;
				orbitalPathTextureId = grayOrbitTextureId;
				break;
			case Prefs.GRAY_PATH: // gray orbital path
				drawOrbit = true;
				orbitalPathTextureId = grayOrbitTextureId;
				break;
			case Prefs.COLORED_PATH: // orbital path in the planet's texture
				drawOrbit = true;
				// The colored path reuses the planet's own atlas texture.
				orbitalPathTextureId = textureId;
				break;
			default:
				break;
		}
		
	}
	
	/**
	 * Call after init(), since it calls setOrbitalPathType() to refresh the path texture with the
	 * ids resolved here.
	 */
	public void setTextureId(TextureAtlas atlas) {
		
		//populate all the texture arrays
		if (RANDOMIZED_PLANET_TEXTURES == null) {
			loadRandomTextures();
		}
		
		// Rebuilds the shared id arrays from this atlas on every call, so a changed atlas is
		// picked up by all planets.
		setAtlasTexIdArray(atlas, RANDOMIZED_PLANET_TEXTURE_ATLAS_ID_ARRAY, RANDOMIZED_PLANET_TEXTURES);
		setAtlasTexIdArray(atlas, RANDOMIZED_RING_TEXTURE_ATLAS_ID_ARRAY, RANDOMIZED_RING_TEXTURES);
		setAtlasTexIdArray(atlas, MOON_TEXTURE_ATLAS_ID_ARRAY, MOON_TEXTURES);
		
		textureId = RANDOMIZED_PLANET_TEXTURE_ATLAS_ID_ARRAY[planetNumber];
		if (moonTextureId == -1) { // set to -1 initially, so the moon texture is only chosen once
			// Picked randomly from the two moon textures, and only once per instance.
			moonTextureId = MOON_TEXTURE_ATLAS_ID_ARRAY[generator.nextInt(MOON_TEXTURES.length)];
		}
		grayOrbitTextureId = atlas.getTexture(R.drawable.planet_04);
		ringTextureId = RANDOMIZED_RING_TEXTURE_ATLAS_ID_ARRAY[planetNumber];
		
		setOrbitalPathType();
	}
	
	/**
	 * Shuffles copies of the constant lists, leaving the source arrays unchanged; the id arrays
	 * are sized to match and filled later.
	 */
	private static void loadRandomTextures() {
		// construct a shuffled copy of the planet textures
		ArrayList<Integer> planetList = new ArrayList<Integer>(Arrays.asList(ALL_PLANET_TEXTURES));
		Collections.shuffle(planetList); // shuffle the array
		RANDOMIZED_PLANET_TEXTURES = convertIntegers(planetList);
		RANDOMIZED_PLANET_TEXTURE_ATLAS_ID_ARRAY = new int [RANDOMIZED_PLANET_TEXTURES.length];
		ArrayList<Integer> ringList = new ArrayList<Integer>(Arrays.asList(RING_TEXTURES)); // shuffle the other array too
		Collections.shuffle(ringList);
		RANDOMIZED_RING_TEXTURES = convertIntegers(ringList);
		RANDOMIZED_RING_TEXTURE_ATLAS_ID_ARRAY = new int [RANDOMIZED_RING_TEXTURES.length];
	}
	
	/**
	 * Unboxes each element in order; a null element would throw.
	 */
	public static int[] convertIntegers(List<Integer> integers) {
	    int[] ret = new int[integers.size()];
	    for (int i=0; i < ret.length; i++) {
	        ret[i] = integers.get(i).intValue();
	    }
	    return ret;
	}

	/**
	 * idArray must be at least as long as resourceArray, or this throws.
	 */
	protected void setAtlasTexIdArray(TextureAtlas atlas, int [] idArray, int [] resourceArray) {
		
		for (int i = 0; i < resourceArray.length; i++) {
			
			idArray[i] = atlas.getTexture(resourceArray[i]);
		}
	} 
	
	/**
	 * Re-reads the path, quality and dynamic preferences, but disks already built keep their
	 * segment counts until init() runs again.
	 */
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		loadPrefs();
	}
	
	public void onResumeCallback() {
		loadPrefs();
	}
	
	private void loadPrefs() {
		setOrbitalPathType();
		setQuality();
		setDynamicMoonsRings();
	}
	
	private void setQuality() {
		currentQualitySettingHigh = Prefs.getHighQualityEnabledPref(mContext);
	}

	private void setDynamicMoonsRings() {
		useDynamicMoonsRings = Prefs.getDynamicMoonsRingsEnabledPref(mContext);
	}

	/**
	 * After this the next setTextureId() reshuffles, so planets may get different textures.
	 */
	public static void release() {
		RANDOMIZED_PLANET_TEXTURES = null;
		RANDOMIZED_PLANET_TEXTURE_ATLAS_ID_ARRAY = null;
		RANDOMIZED_RING_TEXTURES = null;
		RANDOMIZED_RING_TEXTURE_ATLAS_ID_ARRAY = null;
	}
}
