/*
 * Holds one GL texture and the HudSprite that draws it. createTexture builds the sprite on first
 * use from the bitmap and getScale. It then deletes the previous texture, uploads the bitmap
 * through TextureAtlas into the one-slot textures array and marks the holder loaded. draw renders
 * only while loaded, and deleteTexture clears that flag, so draw does nothing until createTexture
 * runs again.
 */
package com.elvodex.ads;

import android.content.Context;
import android.graphics.Bitmap;

import com.elvodex.livewallpaper.deep_space.lite.ResourceManager;
import com.elvodex.livewallpaper.deep_space.lite.TextureAtlas;

import javax.microedition.khronos.opengles.GL10;

public class TextureHolder {
	public static final float BASE_SCALE = 780f;
	public static final float BASE_PADDING_LR = 0;
	private static final boolean USE_FULL_SCREEN_WIDTH_TEXTURES = false;
	public static final boolean TEST_WRITE_IMAGES_TO_EXTERNAL_STORAGE = false;
	public HudSprite sprite = null;        
	private Context context; 
    
    private int[] textures;
    private int textureId;
    private boolean textureLoaded;
	private boolean firstTimeCreatingTexture = true;
	
	public static float getScale() {
		// BASE_PADDING_LR is 0, so the result equals ResourceManager.smallestScreenWidth.
		return ResourceManager.smallestScreenWidth - BASE_PADDING_LR * ResourceManager.scaleDownTo;
	}
	
	public TextureHolder(Context context) {		
		this.context = context;    
		textures = new int[1];
        textureId = 0;
        textureLoaded = false;
	}
	
	public void resetFirstTimeCounter() {
		firstTimeCreatingTexture = true;
	}
	    
	public void createTexture(GL10 gl, Bitmap bitmap) {
		textureLoaded = false;
				
		// The sprite is built once. Later calls keep its original bitmap and scale and only set
		// its texture atlas id again.
		if (sprite == null) {
			sprite = new HudSprite(context, bitmap, getScale());
		}
		
		deleteTexture(gl);
		TextureAtlas.createMultipleTexturesFromBitmap(gl, -1, textureId, bitmap, textures, false);
		sprite.setTextureAtlasId(textureId);
		textureLoaded = true;
		firstTimeCreatingTexture = false;
	}
	
	public static boolean isPowerOfTwo(long x) {
	    // First x in the below expression is for the case when x is 0
	    return x != 0 && ((x & (x - 1)) == 0);
	}
	
	public static int nextHighestPowerOfTwo(long n) {
	    // k doubles from 1 until it reaches at least n. n=5 gives 8, n=8 gives 8, and any n of 1
	    // or less gives 1.
	    int k = 1;
	    while (k < n)
	        k = k << 1;
	    return k;
	}
	
    public void deleteTexture(GL10 gl) {
    	textureLoaded = false;
    	gl.glDeleteTextures(textures.length, textures, 0);    	
    }
    
    public HudSprite getSprite() {
    	return sprite;
    }
    
    public int getTexture() {
    	return textures[0];
    }
                   
    public void draw(GL10 gl) {
    	if (textureLoaded) {
    		// textureId is only ever 0 here, so this draws textures[0], the name returned by
    		// getTexture.
    		sprite.draw(gl, textures[textureId]);
    	}
    }
    
    public boolean textureLoaded() {
    	return textureLoaded;
    }
    
}
