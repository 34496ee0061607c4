package com.elvodex.livewallpaper.deep_space.lite;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * UV sphere centred on the origin with its poles on the y axis. Each stack is one triangle strip,
 * wound counter-clockwise as seen from outside. Texture t runs from 0 at the top pole to 1 at the
 * bottom one, s once around.
 */
class GlSphere extends GlObject {

	private final int mStacks;
	private final int mStripLength;
	private final FloatBuffer mVertexBuffer;
	private final FloatBuffer mNormalBuffer;
	private final FloatBuffer mTexBuffer;

	public GlSphere(float radius, int slices, int stacks) {
		mStacks = stacks;
		mStripLength = 2 * (slices + 1);
		int count = stacks * mStripLength;
		float[] vertices = new float[count * 3];
		float[] normals = new float[count * 3];
		float[] texCoords = new float[count * 2];

		int v = 0;
		for (int i = 0; i < stacks; i++) {
			for (int j = 0; j <= slices; j++) {
				// The strip goes down and across: the upper ring's point, then the lower ring's.
				for (int k = 0; k < 2; k++) {
					float t = (float) (i + k) / stacks;
					float s = (float) j / slices;
					double theta = Math.PI * t;
					double phi = 2 * Math.PI * s;
					float nx = (float) (Math.sin(theta) * Math.cos(phi));
					float ny = (float) Math.cos(theta);
					float nz = (float) (-Math.sin(theta) * Math.sin(phi));
					normals[v * 3] = nx;
					normals[v * 3 + 1] = ny;
					normals[v * 3 + 2] = nz;
					vertices[v * 3] = radius * nx;
					vertices[v * 3 + 1] = radius * ny;
					vertices[v * 3 + 2] = radius * nz;
					texCoords[v * 2] = s;
					texCoords[v * 2 + 1] = t;
					v++;
				}
			}
		}

		mVertexBuffer = SceneRenderer.makeFloatBuffer(vertices);
		mNormalBuffer = SceneRenderer.makeFloatBuffer(normals);
		mTexBuffer = SceneRenderer.makeFloatBuffer(texCoords);
	}

	@Override
	public void draw(GL10 gl, int textureName) {
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureName);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVertexBuffer);
		gl.glNormalPointer(GL10.GL_FLOAT, 0, mNormalBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTexBuffer);
		for (int i = 0; i < mStacks; i++) {
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, i * mStripLength, mStripLength);
		}
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	}
}
