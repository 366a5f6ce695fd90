/*
 * Holds four float components, set only by the constructor and read through the public fields or
 * the getters.
 */
package jaltalix.math;

public class Vector4f {
	public float x;
	public float y;
	public float z;
	public float w;

	public Vector4f(float x, float y, float z, float w) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.w = w;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public float getZ() {
		return z;
	}

	public float getW() {
		return w;
	}
}
