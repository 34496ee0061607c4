package com.elvodex.livewallpaper.deep_space.lite;

import android.content.Context;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Flat textured square in the x-y plane from -scale to scale on both axes, so scale 1 spans -1..1
 * like the background cube. Its front, counter-clockwise, faces +z.
 */
class Sprite extends GlObject {

	/** The drawable this sprite shows; the texture name itself comes in draw. */
	final int resourceId;

	private final FloatBuffer mVertexBuffer;
	private final FloatBuffer mTexBuffer;

	public Sprite(Context context, int resourceId, float scale) {
		this.resourceId = resourceId;
		// Strip order: bottom left, bottom right, top left, top right.
		float[] vertices = {
			-scale, -scale, 0f,
			scale, -scale, 0f,
			-scale, scale, 0f,
			scale, scale, 0f,
		};
		// t is 0 at the top of the image.
		float[] texCoords = {
			0f, 1f,
			1f, 1f,
			0f, 0f,
			1f, 0f,
		};
		mVertexBuffer = SceneRenderer.makeFloatBuffer(vertices);
		mTexBuffer = SceneRenderer.makeFloatBuffer(texCoords);
	}

	@Override
	public void draw(GL10 gl, int textureName) {
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureName);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTexBuffer);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	}
}
