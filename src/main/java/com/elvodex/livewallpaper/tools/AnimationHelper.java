package com.elvodex.livewallpaper.tools;

import android.os.SystemClock;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

/**
 * A value that runs from 0 to 1 over a duration through an interpolator. update() advances it by
 * the time passed since the last update or start; getValue() reads it.
 */
public class AnimationHelper {

	/** Picks the normal interpolator. */
	private static final int TYPE_NORMAL = 0;
	/** Picks the edge (slingback) interpolator, which passes the target and comes back. */
	private static final int TYPE_EDGE = 1;

	private final Interpolator[] mInterpolators;
	private final Interpolator[] mEdgeInterpolators;

	private int mInterpolatorIndex = 0;
	private int mEdgeInterpolatorIndex = 0;
	private int mInterpolatorType = TYPE_NORMAL;

	private int mDuration;
	private boolean mCycleForever = false;
	private boolean mRunning = false;
	private long mLastTime;
	private long mElapsed;
	private float mValue = 0f;

	public AnimationHelper(float factor, float tension, int cycles) {
		// normal path: 0 linear, 1 decelerate, 2 accelerate-decelerate, 3 accelerate
		mInterpolators = new Interpolator[] { new LinearInterpolator(),
				new DecelerateInterpolator(factor),
				new AccelerateDecelerateInterpolator(),
				new AccelerateInterpolator(factor) };
		// edge path: 0 linear, 1 overshoot, 2 anticipate-overshoot, 3 cycle
		mEdgeInterpolators = new Interpolator[] { new LinearInterpolator(),
				new OvershootInterpolator(tension),
				new AnticipateOvershootInterpolator(tension),
				new CycleInterpolator(cycles) };
	}

	public void setDuration(int ms) {
		mDuration = ms;
	}

	/**
	 * When true, the animation starts again from 0 once the duration is over instead of stopping.
	 */
	public void setCycleForever(boolean cycleForever) {
		mCycleForever = cycleForever;
	}

	public void setInterpolator(int index) {
		mInterpolatorIndex = index;
	}

	public void setEdgeInterpolator(int index) {
		mEdgeInterpolatorIndex = index;
	}

	/**
	 * TYPE_NORMAL (0) or TYPE_EDGE (1); applies from the next update().
	 */
	public void setInterpolatorType(int type) {
		mInterpolatorType = type;
	}

	/**
	 * Starts from 0 unless already running.
	 */
	public void start() {
		start(false);
	}

	/**
	 * Starts from 0; when restart is false, a running animation is left as it is.
	 */
	public void start(boolean restart) {
		if (mRunning && !restart) {
			return;
		}
		mRunning = true;
		mElapsed = 0;
		mLastTime = SystemClock.uptimeMillis();
		mValue = getInterpolator().getInterpolation(0f);
	}

	/**
	 * Advances by the time passed since the last update or start.
	 */
	public void update() {
		if (!mRunning) {
			return;
		}
		final long now = SystemClock.uptimeMillis();
		mElapsed += now - mLastTime;
		mLastTime = now;

		if (mElapsed >= mDuration) {
			if (mCycleForever) {
				mElapsed = (mDuration > 0) ? mElapsed % mDuration : 0;
			} else {
				mRunning = false;
				mValue = getInterpolator().getInterpolation(1f);
				return;
			}
		}
		mValue = getInterpolator().getInterpolation(
				(float) mElapsed / mDuration);
	}

	public boolean isRunning() {
		return mRunning;
	}

	/**
	 * The interpolated value of the last update (0 before any start).
	 */
	public float getValue() {
		return mValue;
	}

	private Interpolator getInterpolator() {
		if (mInterpolatorType == TYPE_EDGE) {
			return mEdgeInterpolators[mEdgeInterpolatorIndex];
		}
		return mInterpolators[mInterpolatorIndex];
	}
}
