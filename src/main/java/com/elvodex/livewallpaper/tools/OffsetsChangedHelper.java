package com.elvodex.livewallpaper.tools;

import android.view.MotionEvent;

import com.elvodex.livewallpaper.deep_space.lite.Prefs;

/**
 * Moves the current x offset from a base offset toward the launcher's target offset through
 * AnimationHelper; offsetsChanged() advances one step per call.
 */
public class OffsetsChangedHelper {

	private static final String LOGTAG = Prefs
			.createLogtag(OffsetsChangedHelper.class.getSimpleName());

	// defaults
	private static final float SIMULATED_SCREEN_WIDTH = 1f / 2f;
	private static final float DEFAULT_OFFSETS = 1f / 2f;
	/**
	 * Fraction of one screen's offset step; a step of 0.25 puts the edge thresholds at 0.1875 and
	 * 0.8125.
	 */
	private static final float DEFAULT_EDGE_THRESHOLD = 3f / 4f;

	// animation time
	private static final int AHI_DURATION = 5000;
	private static final float AHI_TENSION = 4f;
	private static final float AHI_FACTOR = 1.5f;
	private static final int AHI_CYCLES = 1;

	// direction
	private static final int DIR_IDLE = 0;
	private static final int DIR_LEFT = 1;
	private static final int DIR_RIGHT = 2;

	// variables
	private float mTargetOffsetX;
	private float mTargetOffsetY;
	private float mBaseOffsetX;
	private float mCurrentOffsetX;
	private float mCurrentOffsetY;

	/**
	 * Stays false until the first offsetsChanged() call; until then offsets jump straight to the
	 * target and no animation starts.
	 */
	private boolean ranOnce;
	private AnimationHelper mAnimationHelper;

	private float savedXStep;
	private boolean isPreview;
	private int direction;
	private float maxImageWidth;

	// constructor
	public OffsetsChangedHelper(final float maxImageWidth, final boolean isPreview) {

		mCurrentOffsetX = DEFAULT_OFFSETS;
		mCurrentOffsetY = DEFAULT_OFFSETS;
		mTargetOffsetX = DEFAULT_OFFSETS;
		mTargetOffsetY = DEFAULT_OFFSETS;
		mBaseOffsetX = DEFAULT_OFFSETS;
		this.isPreview = isPreview;
		this.ranOnce = false;
		this.direction = DIR_IDLE;
		this.maxImageWidth = maxImageWidth;

		// set up the animation
		mAnimationHelper = new AnimationHelper(AHI_FACTOR, AHI_TENSION,
				AHI_CYCLES);
		// onPreferenceChanged(null) below dereferences mAnimationHelper, so it has to stay after
		// the helper is built.
		mAnimationHelper.setDuration(AHI_DURATION);
		mAnimationHelper.setCycleForever(false);
		mAnimationHelper.setInterpolator(1);

		// set edge resistance
		this.onPreferenceChanged(null);

	}

	public void onTouchChangeOffsets(MotionEvent event) {

		// remember where offsets were when finger touched screen
		final int action = event.getAction();

		// Only ACTION_DOWN is acted on; other touch actions are ignored.
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			onTouchChangeOffsetsWorker(event);
			break;
		}
	}

	private void onTouchChangeOffsetsWorker(MotionEvent event) {

		// set the base offset within the new current offset
		mBaseOffsetX = mCurrentOffsetX;

		// only allow animation to run when can access smooth interpolation
		if (ranOnce) {
			mAnimationHelper.start(true);
		}
	}

	public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep,
			int xPixelOffset, int yPixelOffset) {
		onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset, false);
	}

	public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep,
			int xPixelOffset, int yPixelOffset, boolean fromOnTouch) {

		this.savedXStep = xOffsetStep;

		// Previews ignore the reported offsets and stay centred.
		if (isPreview) {
			// for previews, enforce simulated default offsets
			mTargetOffsetX = SIMULATED_SCREEN_WIDTH;
			mTargetOffsetY = DEFAULT_OFFSETS;
		} else {

			mTargetOffsetX = xOffset;
			mTargetOffsetY = yOffset;

			// only set this at the beginning
			if (!ranOnce) {

				// Before the first frame there is nothing to animate from, so the current offset
				// snaps to the target.
				mCurrentOffsetX = mTargetOffsetX;
				mBaseOffsetX = mCurrentOffsetX;
			}

		}

		// don't start animation until we can get a smooth interpolation
		if (ranOnce) {
			mAnimationHelper.start();
		}
	}

	public boolean hasReliableHomescreenScreenCount() {
		// A step of 0 means the launcher reported no screen spacing, so the count and thresholds
		// below are unknown and return -1.
		if (savedXStep > 0f) {
			return true;
		}
		return false;
	}

	public int getPossibleHomescreenScreenCount() {
		if (!hasReliableHomescreenScreenCount()) {
			return -1;
		}
		// Truncated, plus the first screen: a step of 0.25 gives 5, a step of 0.3 gives 4.
		return (int) (1f / savedXStep) + 1;
	}

	public float getFirstHomescreenScreenThreshold() {
		if (!hasReliableHomescreenScreenCount()) {
			return -1f;
		}
		return savedXStep * DEFAULT_EDGE_THRESHOLD;
	}

	public float getLastHomescreenScreenThreshold() {
		if (!hasReliableHomescreenScreenCount()) {
			return -1f;
		}
		return 1 - savedXStep * DEFAULT_EDGE_THRESHOLD;
	}

	public boolean swipingToLeftEdge() {
		if (this.mTargetOffsetX < getFirstHomescreenScreenThreshold()
				&& direction == DIR_LEFT) {
			return true;
		}
		return false;
	}

	public boolean swipingToRightEdge() {
		if (this.mTargetOffsetX > getLastHomescreenScreenThreshold()
				&& direction == DIR_RIGHT) {
			return true;
		}
		return false;
	}

	private void setDirection() {
		if (mTargetOffsetX > mBaseOffsetX) {
			direction = DIR_RIGHT;
		} else if (mTargetOffsetX < mBaseOffsetX) {
			direction = DIR_LEFT;
		} else if (mTargetOffsetX == mBaseOffsetX) {
			direction = DIR_IDLE;
		}
	}

	public void forceAnimationStart() {

		// set new frame of reference to start move using new coordinates
		mAnimationHelper.start(true);
		// Base is reset after start(true) so the new move is measured from the offset currently
		// shown.
		mBaseOffsetX = mCurrentOffsetX;

	}

	public boolean offsetsChanged() {

		// this mostly handles using the slingback interpolator when pulling
		// past the left/right edges

		// the first call only marks the helper as initialized; later calls
		// pick the interpolator from direction and edge conditions

		if (!ranOnce) {
			ranOnce = true;
			// The first call returns true without animating so the initial offsets get drawn.
			return true;
		}

		boolean offsetsChanged;
		// The interpolator is chosen before update() so it applies to this step.
		if (swipingToLeftEdge() || swipingToRightEdge()) {
			// use slingbackInterpolator
			mAnimationHelper.setInterpolatorType(1);
		} else {
			// use default anim path
			mAnimationHelper.setInterpolatorType(0);
		}

		// sets mCurrentOffsetX for the next iteration of this method
		mAnimationHelper.update();

		if (mAnimationHelper.isRunning()) {
			offsetsChanged = true;
			// Interpolates between base and target: base 0.25, target 0.5 and value 0.4 give 0.35.
			mCurrentOffsetX = mAnimationHelper.getValue() * getBaseDeltaX()
					+ mBaseOffsetX;
		} else {
			offsetsChanged = false;
			mCurrentOffsetX = mTargetOffsetX;
			// required in case onOffsetChanged() is closely followed
			// by another onOffsetChanged(), which needs a good
			// reference point for mAnimationHelper.getValue()
			mBaseOffsetX = mCurrentOffsetX;
		}

		// Computed after the base may have been reset, so a finished animation reports DIR_IDLE.
		setDirection();

		return offsetsChanged;
	}

	public float getBaseDeltaX() {
		return mTargetOffsetX - mBaseOffsetX;
	}

	public float getDeltaX() {
		return mTargetOffsetX - mCurrentOffsetX;
	}

	public float getCurrentOffsetX() {
		return mCurrentOffsetX;
	}

	public float getCurrentOffsetY() {
		return mCurrentOffsetY;
	}

	public float getCustomOffset(float widthOfLayer, float min, float max) {
		// Maps the offset into [min, max], then across the layer: width 1.5, offset 0.5, min 0 and
		// max 1 give -0.25.
		return -(widthOfLayer - .5f)
				* ((getCurrentOffsetX() * (max - min)) + min) + .25f;
	}

	public float getCustomOffset(float min, float max) {
		return getCustomOffset(maxImageWidth, min, max);
	}

	public float getCalculatedOffsetX() {
		// Same as getCustomOffset with min 0 and max 1: offset 0 gives 0.25, offset 1 with width
		// 1.5 gives -0.75.
		return -(maxImageWidth - .5f) * getCurrentOffsetX() + .25f;
	}

	/*** Preference Override Section ****/
	public void onPreferenceChanged(String key) {
		// set edge resistance
		mAnimationHelper.setEdgeInterpolator(1);
	}

	/*** End Preference Override Section ****/
}
