/*
 * Abstract base for 2D sprites that holds the position, size, scale, color and timing state its
 * subclasses share. Position is layered. The drawn left edge sums parentLeft, baseLeft, left and
 * the horizontal offset stored by update, and the top sums parentTop, baseTop and top. The
 * screen-edge tests use only baseLeft+left or baseTop+top, plus an optional offset, against the
 * scaled background size. They allow a margin of one sprite width or height on each side.
 * isWithinBounds hit-tests a touch point against the sprite rectangle after multiplying every term
 * by scale.
 */
package com.elvodex.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.elvodex.livewallpaper.deep_space.lite.Prefs;
import com.elvodex.livewallpaper.deep_space.lite.ResourceManager;
import com.elvodex.livewallpaper.tools.Utils;

import java.util.Random;

public abstract class Sprite2D implements ISprite2D {
	protected static final String LOGTAG = Prefs.createLogtag("Sprite");
	
    /**
     * Zero times any scale is 0, so by default isWithinBounds adds no padding around the sprite.
     */
    static final float DEFAULT_WITHIN_BOUNDS_PADDING = 0f * ResourceManager.scale;
	private static final boolean ALLOW_SLOW_RUNNING = false;
    static final float DEFAULT_SCALE = 1f;
    static final float DEFAULT_ROTATION = 0f;
    static final int MAX_ALPHA_INT = 255;
    
    static final int DEFAULT_ANIMATION_FPS = 40;
    public static final int DIR_LEFT = 0;
    public static final int DIR_RIGHT = 1;
    
    protected Matrix matrix;
    protected Context context;
    protected ResourceManager rm;
    protected Paint paint;
    protected int type;
    protected Random gen;
    protected long savedTime = 0L;
    protected long lastDrawnTime;
	protected long drawDelta;    
    protected float parentTop = 0;
    protected float parentLeft = 0;
	protected float baseTop = 0;
    protected float baseLeft = 0;
	protected float left = 0;
	protected float top = 0;
	protected int width;
	protected int height;
    protected float speed;
	protected double offset = 0;
	protected float drawDelay = 1f;
	protected float scrollFactor = 1f;
	protected int index = 0;
	protected int animationFps = DEFAULT_ANIMATION_FPS;
	protected boolean animated = true;
	protected float scale = DEFAULT_SCALE;
	protected float rotation = DEFAULT_ROTATION;
	protected int number;
	protected int color = Color.WHITE; // default
	protected float withinBoundsPadding = DEFAULT_WITHIN_BOUNDS_PADDING;
	protected boolean allowSlowRunning = true;
	protected int numFrames;
	protected boolean visible;
    
    /**
     * Each sprite gets its own Matrix and Paint and starts visible. The three-argument constructor
     * sets number to -1.
     */
    public Sprite2D(Context ctx, ResourceManager rm, Random generator, int number) {
        matrix = new Matrix();
        paint = new Paint();
    	context = ctx;
        this.rm = rm;
        gen = generator;
        visible = true;
        this.number = number;
    }
    public Sprite2D(Context ctx, ResourceManager rm, Random generator) {
    	this(ctx, rm, generator, -1);
    }

	@Override
	public void update(float offset) {
		// The cast truncates toward zero, so 12.7 becomes 12 and -3.9 becomes -3. The value feeds
		// only horizontal positions: getLeftX and isWithinBounds.
		this.offset = (int) offset;
	}
	
	protected boolean isPastScreenEdgeLeft() {
		return isPastScreenEdgeLeft(0);
	}

	protected boolean isPastScreenEdgeRight() {
		return isPastScreenEdgeRight(0);
	}
	
	protected boolean isPastScreenEdgeTop() {
		return isPastScreenEdgeTop(0);
	}
	
	protected boolean isPastScreenEdgeBottom() {
		return isPastScreenEdgeBottom(0);
	}
	
	/**
	 * Uses zero offsets, so this tests the raw baseLeft+left and baseTop+top position.
	 */
	protected boolean isVisibleOnscreen() {
		return  !isPastScreenEdgeLeft() &&
				!isPastScreenEdgeTop() &&
				!isPastScreenEdgeRight() &&
				!isPastScreenEdgeBottom()
				;
	}

    protected boolean isPastScreenEdgeLeft(float offsetX) {
		// A sprite counts as past the left edge only when it is more than one full width beyond 0.
		// With width 50, a position of -51 is past and -50 is not. Unlike getLeftX, this ignores
		// parentLeft and the scroll offset.
		return baseLeft + left + offsetX < 0 - width;
	}

	protected boolean isPastScreenEdgeRight(float offsetX) {
		// The right-side margin mirrors the left. With width 50, the sprite is past only once its
		// position exceeds SCALED_BG_WIDTH + 50.
		return baseLeft + left + offsetX > ResourceManager.SCALED_BG_WIDTH + width;
	}
	
	protected boolean isPastScreenEdgeTop(float offsetY) {
		return baseTop + top + offsetY < 0 - height;
	}
	
	protected boolean isPastScreenEdgeBottom(float offsetY) {
		return baseTop + top + offsetY > ResourceManager.SCALED_BG_HEIGHT + height;
	}

	protected boolean isVisibleOnscreen(float offsetX, float offsetY) {
		return  !isPastScreenEdgeLeft(offsetX) &&
				!isPastScreenEdgeTop(offsetY) &&
				!isPastScreenEdgeRight(offsetX) &&
				!isPastScreenEdgeBottom(offsetY)
				;
	}
	
	protected float getLeftX() {
		// Example: parentLeft 10, baseLeft 20, left 5 and offset 12 give 47.
		return parentLeft + baseLeft + left + (float) offset;
	}
	
	protected float getTopY() {
		return parentTop + baseTop + top;
	}	
	
	protected float getCenterX() {
		// width/2 is integer division, so a width of 51 adds 25 rather than 25.5.
		return getLeftX() + width/2;
	}
	
	protected float getCenterY() {
		return getTopY() + height/2;
	}
	
	public int getType() {
		return type;
	}
	
	public float getLeft() {
		return left;
	}
	
	public float getTop() {
		return top;
	}
	
	public int getWidth() {
		return width;
	}
	
	public int getHeight() {
		return height;
	}
			
	public void setType(int type) {
		this.type = type;
	}

	public void setLeft(int left) {
		this.left = left;
	}
	
	public void setTop(int top) {
		this.top = top;
	}
	
	public void setWidth(int width) {
		this.width = width;
	}
	
	public void setHeight(int height) {
		this.height = height;
	}
	
	public boolean isWithinBounds(float touchX, float touchY) {
    	// Comparisons are strict, so a touch exactly on an edge is outside. Example: scale 2, zero
    	// parent, base and offset, left 10, width 20 and no padding accept touchX strictly between
    	// 20 and 60.
    	return touchX > (parentLeft * scale) + (baseLeft * scale) + (left * scale) + offset * scale - withinBoundsPadding && 
				touchX < (parentLeft * scale) +  (baseLeft * scale) + (left * scale) + offset * scale + (width * scale) + withinBoundsPadding && 
				touchY > (parentTop * scale) + (baseTop * scale) + (top * scale) - withinBoundsPadding && 
				touchY < (parentTop * scale) + (baseTop * scale) + (top * scale) + (height * scale) + withinBoundsPadding; 		
    }
	
	public void setAnimationFps(int fps) {
		animationFps = fps;
	}
	
	public void randomizeColor(int[] colorArray) {
		// The index comes from Utils.getRandomIntEx with bounds 0 and the array length. The gen
		// field is not used here.
		color = colorArray[Utils.getRandomIntEx(0, colorArray.length)];
	}
	    
}
