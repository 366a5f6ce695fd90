/*
 * Holds a 3x3 matrix in nine public fields with the diagonal set to 1; getColumn copies one column
 * into a new vector.
 */
package jaltalix.math;

/**
 * A 3x3 matrix, m[row][column], starting as the identity.
 */
public class Matrix3f {
	public float m00 = 1, m01, m02;
	public float m10, m11 = 1, m12;
	public float m20, m21, m22 = 1;

	public Vector3f getColumn(int i) {
		switch (i) {
		case 0:
			return new Vector3f(m00, m10, m20);
		case 1:
			return new Vector3f(m01, m11, m21);
		case 2:
			return new Vector3f(m02, m12, m22);
		}
		// Any other index, such as -1 or 3, ends here.
		throw new IllegalArgumentException("column must be 0, 1 or 2");
	}
}
