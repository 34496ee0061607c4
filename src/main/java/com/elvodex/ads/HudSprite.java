package com.elvodex.ads;

import android.content.Context;
import android.graphics.Bitmap;

import com.elvodex.livewallpaper.deep_space.lite.CustomApplication;
import com.elvodex.livewallpaper.deep_space.lite.ResourceManager;
import com.elvodex.livewallpaper.deep_space.lite.SceneRenderer;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Screen-space textured quad of a fixed pixel width that keeps the bitmap's aspect ratio.
 * left/top are touch coordinates from the top-left corner; draw expects the ortho projection of
 * SceneRenderer.switchToOrtho, whose origin is the bottom-left corner.
 */
public class HudSprite extends Sprite2D {

	private int textureAtlasId;
	private float[] vertices = new float[8];
	private FloatBuffer vertexBuffer;
	private FloatBuffer texCoordBuffer;

	public HudSprite(Context context, Bitmap bitmap, float width) {
		super(context, null, CustomApplication.getGenerator());
		this.width = (int) width;
		this.height = (int) (width * bitmap.getHeight() / bitmap.getWidth());
		vertexBuffer = SceneRenderer.makeFloatBuffer(vertices);
		// The bitmap is uploaded unflipped, so t = 0 (its first row) goes on the top edge.
		texCoordBuffer = SceneRenderer.makeFloatBuffer(new float[] {
				0f, 1f,
				1f, 1f,
				0f, 0f,
				1f, 0f });
	}

	public void setTextureAtlasId(int textureAtlasId) {
		this.textureAtlasId = textureAtlasId;
	}

	public void draw(GL10 gl, int textureName) {
		final float x0 = getLeftX();
		final float x1 = x0 + width;
		final float y1 = ResourceManager.screenHeight - getTopY();
		final float y0 = y1 - height;
		// Strip order: bottom-left, bottom-right, top-left, top-right.
		vertices[0] = x0; vertices[1] = y0;
		vertices[2] = x1; vertices[3] = y0;
		vertices[4] = x0; vertices[5] = y1;
		vertices[6] = x1; vertices[7] = y1;
		vertexBuffer.put(vertices);
		vertexBuffer.position(0);

		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureName);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	}
}
