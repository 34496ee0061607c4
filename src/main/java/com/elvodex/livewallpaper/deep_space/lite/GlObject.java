/*
 * Base type for scene objects drawn with GL10 and a resource id.
 */
package com.elvodex.livewallpaper.deep_space.lite;

import javax.microedition.khronos.opengles.GL10;

abstract class GlObject {

	public abstract void draw(GL10 gl, int resourceId);
	
}
