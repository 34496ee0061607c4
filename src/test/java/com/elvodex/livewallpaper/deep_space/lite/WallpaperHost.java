/*
 * Builds the whole wallpaper stack in order. It turns the Robolectric display on, creates and
 * binds CustomWallpaperService, and attaches through a proxy connection that captures the engine
 * wrapper. It then reaches the app's MyEngine by reflection and makes it visible. Later calls
 * advance the main looper to run frames. Private fields are read by reflection to expose the
 * renderer, the atlas and the recorded GL calls.
 */
package com.elvodex.livewallpaper.deep_space.lite;

import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.display.DisplayManagerGlobal;
import android.os.Binder;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.IWallpaperConnection;
import android.service.wallpaper.IWallpaperEngine;
import android.service.wallpaper.IWallpaperService;
import android.service.wallpaper.WallpaperService;
import android.view.Display;
import android.view.DisplayInfo;
import android.view.MotionEvent;
import android.view.WindowManager;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import net.rbgrn.opengl.GLWallpaperService.GLRecorder;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDisplayManagerGlobal;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays the system's part for the wallpaper in tests and in Start: binds CustomWallpaperService,
 * attaches an engine through IWallpaperService as the system does, shows it and runs frames.
 */
class WallpaperHost {

	final CustomWallpaperService service;
	final IWallpaperEngine wrapper;
	final CustomWallpaperService.MyEngine engine;

	WallpaperHost(boolean preview) throws Exception {
		turnDisplayOn();
		service = Robolectric.buildService(CustomWallpaperService.class).create().get();
		final IWallpaperService svc = IWallpaperService.Stub.asInterface(
				service.onBind(new Intent(WallpaperService.SERVICE_INTERFACE)));
		final List<IWallpaperEngine> attached = new ArrayList<IWallpaperEngine>();
		// The dynamic proxy covers only what attaching needs: asBinder returns a new Binder and
		// attachEngine keeps the engine. Every other call returns null.
		final IWallpaperConnection conn = (IWallpaperConnection) Proxy.newProxyInstance(
				IWallpaperConnection.class.getClassLoader(), new Class<?>[] { IWallpaperConnection.class },
				(proxy, method, args) -> {
					if (method.getName().equals("asBinder")) return new Binder();
					if (method.getName().equals("attachEngine")) attached.add((IWallpaperEngine) args[0]);
					return null;
				});
		// Attaches with a 480 by 800 surface; the preview flag passed here decides whether the
		// engine runs as a preview.
		svc.attach(conn, new Binder(), WindowManager.LayoutParams.TYPE_WALLPAPER, preview, 480, 800,
				new Rect(), Display.DEFAULT_DISPLAY, WallpaperManager.FLAG_SYSTEM, null);
		// Runs the messages already due, so attachEngine has been called before the list is read;
		// otherwise get(0) throws.
		idle(0);
		wrapper = attached.get(0);
		// The wrapper holds the app's engine in its private mEngine field.
		engine = ReflectionHelpers.getField(wrapper, "mEngine");
		show(true);
	}

	/** Robolectric's display reports no committed state, which the wallpaper engine reads as off. */
	private static void turnDisplayOn() throws Exception {
		final DisplayManagerGlobal global = DisplayManagerGlobal.getInstance();
		final DisplayInfo info = global.getDisplayInfo(Display.DEFAULT_DISPLAY);
		// Marks the display as on, then pushes the changed info through the shadow's non-public
		// changeDisplay by reflection.
		info.committedState = Display.STATE_ON;
		final Method change = ShadowDisplayManagerGlobal.class.getDeclaredMethod("changeDisplay", int.class, DisplayInfo.class);
		change.setAccessible(true);
		change.invoke(Shadow.extract(global), Display.DEFAULT_DISPLAY, info);
	}

	void show(boolean visible) throws Exception {
		// The visibility change reaches the engine through the main looper, which idle(0) then
		// runs.
		wrapper.setVisibility(visible);
		idle(0);
	}

	/** Lets the looper run for this long; frames come about every 16 ms. */
	void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	SceneRenderer renderer() {
		return ReflectionHelpers.getField(engine, "renderer");
	}

	GLRecorder gl() {
		return engine.getRecorder();
	}

	/**
	 * Down and up share one time and point and go straight to the engine's onTouchEvent, not
	 * through a window.
	 */
	void press(float x, float y) {
		final long now = SystemClock.uptimeMillis();
		engine.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		engine.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** The scene's texture atlas, which maps each drawable to its texture name. */
	TextureAtlas atlas() {
		return ReflectionHelpers.getField(renderer().sceneObj, "textureAtlas");
	}

	/** How often the last frame bound this texture. */
	int boundInLastFrame(int textureName) {
		int count = 0;
		for (GLRecorder.Call call : gl().lastFrame()) {
			// For glBindTexture, args[1] is the texture name and args[0] is the target.
			if (call.name.equals("glBindTexture") && (Integer) call.args[1] == textureName) count++;
		}
		return count;
	}
}
