package com.elvodex.livewallpaper.deep_space.lite;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Flat ring in the x-y plane between two radii, made of loops concentric bands of slices
 * segments, each band one triangle strip. Texture s runs across the ring from the inner radius to
 * the outer one, t once around. Negative radii give the same ring turned half a turn. Culling is
 * off while it draws, so it shows from both sides.
 */
class GlDisk extends GlObject {

	private final int mLoops;
	private final int mStripLength;
	private final FloatBuffer mVertexBuffer;
	private final FloatBuffer mTexBuffer;

	public GlDisk(float innerRadius, float outerRadius, int slices, int loops) {
		mLoops = loops;
		mStripLength = 2 * (slices + 1);
		int count = loops * mStripLength;
		float[] vertices = new float[count * 3];
		float[] texCoords = new float[count * 2];

		int v = 0;
		for (int i = 0; i < loops; i++) {
			for (int j = 0; j <= slices; j++) {
				// The strip goes around: the inner edge's point, then the outer edge's.
				for (int k = 0; k < 2; k++) {
					float s = (float) (i + k) / loops;
					float t = (float) j / slices;
					float r = innerRadius + (outerRadius - innerRadius) * s;
					double phi = 2 * Math.PI * t;
					vertices[v * 3] = (float) (r * Math.cos(phi));
					vertices[v * 3 + 1] = (float) (r * Math.sin(phi));
					vertices[v * 3 + 2] = 0f;
					texCoords[v * 2] = s;
					texCoords[v * 2 + 1] = t;
					v++;
				}
			}
		}

		mVertexBuffer = SceneRenderer.makeFloatBuffer(vertices);
		mTexBuffer = SceneRenderer.makeFloatBuffer(texCoords);
	}

	/**
	 * Leaves culling enabled afterward, as it is everywhere the scene draws a disk.
	 */
	@Override
	public void draw(GL10 gl, int textureName) {
		SceneRenderer.disableCulling(gl);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureName);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTexBuffer);
		for (int i = 0; i < mLoops; i++) {
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, i * mStripLength, mStripLength);
		}
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		SceneRenderer.enableCulling(gl);
	}
}
