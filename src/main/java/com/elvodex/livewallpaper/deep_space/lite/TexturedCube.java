package com.elvodex.livewallpaper.deep_space.lite;

import android.content.Context;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * The background box: a cube from -1 to 1 on each axis, each face textured 0..1. Faces are wound
 * counter-clockwise as seen from outside, and the caller culls front faces to see it from inside.
 * The texture is laid so it reads unmirrored from inside.
 */
class TexturedCube extends GlObject {

	/**
	 * Per face: the outward normal, then the right and up directions as seen from outside.
	 */
	private static final float[][] FACES = {
		{ 0, 0, 1, 1, 0, 0, 0, 1, 0 },
		{ 0, 0, -1, -1, 0, 0, 0, 1, 0 },
		{ 1, 0, 0, 0, 0, -1, 0, 1, 0 },
		{ -1, 0, 0, 0, 0, 1, 0, 1, 0 },
		{ 0, 1, 0, 1, 0, 0, 0, 0, -1 },
		{ 0, -1, 0, 1, 0, 0, 0, 0, 1 },
	};

	/** Corners of a face, counter-clockwise from outside, in its right and up directions. */
	private static final float[][] CORNERS = { { -1, -1 }, { 1, -1 }, { 1, 1 }, { -1, 1 } };

	private final FloatBuffer mVertexBuffer;
	private final FloatBuffer mTexBuffer;
	private final ByteBuffer mIndexBuffer;

	public TexturedCube(Context context) {
		float[] vertices = new float[24 * 3];
		float[] texCoords = new float[24 * 2];
		byte[] indices = new byte[36];

		for (int f = 0; f < 6; f++) {
			float[] face = FACES[f];
			for (int c = 0; c < 4; c++) {
				float a = CORNERS[c][0];
				float b = CORNERS[c][1];
				int v = f * 4 + c;
				for (int axis = 0; axis < 3; axis++) {
					vertices[v * 3 + axis] = face[axis] + a * face[3 + axis] + b * face[6 + axis];
				}
				// Seen from inside, right is the outside's left; t is 0 at the top.
				texCoords[v * 2] = (1 - a) / 2;
				texCoords[v * 2 + 1] = (1 - b) / 2;
			}
			int base = f * 4;
			indices[f * 6] = (byte) base;
			indices[f * 6 + 1] = (byte) (base + 1);
			indices[f * 6 + 2] = (byte) (base + 2);
			indices[f * 6 + 3] = (byte) base;
			indices[f * 6 + 4] = (byte) (base + 2);
			indices[f * 6 + 5] = (byte) (base + 3);
		}

		mVertexBuffer = SceneRenderer.makeFloatBuffer(vertices);
		mTexBuffer = SceneRenderer.makeFloatBuffer(texCoords);
		mIndexBuffer = SceneRenderer.makeByteBuffer(indices);
	}

	@Override
	public void draw(GL10 gl, int textureName) {
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureName);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTexBuffer);
		gl.glDrawElements(GL10.GL_TRIANGLES, 36, GL10.GL_UNSIGNED_BYTE, mIndexBuffer);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	}
}
