package jaltalix.math;

/**
 * A two component vector; add and mult return new vectors.
 */
public class Vector2f {
	public float x;
	public float y;

	/**
	 * There is no default constructor, so both components are always given.
	 */
	public Vector2f(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public Vector2f add(Vector2f vec) {
		return new Vector2f(x + vec.x, y + vec.y);
	}

	public Vector2f mult(float scalar) {
		return new Vector2f(x * scalar, y * scalar);
	}
}
