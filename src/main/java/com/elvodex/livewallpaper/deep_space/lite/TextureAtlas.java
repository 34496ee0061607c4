/*
 * Loads every image listed in the texture_atlas array resource into its own OpenGL texture and
 * keeps a map from resource id to GL texture name. The constructor only reads the resource ids.
 * loadMultipleTextures must then run on the GL thread to decode, flip and upload each bitmap, and
 * only after that can getTexture and getHashMap be used. Square bitmaps get a full mipmap chain
 * with trilinear filtering, while others get plain linear filtering. Three id lists decide
 * dithering and per-axis wrapping, and deleteAllTextures frees the GL names.
 */
package com.elvodex.livewallpaper.deep_space.lite;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.opengl.GLUtils;

import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

public class TextureAtlas
{
    private static final String LOGTAG = Prefs.createLogtag(TextureAtlas.class.getSimpleName());
    
    private TypedArray atlasImages;
    
    /**
     * Resource ids listed here repeat along S instead of clamping to the edge; the list is empty,
     * so every texture clamps on S.
     */
    private static final int[] TEXTURES_TO_REPEAT_S =
	{
	};
	
	/**
	 * Same rule as the S list, for the T axis.
	 */
	private static final int[] TEXTURES_TO_REPEAT_T =
	{
	};			
	
	/**
	 * Resource ids listed here are decoded with dithering; while the list is empty, no texture is
	 * dithered.
	 */
	private static final int[] TEXTURES_TO_DITHER =
	{
	};    
    
    private Bitmap bitmapHolder;
    /**
     * Number of GL names reserved per resource, so resource i owns slot i times this value in
     * textures.
     */
    private static final int NUM_TEXTURES_PER_RESOURCE = 1;
    
    private int[] textures;
    private boolean texturesLoaded = false;
    private int[] textureResourceArray = null;
    
    private Context mContext;
    private HashMap<Integer, Integer> textureHashMap;

    public TextureAtlas(Context context)
    {
    	mContext = context;
    	
    	atlasImages = context.getResources().obtainTypedArray(R.array.texture_atlas);
		
		textureResourceArray = new int[atlasImages.length()];
 
		for (int i = 0; i < atlasImages.length(); i++)
			textureResourceArray[i] = atlasImages.getResourceId(i, -1);
		// The typed array is recycled only after every id has been copied out, because it can't be
		// read once recycled.
		atlasImages.recycle();
		
		textures = new int[textureResourceArray.length * NUM_TEXTURES_PER_RESOURCE];			
    }
    
	//Need to call this from within the OpenGL renderer's thread!
	public void loadMultipleTextures(GL10 gl)
	{
		// The flag turns repeat calls into no-ops; it stays false when the array is empty, so in
		// that case the map is never built.
		if (!texturesLoaded)
		{
			if (textureResourceArray.length > 0)
			{
				for (int i = 0; i < textureResourceArray.length; i++)
				{
					loadTexture(gl, textureResourceArray[i], i * NUM_TEXTURES_PER_RESOURCE);
				}

				texturesLoaded = true;
				// The map is built after loading because it reads the names that glGenTextures
				// wrote into textures.
				setHashMap();
			}
		}
	}
	
	public void loadTexture(GL10 gl, int resourceId, int textureId)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();			
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
             
		// Turning off density scaling keeps the bitmap at its file's pixel size, which the square
		// check and the mipmap halving depend on.
		options.inScaled = false;
		
		if (ditherTexture(resourceId))
			options.inDither = true;
		else
			options.inDither = false;             

		Matrix flip = new Matrix();
		// Flip bitmap on the y axis for OpenGL ES
		flip.postScale(1f, -1f);
		
		Bitmap temp = BitmapFactory.decodeResource(mContext.getResources(), resourceId, options);
		bitmapHolder = Bitmap.createBitmap(temp, 0, 0, temp.getWidth(), temp.getHeight(), flip, true);
		// The flipped copy is a separate bitmap, so the decoded original can be freed here;
		// createMultipleTexturesFromBitmap recycles the copy by default.
		temp.recycle();
		
		createMultipleTexturesFromBitmap(gl, resourceId, textureId, bitmapHolder, textures);
		
	}    

	private static boolean ditherTexture(int id)
	{
		boolean found = false;
		
		for (int i = 0; i < TEXTURES_TO_DITHER.length; i++)
		{
			if (TEXTURES_TO_DITHER[i] == id)
			{
				found = true;
				break;
			}
		}
		
		return found;        	
	}	
	
	private static boolean shouldRepeatTextureS(int id)
	{
		boolean found = false;
		
		for (int i = 0; i < TEXTURES_TO_REPEAT_S.length; i++)
		{
			if (TEXTURES_TO_REPEAT_S[i] == id)
			{
				found = true;
				break;
			}
		}
		
		return found;        	
	}
	
	private static boolean shouldRepeatTextureT(int id)
	{
		boolean found = false;
		
		for (int i = 0; i < TEXTURES_TO_REPEAT_T.length; i++)
		{
			if (TEXTURES_TO_REPEAT_T[i] == id)
			{
				found = true;
				break;
			}
		}
		
		return found;        	
	}

	private static boolean isSquareBitmap(Bitmap bitmapIn)
    {
		return bitmapIn.getWidth() == bitmapIn.getHeight();
    }

	public static int createMultipleTexturesFromBitmap(GL10 gl, int resourceId, int textureId, Bitmap bitmapIn, int[] texturesIn)
    {
    	return createMultipleTexturesFromBitmap(gl, resourceId, textureId, bitmapIn, texturesIn, true);
    }

	
	/**
	 * Passing recycleBitmap as false lets a caller keep using the bitmap after upload.
	 */
	public static int createMultipleTexturesFromBitmap(GL10 gl, int resourceId, int textureId, Bitmap bitmapIn, int[] texturesIn, boolean recycleBitmap)
    {
		int texture = -1;
		
		// A null bitmap generates no GL name and leaves texturesIn unchanged.
		if (bitmapIn != null)
		{
			// Writes one new GL name into texturesIn at index textureId, which the quality helpers
			// then bind before setting parameters.
			gl.glGenTextures(1, texturesIn, textureId);				
			
			//Only square bitmaps get mipmaps
			if (isSquareBitmap(bitmapIn))
				createHighQualityTexture(gl, resourceId, textureId, bitmapIn, texturesIn);
			else
				createMediumQualityTexture(gl, resourceId, textureId, bitmapIn, texturesIn);
			
			if (recycleBitmap) bitmapIn.recycle();
		}
		
		return texture;
    }    
	
	@SuppressWarnings("unused")
	private static void createLowQualityTexture(GL10 gl, int resourceId, int textureId, Bitmap bitmapIn, int[] texturesIn)
    {
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texturesIn[textureId]);
		
		//Nearest filtering, lowest quality
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
		
		//Either clamp to edge or repeat the texture image
		int wrapParamS = GL10.GL_CLAMP_TO_EDGE;
		int wrapParamT = GL10.GL_CLAMP_TO_EDGE;
		if (shouldRepeatTextureS(resourceId)) wrapParamS = GL10.GL_REPEAT;
		if (shouldRepeatTextureT(resourceId)) wrapParamT = GL10.GL_REPEAT;
		//Texture wrapping (GL_CLAMP_TO_EDGE / GL_REPEAT)
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, wrapParamS);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, wrapParamT);
		//Multiply the texture colors by the vertex color
		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);

		//Do this before the bitmap is recycled
		int mipmapLevel = 0;//Root level
		handleInternalTextureCreation(gl, resourceId, bitmapIn, mipmapLevel);		    	
    }	
	
	private static void createMediumQualityTexture(GL10 gl, int resourceId, int textureId, Bitmap bitmapIn, int[] texturesIn)
    {
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texturesIn[textureId]);
		
		//Linear filtering without mipmaps
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		
		//Either clamp to edge or repeat the texture image
		int wrapParamS = GL10.GL_CLAMP_TO_EDGE;
		int wrapParamT = GL10.GL_CLAMP_TO_EDGE;
		if (shouldRepeatTextureS(resourceId)) wrapParamS = GL10.GL_REPEAT;
		if (shouldRepeatTextureT(resourceId)) wrapParamT = GL10.GL_REPEAT;
		//Texture wrapping (GL_CLAMP_TO_EDGE / GL_REPEAT)
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, wrapParamS);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, wrapParamT);
		//Multiply the texture colors by the vertex color
		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);

		//Do this before the bitmap is recycled
		int mipmapLevel = 0;//Root level
		handleInternalTextureCreation(gl, resourceId, bitmapIn, mipmapLevel);		    	
    }        
	
    private static void createHighQualityTexture(GL10 gl, int resourceId, int textureId, Bitmap bitmapIn, int[] texturesIn)
    {
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texturesIn[textureId]);
		
		//Linear magnification, trilinear (GL_LINEAR_MIPMAP_LINEAR) minification
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR_MIPMAP_LINEAR);
		
		//Either clamp to edge or repeat the texture image
		int wrapParamS = GL10.GL_CLAMP_TO_EDGE;
		int wrapParamT = GL10.GL_CLAMP_TO_EDGE;
		if (shouldRepeatTextureS(resourceId)) wrapParamS = GL10.GL_REPEAT;
		if (shouldRepeatTextureT(resourceId)) wrapParamT = GL10.GL_REPEAT;		
		//Texture wrapping (GL_CLAMP_TO_EDGE / GL_REPEAT)
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, wrapParamS);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, wrapParamT);
		//Multiply the texture colors by the vertex color
		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);

		//Do this before the bitmap is recycled
		buildMipmap(gl, bitmapIn, resourceId);		    	
    }
    
  	private static void handleInternalTextureCreation(GL10 gl, int resourceId, Bitmap bitmap, int mipmapLevel)
  	{
  		// Uploads into whichever texture is bound at the time of the call, so callers must bind
  		// first; the border is 0.
  		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, mipmapLevel, bitmap, 0);
  	}
  	
	/**
	 * Called only for square bitmaps. Each pass uploads the current bitmap at the next level and
	 * then halves both sides; for example, 256x256 gives levels 0 to 8 ending at 1x1, nine uploads
	 * in all.
	 */
	private static void buildMipmap(GL10 gl, Bitmap bitmap, int resourceId)
    {
		int level = 0;
      
	    int height = bitmap.getHeight();
	    int width = bitmap.getWidth();
      
      	while(height >= 1 || width >=1)
      	{
          	handleInternalTextureCreation(gl, resourceId, bitmap, level);
          	
          	// The loop stops once a side reaches 1, which is the smallest mip level.
          	if(height == 1 || width == 1)
          	{
        	  	break;
          	}
          
	          	level++;
	          
	          	height /= 2;
	          	width /=2;
	          	
	          	
	          	if (bitmap.getWidth() != width || bitmap.getHeight() != height)
	          	{          
		          	Bitmap bitmap2 = Bitmap.createScaledBitmap(bitmap, width, height, true);
		          	// Each intermediate bitmap is freed once its half-size copy exists; the first
		          	// one freed is the bitmap passed in.
		          	bitmap.recycle();
		          	bitmap = bitmap2;
	          	}
	          	else
	          	{
	          		break;
	          	}
      	} 
    }  	
  	
	public void deleteAllTextures(GL10 gl)
	{
		// The resource count is used as the name count, which matches the length of textures while
		// one name is kept per resource.
		gl.glDeleteTextures(textureResourceArray.length, textures, 0);
	}    
	
	public boolean texturesLoaded()
	{
		return texturesLoaded;
	}
	
	private void setHashMap()
	{
		textureHashMap = new HashMap<Integer, Integer>();
		
        for (int i = 0; i < textureResourceArray.length; i++)
        {
        	//map each resource id to its GL texture name
        	textureHashMap.put(textureResourceArray[i], textures[i]);
        }      			
	}
	
	public int getTexture(int resourceId)
	{
		// The map value is unboxed, so calling this before loading, or with an id that is not in
		// the atlas, throws a NullPointerException.
		return textureHashMap.get(resourceId);
	}
	
	public HashMap<Integer, Integer> getHashMap()
	{
		return textureHashMap;
	}
		
}
