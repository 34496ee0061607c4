/*
 * Holds one vertex as four floats in a buffer, with the math done by native methods from the
 * opengl-math library, which is loaded when the class is first initialized. Each instance method
 * passes its own buffer to the matching static native method.
 */
package ro.jalmelin.android.opengl.common;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class GlVertex
{
	static {
		System.loadLibrary("opengl-math");
	}

	public GlVertex() {
		// The w component starts at 1.0 for both plain constructors.
		allocate();
		set(data, 0.0f, 0.0f, 0.0f, 1.0f);
	}

	public GlVertex(float x, float y, float z) {
		allocate();
		set(data, x, y, z, 1.0f);
	}

	public GlVertex(GlVertex src) {
		allocate();
		assign(data, src.data);
	}

	private void allocate() {
		// Sixteen bytes hold x, y, z and w; a direct, native-order buffer lets the native code
		// read the floats in place.
		ByteBuffer bytes = ByteBuffer.allocateDirect(16);
		bytes.order(ByteOrder.nativeOrder());
		data = bytes.asFloatBuffer();
	}

	public void assign(GlVertex src) {
		assign(this.data, src.data);
	}

	public void add(GlVertex src) {
		add(this.data, src.data);
	}

	public void subtract(GlVertex src) {
		subtract(this.data, src.data);
	}

	public void normalize() {
		normalize(this.data);
	}

	public void scale(float factor) {
		scale(this.data, factor);
	}

	native private static void add(FloatBuffer dest, FloatBuffer src);
	native private static void assign(FloatBuffer dest, FloatBuffer src);
	native private static float dotProduct(FloatBuffer lhs, FloatBuffer rhs);
	native private static void normalize(FloatBuffer vec);
	native private static void scale(FloatBuffer v, float scalar);
	native private static void set(FloatBuffer target, float x, float y, float z, float w);
	native private static void subtract(FloatBuffer dest, FloatBuffer src);

	static public float dotProduct(GlVertex lhs, GlVertex rhs) {
		return dotProduct(lhs.data, rhs.data);
	}

	public FloatBuffer data;
}
