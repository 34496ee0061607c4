/*
 * Live wallpaper service that draws its scene with OpenGL. The service creates and loads one
 * ResourceManager in onCreate, passes that same instance to every engine it makes, and unloads it
 * in onDestroy. Each MyEngine owns a SceneRenderer that renders continuously. The engine forwards
 * creation, resume and touch events to the renderer. It turns home-screen offsets into strafe and
 * view-angle values, which it writes straight into the renderer's fields.
 */
package com.elvodex.livewallpaper.deep_space.lite;

import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.elvodex.livewallpaper.tools.FlurryUtils;

import net.rbgrn.opengl.GLWallpaperService;

public class CustomWallpaperService extends GLWallpaperService {

    static final boolean DEBUG_ZOOM_CONTROL = false;
    static final boolean DEBUG_SIDE_CONTROLS = false;

    static final float MAX_SCENE_FOV = 180.0f;
    
    private static final String LOGTAG = Prefs.createLogtag( "CWS" );
    
    ResourceManager mResManager = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // Loaded before any engine exists, because onCreateEngine hands this manager to each new
        // renderer.
        mResManager = new ResourceManager( this );
        mResManager.loadResources();
    }

    @Override
    public WallpaperService.Engine onCreateEngine() {
        return new MyEngine( mResManager );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Engines share this manager, so it is unloaded once, with the service, not per engine.
        mResManager.unloadResources();
        mResManager = null;
        System.gc();
    }

    class MyEngine extends GLWallpaperService.GLEngine {

        private ResourceManager rm = null;
        private SceneRenderer renderer;
        
        public MyEngine( ResourceManager rm ) {
            super();
            this.rm = rm;
            this.renderer = new SceneRenderer(CustomWallpaperService.this, this.rm);
            setEGLConfigChooser ( true );
            setRenderer (this.renderer);
            setRenderMode(RENDERMODE_CONTINUOUSLY);
        }

        @Override
        public void onCreate( SurfaceHolder surfaceHolder ) {
            super.onCreate( surfaceHolder );
            setTouchEventsEnabled( true );
            // Tells the renderer whether this engine serves the wallpaper preview rather than the
            // home screen.
            renderer.onCreate( isPreview() );
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            if ( null != renderer ) {
            	// renderer is nulled right after release; the null check keeps a second call from
            	// failing.
            	renderer.release();
            }
            renderer = null;
        }

		public void onVisibilityChanged(boolean visible) {
			// The desktop just switched in or out of this live wallpaper...
			super.onVisibilityChanged(visible);
			
            if (visible) {
            	// Sessions follow visibility, so analytics time covers only the periods the
            	// wallpaper is on screen.
            	FlurryUtils.onStartSession( CustomApplication.getContext() );
            } else {
            	FlurryUtils.onEndSession( CustomApplication.getContext() );
            }
		}

        private float mPreviousX, mPreviousY; // for touch controls
        private long mTouchDownTime;
        private final float TOUCH_SCALE_FACTOR = 0.5625f;

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, 
        		int xPixelOffset, int yPixelOffset) {

            // Without page steps, keep the view centered
            if(xOffsetStep==0) {
                // A step of 0 means the launcher does not page along that axis; forcing 0.5 gives
                // zero strafe and zero view angle below.
                xOffset = 0.5f;
            }
            if(yOffsetStep==0){
                yOffset = 0.5f;
            }

            // With xOffset 1.0, mStrafeX below becomes (1.0 - 0.5) * -0.5 = -0.25; with 0.0 it
            // becomes 0.25.
            renderer.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
            
        	// We are always strafing, whichever page is showing:
       		renderer.mStrafeX = (xOffset - 0.5f) * -0.5f; // strafe over the same distance regardless of how many pages define the world
            
       		renderer.mStrafeY = (yOffset - 0.5f) * 0.125f; // strafe over the same distance regardless of how many pages define the world
       		
            // mViewAngleY is static, so every engine sees the last value written. Example: yOffset
            // 1.0 gives mStrafeY 0.0625 and mViewAngleY 90; yOffset 0.0 gives -0.0625 and -90.
            SceneRenderer.mViewAngleY = (yOffset - 0.5f) * 180.0f; // see-saw over the entire range during scrolling regardless of how many pages define the world
            
        }

		@Override
		public void onResume() {
            // The renderer's resume callback runs before the base engine resumes.
            renderer.onResumeCallback();
            super.onResume();
		}
		
		@Override
		public void onPause() {
            super.onPause();
		}

        @Override
        public void onTouchEvent(MotionEvent e) {
            renderer.onTouchEvent(e);
            super.onTouchEvent(e);
        }

        private int mHeight = 0;
        private int mWidth = 0;
        public void onSurfaceChanged(SurfaceHolder holder, int format,
                int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            mWidth = width;
            mHeight = height;
        }

    }

}
