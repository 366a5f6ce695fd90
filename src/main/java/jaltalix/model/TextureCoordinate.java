/*
 * Holds one u, v pair in two public, mutable floats.
 */
package jaltalix.model;

public class TextureCoordinate {
	public float u;
	public float v;

	public TextureCoordinate(float u, float v) {
		this.u = u;
		this.v = v;
	}
}
