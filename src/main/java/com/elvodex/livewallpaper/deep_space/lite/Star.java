/*
 * Models one twinkling background star placed on one of five walls of the scene's background box.
 * The constructor picks the wall from the star's number and gives the star a random fade
 * direction, color, position, size and fade speed. While drawing, transform sets up the GL matrix
 * and color for the star, and nextFrame advances its fade. Each time a star fades out fully it
 * moves, resizes and waits a short random time before fading back in, so the field keeps changing
 * without creating new objects.
 */
package com.elvodex.livewallpaper.deep_space.lite;

import android.content.Context;

import com.elvodex.livewallpaper.tools.Timing;
import com.elvodex.livewallpaper.tools.Utils;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class Star {

	// frame of reference
	static final int BACK_WALL = 0;
	static final int LEFT_WALL = 1;
	static final int RIGHT_WALL = 2;
	static final int TOP_WALL = 3;
	static final int BOTTOM_WALL = 4;

	// alpha fade
	private static final int DECREASING_ALPHA = 0;
	private static final int INCREASING_ALPHA = 1;

	public static final int TOTAL_NUM_OF_STARS = 150;
	
	private float[] rgb;
	private float x;
	private float y;
	private float z;
	private float scale;
	private float alpha;
	private int wall;
	private int alphaType;
	private float alphaSpeed;
	
	private long nextTwinkleTime = 0;
	
	private boolean usingRandomColors = false;
	
	private Context mContext = null;
	private Random generator = new Random();

	public Star(Context context, int starNumber) {
		mContext = context;
		// Star numbers cycle through the five wall constants, so stars 0, 5 and 10 land on the
		// back wall and stars 1, 6 and 11 on the left wall.
		wall = starNumber % 5;
		alphaType = generator.nextInt(2);
		
		setStarColor();
		
		// A random starting alpha keeps the stars from all being at the same point of their fade
		// on the first frame.
		alpha = (float) Math.random();
		
		randomizePosition();
		randomizeScale();
		randomizeAlphaFadeInSpeed();
	}

	private void randomizePosition() {
		x = Utils.getRandomFloat(generator, -4.0f, 4.0f);
		y = Utils.getRandomFloat(generator, -4.0f, 4.0f);				
	}

	private void randomizeAlphaFadeInSpeed() {
		alphaSpeed = Utils.getRandomFloat(generator, 0.05f, 0.2f);
	}
	
	private void randomizeAlphaFadeOutSpeed() {
		alphaSpeed = Utils.getRandomFloat(generator, 0.025f, 0.15f);		
	}

	private void randomizeScale() {
		scale = Utils.getRandomFloat(generator, 0.03125f, 0.1f);		
	}
	
	private void randomizeColor()
	{
		if (rgb == null)
		{
			rgb = new float[3];//red, green, blue
		}
		
		rgb[0] = generator.nextFloat();
		rgb[1] = generator.nextFloat();
		rgb[2] = generator.nextFloat();		
	}
	
	private void setStarColor()
	{
		// 8 selects random star colors
		if (Prefs.getStarColorValue(mContext) == 8)
		{
			randomizeColor();
			usingRandomColors = true;
		}
		else
		{
			usingRandomColors = false;
			rgb = Prefs.getStarColorRGB(mContext);
		}		
	}
	
	/**
	 * Rotation, translation and scale are multiplied onto the current GL matrix without saving it,
	 * so the caller's matrix is left changed.
	 */
	public void transform(GL10 gl) {

		// handle rotation for walls
		handleRotation(gl);

		// This is located inside the background object, not sphere
		gl.glTranslatef(x, y, -SceneObj.BG_DIST_FROM_CENTER + 0.25f);

		// A z scale of zero flattens the star onto the wall plane.
		gl.glScalef(scale, scale, 0.0f);
		
		gl.glColor4f(rgb[0], rgb[1], rgb[2], alpha);
		
	}

	private void handleRotation(GL10 gl) {
		// The back wall has no case, so its stars stay unrotated and face along -z.
		switch (wall) {
		case LEFT_WALL:
			gl.glRotatef(270.0f, 0, 1, 0);
			break;
		case RIGHT_WALL:
			gl.glRotatef(90.0f, 0, 1, 0);
			break;
		case TOP_WALL:
			gl.glRotatef(90.0f, 1, 0, 0);
			break;
		case BOTTOM_WALL:
			gl.glRotatef(270.0f, 1, 0, 0);
			break;
		}
	}
	
	void nextFrame() {

		// After a full fade-out the star stays hidden and unchanged until nextTwinkleTime, which
		// is set below.
		if (Timing.currentFrameStartTime >= nextTwinkleTime)
		{
			if(alphaType == DECREASING_ALPHA) {
				alpha -= (alphaSpeed * Timing.getDrawDelay());
			}
			else {
				alpha += (alphaSpeed * Timing.getDrawDelay());
			}
	
			// The star is invisible at zero alpha, so it is moved, resized and recolored here,
			// where the jump can't be seen.
			if(alpha < 0.0f) {
				alphaType = INCREASING_ALPHA;
				alpha = 0.0f;
				randomizeAlphaFadeInSpeed();
				randomizePosition();
				randomizeScale();
				if (usingRandomColors) randomizeColor();
				
				// nextInt(30) gives 0 to 29, so the pause before fading in again is 20 to 49 units
				// of Timing.currentFrameStartTime.
				nextTwinkleTime = Timing.currentFrameStartTime + generator.nextInt(30) + 20;
			}
			else if(alpha > 1.0f) {
				alphaType = DECREASING_ALPHA;
				alpha = 1.0f;
				// Fade-out speeds of 0.025 to 0.15 are slower than the fade-in speeds of 0.05 to
				// 0.2.
				randomizeAlphaFadeOutSpeed();
			}
		}
	}

	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		// Rereads the color preference so that a changed setting reaches stars that already exist.
		setStarColor();
	}
	
	public void onResumeCallback()
	{
		setStarColor();
	}		
	
}
