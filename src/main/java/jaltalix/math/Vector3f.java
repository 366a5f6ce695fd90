package jaltalix.math;

/**
 * A three component vector. Methods ending in Local change this vector and return it; the others
 * return a new vector or write into the given store.
 */
public class Vector3f {
	/**
	 * final fixes only the reference; writing x, y or z of it changes it for every user.
	 */
	public static final Vector3f UNIT_XYZ = new Vector3f(1, 1, 1);

	public float x;
	public float y;
	public float z;

	/**
	 * (0, 0, 0), from the field defaults.
	 */
	public Vector3f() {
	}

	public Vector3f(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Vector3f(Vector3f copy) {
		this(copy.x, copy.y, copy.z);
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

	/**
	 * 0 is x, 1 is y, 2 is z.
	 */
	public float get(int index) {
		switch (index) {
		case 0:
			return x;
		case 1:
			return y;
		case 2:
			return z;
		}
		throw new IllegalArgumentException("index must be 0, 1 or 2");
	}

	public void set(int index, float value) {
		switch (index) {
		case 0:
			x = value;
			return;
		case 1:
			y = value;
			return;
		case 2:
			z = value;
			return;
		}
		throw new IllegalArgumentException("index must be 0, 1 or 2");
	}

	public Vector3f set(Vector3f vec) {
		x = vec.x;
		y = vec.y;
		z = vec.z;
		return this;
	}

	public Vector3f add(Vector3f vec) {
		return new Vector3f(x + vec.x, y + vec.y, z + vec.z);
	}

	/**
	 * Each component reads only its own pair before writing, so result may be this or vec; it must
	 * not be null.
	 */
	public Vector3f add(Vector3f vec, Vector3f result) {
		result.x = x + vec.x;
		result.y = y + vec.y;
		result.z = z + vec.z;
		return result;
	}

	public Vector3f addLocal(Vector3f vec) {
		return add(vec, this);
	}

	public Vector3f subtract(Vector3f vec) {
		return new Vector3f(x - vec.x, y - vec.y, z - vec.z);
	}

	public Vector3f mult(float scalar) {
		return new Vector3f(x * scalar, y * scalar, z * scalar);
	}

	/**
	 * Component by component product.
	 */
	public Vector3f mult(Vector3f vec) {
		return mult(vec, new Vector3f());
	}

	public Vector3f mult(Vector3f vec, Vector3f store) {
		store.x = x * vec.x;
		store.y = y * vec.y;
		store.z = z * vec.z;
		return store;
	}

	public Vector3f multLocal(float scalar) {
		x *= scalar;
		y *= scalar;
		z *= scalar;
		return this;
	}

	public Vector3f multLocal(Vector3f vec) {
		return mult(vec, this);
	}

	public Vector3f negate() {
		return new Vector3f(-x, -y, -z);
	}

	public Vector3f negateLocal() {
		return multLocal(-1);
	}

	/**
	 * Right-handed: (1, 0, 0) cross (0, 1, 0) is (0, 0, 1). The result is new, so v may be this.
	 */
	public Vector3f cross(Vector3f v) {
		return new Vector3f(y * v.z - z * v.y, z * v.x - x * v.z, x * v.y - y * v.x);
	}

	public float dot(Vector3f v) {
		return dot(v.x, v.y, v.z);
	}

	public float dot(float vx, float vy, float vz) {
		return x * vx + y * vy + z * vz;
	}

	/**
	 * Writes x, y and z into the first three slots; a null array gets a new one.
	 */
	public float[] toArray(float[] floats) {
		// A longer array keeps its other slots; a shorter one throws.
		if (floats == null) {
			floats = new float[3];
		}
		floats[0] = x;
		floats[1] = y;
		floats[2] = z;
		return floats;
	}
}
