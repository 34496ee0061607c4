/*
 * Paces a render loop and turns frame timing into a per-frame movement factor. Each update()
 * measures how long the frame took, sleeps to pad short frames up to 16 ms, restarts the frame
 * clock and then calls setDrawDelay(), which converts the gap since the previous draw into
 * hundredths of a second. The drawDelay and frame times are static, so every instance and the
 * static getters share one clock.
 */
package com.elvodex.livewallpaper.tools;

import com.elvodex.livewallpaper.deep_space.lite.Prefs;

public class Timing {

	public final static String LOGTAG = Prefs
			.createLogtag(Timing.class.getSimpleName());

	private static float drawDelay;
	private int fps;
	private long lastFpsLogTime = 0;
	public static boolean USE_SMOOTHER_ANIMATIONS = true;
	public static final boolean RUN_SLOW = false;

	public final static int TARGET_FPS_PER_FRAME_MS = 33;
	final static int THIRTY_FPS_PER_FRAME_MS = 33;
	final static int SIXTY_FPS_PER_FRAME_MS = 16;

	public final static int DEFAULT_ANIMATION_FPS = 40;
	public final static float DRAW_DELAY_SCALE_FACTOR = 100;

	private long deltaTime;
	public static long currentFrameStartTime;
	public static long currentFrameEndTime;
	private long lastDrawnTime;
	private float drawDelta;
	public static final int MAX_TIME_TO_DRAW = 500;
	public static boolean DEFAULT_ALLOW_SLOW_RUNNING = Timing.RUN_SLOW;

	public Timing() {
		currentFrameStartTime = System.currentTimeMillis();
	}

	public void update() {
		// set the clock timer
		currentFrameEndTime = System.currentTimeMillis();
		deltaTime = currentFrameEndTime - currentFrameStartTime;

		// smooth frame rate: sleep for the rest of the frame duration
		if (deltaTime < SIXTY_FPS_PER_FRAME_MS) {
			try {
				// Pads the frame to the 16 ms target: a frame that took 6 ms sleeps another 10 ms.
				Thread.sleep(SIXTY_FPS_PER_FRAME_MS - deltaTime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		currentFrameStartTime = System.currentTimeMillis();
		// Once a second the counter that updateFps() increments is cleared.
		if (currentFrameStartTime - lastFpsLogTime > 1000) {
			lastFpsLogTime = currentFrameStartTime;
			fps = 0;
		}

		setDrawDelay();
	}

	public void updateFps() {
		fps++;
	}

	public void setDrawDelay() {
		drawDelta = currentFrameStartTime - lastDrawnTime;

		// draw delay scaling factor lets the times be divided by 100 so that
		// the animation changes are considered in a magnitude we are comfortable
		// with.
		drawDelay = drawDelta / DRAW_DELAY_SCALE_FACTOR;

		// A zero lastDrawnTime marks the first draw, and gaps over 500 ms (such as after a pause)
		// also give 0, so animations do not jump; a 40 ms gap otherwise gives 0.4.
		if (lastDrawnTime == 0 || drawDelta > MAX_TIME_TO_DRAW) {
			drawDelay = 0;
		}

		lastDrawnTime = currentFrameStartTime;
	}

	public static float getDrawDelay() {
		return getDrawDelay(DEFAULT_ALLOW_SLOW_RUNNING);
	}

	public static float getDrawDelay(boolean allowSlowRunning) {
		if (Timing.USE_SMOOTHER_ANIMATIONS) {
			return drawDelay;
		} else {
			// With smoothing off, callers get a fixed step of 1 per frame.
			return 1f;
		}
	}

	public static float getCustomDrawDelay(float drawDelayScaleFactor) {
		if (drawDelay != 0) {
			// Rescales to another divisor: a drawDelay of 0.4 with a factor of 1000 gives 0.04.
			return drawDelay * DRAW_DELAY_SCALE_FACTOR / drawDelayScaleFactor;
		} else {
			return 0;
		}
	}
}
