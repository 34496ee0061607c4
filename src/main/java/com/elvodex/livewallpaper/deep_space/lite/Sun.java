/*
 * Draws the central sun as a planet at the scene's center with its own texture, plus a separate
 * glow sprite drawn by drawGlow. The glow is tilted by the galaxy tilt preference, turned with the
 * view angles and spun a little each frame. setTextureId must run before drawing so that both
 * atlas ids are known. The tilt is reread from preferences at construction, on surface change and
 * on resume.
 */
package com.elvodex.livewallpaper.deep_space.lite;

import android.content.Context;

import com.elvodex.livewallpaper.tools.Timing;

import javax.microedition.khronos.opengles.GL10;

public class Sun extends Planet
{

    private Sprite glow;
    
    /**
     * Order matters: setTextureId reads index 0 as the sun texture and index 1 as the glow
     * texture.
     */
    private static final int[] ALL_SUN_TEXTURES = {R.drawable.sun_01,
									            	R.drawable.sun_glow_01,
									            	};	
    
    private int[] ALL_SUN_TEXTURE_ATLAS_ID_ARRAY = new int[ALL_SUN_TEXTURES.length];
    
    private int glowTexAtlasId;
    private int sunTexAtlasId;
    
    private int initialGlowRotationAmount;
    private float glowRotationFactor;
    
    public Sun(Context context, GlSphere model)
    {
    	super(context, model, 0);
    	
   		planetExtra = NO_EXTRA;
    	
    	glow = new Sprite(context, R.drawable.sun_glow_01, 1.0f);
        
        setInitialGlowRotationAmount();
    }

    @Override
	protected void init() {

            // This runs after Planet's init, so the values set in initSun replace whatever Planet
            // set.
            super.init();
            initSun();
    }
    
    private void initSun()
    {
        //Sun
    	distanceFromCenter = 0.000f;
        planetScaleFactor = 1.000f;
        drawOrbit = false;
    }
    
    public void drawGlow(GL10 gl)
    {
    	gl.glPushMatrix();
    	// White at 0.65 alpha leaves the glow partly transparent over the sun.
    	gl.glColor4f(1.00f, 1.00f, 1.00f, 0.65f);
    		gl.glRotatef(initialGlowRotationAmount, 1.0f, 0.0f, 0.0f);
    		gl.glRotatef(SceneRenderer.mViewAngleX, 0.0f, 1.0f, 0.0f);
    		gl.glRotatef(SceneRenderer.mViewAngleY, 1.0f, 0.0f, 0.0f);
    		gl.glTranslatef(0.000f, -0.0125f, 0.0f);
    		gl.glScalef(3.5f, 3.5f, 0.0f);
    		// The spin is the last transform issued, so the sprite turns about its own center
    		// before it is scaled, moved and tilted.
    		gl.glRotatef(glowRotationFactor, 0.0f, 0.0f, 1.0f);
    		glow.draw(gl, glowTexAtlasId);
    	gl.glPopMatrix();
    	
    	handleNextRotation();
    }
    
    private void handleNextRotation()
    {
        //rotate the glow a little each frame
        glowRotationFactor += (0.15f * Timing.getDrawDelay());
        // The wrap keeps the spin angle within roughly 0 to 360 degrees.
        if (glowRotationFactor > 360.0f)
        	glowRotationFactor = 0.0f;
    }
    
    @Override
    public void draw(GL10 gl)
    {
    	gl.glColor4f(1.00f, 1.00f, 1.00f, 0.90f);
    	// Selects the sun texture in the inherited textureId field before Planet's draw runs.
    	textureId = sunTexAtlasId;
        super.draw(gl);
    }
    
    @Override
    public void setTextureId(TextureAtlas atlas)
    {
        setAtlasTexIdArray(atlas, ALL_SUN_TEXTURE_ATLAS_ID_ARRAY, ALL_SUN_TEXTURES);
        
        sunTexAtlasId = ALL_SUN_TEXTURE_ATLAS_ID_ARRAY[0];
        glowTexAtlasId = ALL_SUN_TEXTURE_ATLAS_ID_ARRAY[1];        
    }
    
	private void setInitialGlowRotationAmount()
	{
    	// For example, a tilt value of 5 gives a 10 degree turn about x, and a tilt of 15 gives
    	// none.
    	initialGlowRotationAmount = 15 - Prefs.getGalaxyTiltValue(mContext);			
	}
	
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		setInitialGlowRotationAmount();
	}
	
	@Override
	public void onResumeCallback()
	{
		setInitialGlowRotationAmount();
	}	
    
}
