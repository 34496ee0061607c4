/*
 * Renders the wallpaper through the GLWallpaperService callbacks. onSurfaceCreated sets the GL
 * state and loads textures, onSurfaceChanged sets the projection and the orientation-dependent
 * depth offset, and onDrawFrame updates timing, ads and the view angle, places the camera and
 * light, then draws SceneObj and the ad overlay. Scroll offsets and touches feed an
 * OffsetsChangedHelper, which onCreate must build before update or onTouchEvent runs. The static
 * color and state helpers are shared with SceneObj, which calls them while it draws.
 */
package com.elvodex.livewallpaper.deep_space.lite;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.opengl.GLDebugHelper;
import android.opengl.GLU;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import com.elvodex.ads.AdManager;
import com.elvodex.livewallpaper.tools.OffsetsChangedHelper;
import com.elvodex.livewallpaper.tools.Timing;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import net.rbgrn.opengl.GLWallpaperService;

public class SceneRenderer implements GLWallpaperService.Renderer,
		SharedPreferences.OnSharedPreferenceChangeListener {

	private static final String LOGTAG = "LW-SR";

	static final int FG = 1;
	static final int MIDDLE = 2;
	static final int BG = 3;

	private Context mContext;
	public Timing mTiming;
	public AdManager mAdManager;

	public ResourceManager mResManager;
	private OffsetsChangedHelper mOffsetsChangedHelper;

	/**
	 * Set by update from the horizontal scroll offset, from -90 at offset 0 to 90 at offset 1.
	 */
	static float mViewAngleX;
	static float mViewAngleY;

	SceneObj sceneObj;

	float mStrafeX = 0f;
	float mStrafeY = 0f;

	boolean blend = true;

	/**
	 * Recomputed in onSurfaceChanged. Example: a 1080x1920 portrait gives 0.5625 / 2 - 0.5 =
	 * -0.21875, and landscape is fixed at -0.5.
	 */
	static float WHOLE_SCENE_Z_OFFSET;

	static boolean blackoutEnabled;

	/**
	 * Added both to the eye position and to the scene translation in onDrawFrame.
	 */
	float x, y, z;
	boolean drop;
	boolean tap;

	/**
	 * Set by loadPrefsColor; setToPrefsColor reads entries 0 to 2 and uses a fixed alpha of 1.
	 */
	static float[] colorFilterRGB;

	int pressedY;
	int pressedX;
	/**
	 * Set when the ad manager consumes a press; onDrawFrame then skips one whole frame and clears
	 * it.
	 */
	boolean screenPressed;

	private float[] lightAmbient = { 0.05f, 0.05f, 0.05f, 1.0f };
	private FloatBuffer lightAmbientBuffer;
	private float[] lightDiffuse = { 1f, 1f, 1f, 1.0f };
	private FloatBuffer lightDiffuseBuffer;
	/**
	 * A w of 1 makes light 0 positional; onDrawFrame rewrites the z entry on every frame.
	 */
	private float[] lightPosition0 = { 0f, 0f, 0f, 1.0f };

	public SceneRenderer(Context c, ResourceManager rm) {
		mContext = c;
		mResManager = rm;

		mTiming = new Timing();

		mAdManager = new AdManager(mContext, mResManager);
		// Registering the listener sends every preference change to onSharedPreferenceChanged,
		// which forwards it to the ad manager.
		PreferenceManager.getDefaultSharedPreferences(mContext).registerOnSharedPreferenceChangeListener(this);

		loadPrefsColor();

		sceneObj = new SceneObj(mContext);

		// Light parameters are passed to GL as direct buffers in native byte order.
		lightAmbientBuffer = makeFloatBuffer(lightAmbient);
		lightDiffuseBuffer = makeFloatBuffer(lightDiffuse);
	}

	public void update() {
		mTiming.update();
		mAdManager.update(0f);

		// The angle is recomputed only when the helper reports a change. Example: offset 0.75
		// gives 180 * 0.75 - 90 = 45.
		if (mOffsetsChangedHelper.offsetsChanged()) {
			mViewAngleX = 180.0f * mOffsetsChangedHelper.getCurrentOffsetX() - 90.0f;
		}
	}

	public void onCreate(boolean isPreview) {
		mOffsetsChangedHelper = new OffsetsChangedHelper(1f, isPreview);
		mAdManager.setIsPreview(isPreview);
	}

	public void onTouchEvent(MotionEvent event) {
		mOffsetsChangedHelper.onTouchChangeOffsets(event);
		// The offsets helper sees every touch event first; only an ACTION_DOWN that the ad manager
		// consumes marks the screen as pressed.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (mAdManager.handleTouch(event)) {
				screenPressed = true;
				return;
			}
		}
	}

	public void onOffsetsChanged(float xOffset, float yOffset,
			float xOffsetStep, float yOffsetStep, int xPixelOffset,
			int yPixelOffset) {
		mOffsetsChangedHelper.onOffsetsChanged(xOffset, yOffset, xOffsetStep,
				yOffsetStep, xPixelOffset, yPixelOffset);
	}

	void onPauseCallback() {
		sceneObj.onPauseCallback();
	}

	void onResumeCallback() {
		loadPrefsColor();
		sceneObj.onResumeCallback();
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// wrap the gl with logger
		gl = (GL10) GLDebugHelper.wrap(gl, GLDebugHelper.CONFIG_CHECK_GL_ERROR
				| GLDebugHelper.CONFIG_LOG_ARGUMENT_NAMES, null);

		sceneObj.loadTextures(gl);

		gl.glDisable(GL10.GL_DITHER);

		gl.glPointSize(5);

		gl.glEnable(GL10.GL_TEXTURE_2D);

		// smooth color shading
		gl.glShadeModel(GL10.GL_SMOOTH);
		// background color
		gl.glClearColor(0.0f, 0.0f, 0.0f, 1f);

		loadPrefsColor();
		setToPrefsColor(gl);

		// depth buffer setup
		gl.glClearDepthf(1f);
		gl.glEnable(GL10.GL_DEPTH_TEST);
		// set type of depth test
		gl.glDepthFunc(GL10.GL_LEQUAL);

		// set really nice perspective calculations
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);

		// enable culling
		gl.glEnable(GL10.GL_CULL_FACE);
		gl.glCullFace(GL10.GL_BACK);

		// lighting
		gl.glDisable(GL10.GL_LIGHTING);
		gl.glEnable(GL10.GL_NORMALIZE);
		// With color material enabled, the current glColor also sets the material color, so the
		// filter color tints lit surfaces.
		gl.glEnable(GL10.GL_COLOR_MATERIAL);

		gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_AMBIENT, lightAmbientBuffer);
		gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_DIFFUSE, lightDiffuseBuffer);
		gl.glEnable(GL10.GL_LIGHT0);
		// The blend is additive, so blended objects brighten whatever is beneath them.
		setToInitialBlendFunc(gl);

		mAdManager.onSurfaceCreated();

		System.gc();

	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		mResManager.setDimensions();

		if (height > width) {
			WHOLE_SCENE_Z_OFFSET = ((float) width / height) / 2 - 0.5f;
		} else {
			WHOLE_SCENE_Z_OFFSET = -0.5f;
		}

		loadPrefsColor();
		setToPrefsColor(gl);

		sceneObj.onSurfaceChanged(gl, width, height);

		// A zero height would make the aspect ratio divide by zero; the depth offset above takes
		// the landscape branch in that case.
		if (height == 0) {
			height = 1;
		}
		float aspectRatio = (float) width / height;

		gl.glViewport(0, 0, width, height);
		// select projection matrix
		gl.glMatrixMode(GL10.GL_PROJECTION);

		// reset projection matrix
		gl.glLoadIdentity();

		float fovY = 45.0f;
		float zNear = 0.1f;
		float zFar = 100.0f;
		GLU.gluPerspective(gl, fovY, aspectRatio, zNear, zFar);

		// select modelview matrix
		gl.glMatrixMode(GL10.GL_MODELVIEW);

		// reset modelview matrix
		gl.glLoadIdentity();

		mAdManager.resetPosition(0, 0);
		System.gc();
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// a consumed press skips this frame
		if (screenPressed) {
			screenPressed = false;
			return;
		}
		update();

		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		gl.glLoadIdentity();

		// The view angle moves the eye by up to 3 units: 90 / 30 = 3.
		float eyeX = x + mViewAngleX / 30f;
		float eyeY = y + (-mViewAngleY) / 30;

		// The camera aims at depth WHOLE_SCENE_Z_OFFSET + PLANETS_Z_OFFSET, where the planet group
		// is drawn.
		GLU.gluLookAt(gl, eyeX, eyeY, 0.0f, 0.0f, 0.0f,
				WHOLE_SCENE_Z_OFFSET + SceneObj.PLANETS_Z_OFFSET, 0.0f, 1.0f,
				0.0f);

		// The light sits at the planet group's center. It is set after gluLookAt, so the current
		// modelview places it in scene space.
		lightPosition0[2] = WHOLE_SCENE_Z_OFFSET + SceneObj.PLANETS_Z_OFFSET
				+ z;
		gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_POSITION, lightPosition0, 0);

		gl.glTranslatef(x, y, z);

		// apply whole scene offset
		gl.glTranslatef(0, 0, WHOLE_SCENE_Z_OFFSET);

		sceneObj.drawScene(gl);

		mAdManager.draw(gl);

		mTiming.updateFps();
	}

	public void release() {
		sceneObj.release();
	}

	public static FloatBuffer makeFloatBuffer(float[] arr) {
		// Each float takes 4 bytes, and the position is reset to 0 so that GL reads from the start
		// of the buffer.
		ByteBuffer bb = ByteBuffer.allocateDirect(arr.length * 4);
		bb.order(ByteOrder.nativeOrder());
		FloatBuffer fb = bb.asFloatBuffer();
		fb.put(arr);
		fb.position(0);
		return fb;
	}

	static ByteBuffer makeByteBuffer(byte[] arr) {
		// Single bytes need no byte order, so the native order is not set here.
		ByteBuffer bb = ByteBuffer.allocateDirect(arr.length);
		bb.put(arr);
		bb.position(0);
		return bb;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		if (key.equals("amount")) {

		}
		// Every changed key, whatever its value, is forwarded to the ad manager.
		mAdManager.onPreferenceChanged(key);

	}

	private void loadPrefsColor() {
		// initialize current filter color
		colorFilterRGB = com.elvodex.livewallpaper.tools.Utils
				.colorToRGB(Color.WHITE);
	}

	public static void setToPrefsColor(GL10 gl) {
		gl.glColor4f(colorFilterRGB[0], colorFilterRGB[1], colorFilterRGB[2],
				1.0F);
	}

	public static void setToInitialBlendFunc(GL10 gl) {
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
	}

	public static void changeColor(GL10 gl, float[] rgb) {
		gl.glColor4f(rgb[0], rgb[1], rgb[2], rgb[3]);
	}

	/**
	 * Unlike the additive initial function, this blends with premultiplied-alpha "over" blending.
	 */
	public static void setToAlternateBlendFunc(GL10 gl) {
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

	}

	public static void prepareBlending(GL10 gl) {
		gl.glEnable(GL10.GL_BLEND);
	}

	public static void disableBlending(GL10 gl) {
		gl.glDisable(GL10.GL_BLEND);
	}

	public static void disableLighting(GL10 gl) {
		gl.glDisable(GL10.GL_LIGHTING);
	}

	public static void enableLighting(GL10 gl) {
		gl.glEnable(GL10.GL_LIGHTING);
	}

	public static void disableCulling(GL10 gl) {
		gl.glDisable(GL10.GL_CULL_FACE);
	}

	public static void enableCulling(GL10 gl) {
		gl.glEnable(GL10.GL_CULL_FACE);
	}

	public static void disableDepthTest(GL10 gl) {
		gl.glDisable(GL10.GL_DEPTH_TEST);
	}

	public static void enableDepthTest(GL10 gl) {
		gl.glEnable(GL10.GL_DEPTH_TEST);
	}

	/**
	 * Sets up a pixel-space projection with its origin at the bottom left, and turns depth testing
	 * and culling off. It must be paired with switchBackToFrustum, which pops the projection
	 * pushed here.
	 */
	public static void switchToOrtho(GL10 gl) {
		disableDepthTest(gl);
		disableCulling(gl);

		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glPushMatrix();
		gl.glLoadIdentity();
		gl.glOrthof(0, ResourceManager.screenWidth, 0,
				ResourceManager.screenHeight, -5, 1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}

	public static void switchBackToFrustum(GL10 gl) {
		enableDepthTest(gl);
		enableCulling(gl);

		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glPopMatrix();
		// The modelview matrix is left in its reset state from switchToOrtho, so callers must set
		// it again.
		gl.glMatrixMode(GL10.GL_MODELVIEW);
	}

}
