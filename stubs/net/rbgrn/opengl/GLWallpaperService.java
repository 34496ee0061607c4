/*
 * Stand-in for the GL wallpaper library the project was built with, which no package registry
 * serves. There is no EGL or GPU here, so the engine runs its renderer on the engine's own looper
 * and hands it a GL10 that only records the calls made on it (see GLRecorder).
 * Subclasses create their GLEngine in onCreateEngine.
 */
package net.rbgrn.opengl;

import android.os.Handler;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.SurfaceHolder;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public abstract class GLWallpaperService extends WallpaperService {
	private static final String LOGTAG = GLPrefs.createLogtag("GLWallpaperService");

	/** Delay between two frames, about 60 frames a second. */
	static final long FRAME_DELAY_MS = 16;

	/**
	 * Draws the scene; called as a GL thread would call it. The config is always null here.
	 */
	public interface Renderer {
		void onSurfaceCreated(GL10 gl, EGLConfig config);

		void onSurfaceChanged(GL10 gl, int width, int height);

		void onDrawFrame(GL10 gl);
	}

	/**
	 * Records what the renderer draws. calls keeps every call made outside frames (surface
	 * creation and changes) and only the calls of the most recent frame.
	 */
	public static class GLRecorder {
		/**
		 * One GL call: the method name and its arguments (int[] and float[] arguments are copied as
		 * they were after the call).
		 */
		public static final class Call {
			public final String name;
			public final Object[] args;

			Call(String name, Object[] args) {
				this.name = name;
				this.args = args;
			}

			@Override
			public String toString() {
				return name + Arrays.deepToString(args);
			}
		}

		/** Kept calls in order: those outside frames, plus those of the last frame. */
		public final List<Call> calls = new ArrayList<Call>();
		/** Number of onDrawFrame calls done. */
		public int frames;
		/** The GL handed to the renderer. */
		public final GL10 gl;

		// The last frame's calls are calls[mFrameStart, mFrameEnd).
		private int mFrameStart;
		private int mFrameEnd;
		private int mNextTexture = 1;

		public GLRecorder() {
			gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
					new Class<?>[] { GL10.class }, new InvocationHandler() {
						@Override
						public Object invoke(Object proxy, Method method, Object[] args) {
							return record(proxy, method, args);
						}
					});
		}

		private Object record(Object proxy, Method method, Object[] args) {
			String name = method.getName();
			// equals, hashCode and toString are about the proxy itself, not GL calls.
			if (method.getDeclaringClass() == Object.class) {
				if (name.equals("equals")) {
					return proxy == args[0];
				}
				if (name.equals("hashCode")) {
					return System.identityHashCode(proxy);
				}
				return "GLRecorder.gl";
			}
			if (args == null) {
				args = new Object[0];
			}
			// glGenTextures(n, textures, offset) writes new names 1, 2, 3...
			if (name.equals("glGenTextures") && args[1] instanceof int[]) {
				int[] textures = (int[]) args[1];
				int offset = (Integer) args[2];
				for (int i = 0; i < (Integer) args[0]; i++) {
					textures[offset + i] = mNextTexture++;
				}
			}
			Object[] copy = args.clone();
			for (int i = 0; i < copy.length; i++) {
				if (copy[i] instanceof int[]) {
					copy[i] = ((int[]) copy[i]).clone();
				} else if (copy[i] instanceof float[]) {
					copy[i] = ((float[]) copy[i]).clone();
				}
			}
			calls.add(new Call(name, copy));
			// Other calls give the default of their return type.
			Class<?> type = method.getReturnType();
			if (!type.isPrimitive() || type == void.class) {
				return null;
			}
			return Array.get(Array.newInstance(type, 1), 0);
		}

		void startFrame() {
			calls.subList(mFrameStart, mFrameEnd).clear();
			mFrameStart = calls.size();
			mFrameEnd = mFrameStart;
		}

		void endFrame() {
			mFrameEnd = calls.size();
			frames++;
		}

		/** The calls recorded during the most recent onDrawFrame. */
		public List<Call> lastFrame() {
			return new ArrayList<Call>(calls.subList(mFrameStart, mFrameEnd));
		}

		/** The kept calls with this method name. */
		public List<Call> calls(String name) {
			List<Call> found = new ArrayList<Call>();
			for (Call call : calls) {
				if (call.name.equals(name)) {
					found.add(call);
				}
			}
			return found;
		}
	}

	/**
	 * Runs the renderer on a Handler of the looper the engine was made on: frames follow one
	 * another while the engine is resumed, has a sized surface and renders continuously.
	 */
	public class GLEngine extends WallpaperService.Engine {
		public static final int RENDERMODE_WHEN_DIRTY = 0;
		public static final int RENDERMODE_CONTINUOUSLY = 1;

		private final Handler mHandler;
		private final GLRecorder mRecorder = new GLRecorder();
		private Renderer mRenderer;
		private int mRenderMode = RENDERMODE_CONTINUOUSLY;
		private boolean mResumed;
		// True once the surface is created and its size is known, until it is destroyed.
		private boolean mHasSurface;
		private boolean mFramePosted;

		private final Runnable mFrame = new Runnable() {
			@Override
			public void run() {
				mFramePosted = false;
				mRecorder.startFrame();
				mRenderer.onDrawFrame(mRecorder.gl);
				mRecorder.endFrame();
				scheduleFrame(FRAME_DELAY_MS);
			}
		};

		public GLEngine() {
			super();
			Looper looper = Looper.myLooper();
			mHandler = new Handler(looper != null ? looper : Looper.getMainLooper());
		}

		/** Nothing to choose without EGL; kept for the callers. */
		public void setEGLConfigChooser(boolean needDepth) {
		}

		public void setRenderer(Renderer renderer) {
			mRenderer = renderer;
		}

		public void setRenderMode(int renderMode) {
			mRenderMode = renderMode;
		}

		public GLRecorder getRecorder() {
			return mRecorder;
		}

		public void onResume() {
			mResumed = true;
			scheduleFrame(0);
		}

		public void onPause() {
			mResumed = false;
			stopFrames();
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);
			if (visible) {
				onResume();
			} else {
				onPause();
			}
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
			if (GLPrefs.LOG_GL) {
				Log.d(LOGTAG, "surface created");
			}
			mRenderer.onSurfaceCreated(mRecorder.gl, null);
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			mRenderer.onSurfaceChanged(mRecorder.gl, width, height);
			mHasSurface = true;
			scheduleFrame(0);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			mHasSurface = false;
			stopFrames();
			if (GLPrefs.LOG_GL) {
				Log.d(LOGTAG, "surface destroyed");
			}
			super.onSurfaceDestroyed(holder);
		}

		@Override
		public void onDestroy() {
			mResumed = false;
			mHasSurface = false;
			stopFrames();
			super.onDestroy();
		}

		/** Posts the next frame unless one is already posted or frames must not run. */
		private void scheduleFrame(long delay) {
			if (mResumed && mHasSurface && mRenderMode == RENDERMODE_CONTINUOUSLY
					&& !mFramePosted) {
				mFramePosted = true;
				mHandler.postDelayed(mFrame, delay);
			}
		}

		private void stopFrames() {
			mHandler.removeCallbacks(mFrame);
			mFramePosted = false;
		}
	}
}
