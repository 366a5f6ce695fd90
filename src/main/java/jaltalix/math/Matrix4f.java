package jaltalix.math;

/**
 * A 4x4 matrix, m[row][column], starting as the identity. A point is transformed as a column
 * vector: the translation is m03, m13, m23.
 */
public class Matrix4f {
	public float m00, m01, m02, m03;
	public float m10, m11, m12, m13;
	public float m20, m21, m22, m23;
	public float m30, m31, m32, m33;

	public Matrix4f() {
		loadIdentity();
	}

	/**
	 * Copies all 16 values, so later changes to mat don't reach this matrix.
	 */
	public Matrix4f(Matrix4f mat) {
		set(mat.toArray());
	}

	/**
	 * Row-major: index r * 4 + c holds the value at row r, column c, the layout set and get rely
	 * on.
	 */
	private float[] toArray() {
		return new float[] { m00, m01, m02, m03, m10, m11, m12, m13, m20, m21, m22, m23, m30, m31, m32, m33 };
	}

	/**
	 * From 16 values in row-major order.
	 */
	private Matrix4f set(float[] m) {
		m00 = m[0]; m01 = m[1]; m02 = m[2]; m03 = m[3];
		m10 = m[4]; m11 = m[5]; m12 = m[6]; m13 = m[7];
		m20 = m[8]; m21 = m[9]; m22 = m[10]; m23 = m[11];
		m30 = m[12]; m31 = m[13]; m32 = m[14]; m33 = m[15];
		return this;
	}

	public void loadIdentity() {
		set(new float[] { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1 });
	}

	/**
	 * Translation, then rotation, then scale: rotMat's columns scaled by scale.x, y and z.
	 */
	public void setTransform(Vector3f position, Vector3f scale, Matrix3f rotMat) {
		set(new float[] {
				scale.x * rotMat.m00, scale.y * rotMat.m01, scale.z * rotMat.m02, position.x,
				scale.x * rotMat.m10, scale.y * rotMat.m11, scale.z * rotMat.m12, position.y,
				scale.x * rotMat.m20, scale.y * rotMat.m21, scale.z * rotMat.m22, position.z,
				0, 0, 0, 1 });
	}

	/**
	 * The upper 3x3 part and the bottom row are left as they are.
	 */
	public void setTranslation(Vector3f t) {
		m03 = t.x;
		m13 = t.y;
		m23 = t.z;
	}

	/**
	 * Replaces the upper 3x3 part with the rotation of q.
	 */
	public void setRotationQuaternion(Quaternion q) {
		// Any scale already in the upper 3x3 part is lost; the translation and the bottom row
		// stay.
		Matrix3f r = q.toRotationMatrix();
		m00 = r.m00; m01 = r.m01; m02 = r.m02;
		m10 = r.m10; m11 = r.m11; m12 = r.m12;
		m20 = r.m20; m21 = r.m21; m22 = r.m22;
	}

	/**
	 * Gives the first three columns the lengths x, y and z, keeping their directions.
	 */
	public void setScale(float x, float y, float z) {
		float[] s = { x, y, z };
		Matrix3f r = toRotationMatrix();
		for (int i = 0; i < 3; i++) {
			Vector3f c = r.getColumn(i);
			float len = (float) Math.sqrt(c.dot(c));
			// A zero-length column stays zero, as k is then 0. Example: column (0, 2, 0) with x =
			// 3 gives k = 1.5 and the column (0, 3, 0).
			float k = len == 0 ? 0 : s[i] / len;
			switch (i) {
			case 0:
				m00 *= k; m10 *= k; m20 *= k;
				break;
			case 1:
				m01 *= k; m11 *= k; m21 *= k;
				break;
			default:
				m02 *= k; m12 *= k; m22 *= k;
			}
		}
	}

	/**
	 * Copies the 16 values into matrix, row by row when rowMajor, else column by column as GL
	 * takes them.
	 */
	public void get(float[] matrix, boolean rowMajor) {
		float[] m = toArray();
		for (int r = 0; r < 4; r++) {
			for (int c = 0; c < 4; c++) {
				// Column-major puts row r, column c at c * 4 + r, so m03, m13 and m23 land in
				// slots 12, 13 and 14.
				matrix[rowMajor ? r * 4 + c : c * 4 + r] = m[r * 4 + c];
			}
		}
	}

	/**
	 * Returns a new matrix; this one is unchanged, as in add.
	 */
	public Matrix4f mult(float scalar) {
		float[] m = toArray();
		for (int i = 0; i < 16; i++) {
			m[i] *= scalar;
		}
		return new Matrix4f().set(m);
	}

	public Matrix4f add(Matrix4f mat) {
		float[] m = toArray();
		float[] o = mat.toArray();
		for (int i = 0; i < 16; i++) {
			m[i] += o[i];
		}
		return new Matrix4f().set(m);
	}

	/**
	 * Transforms a point: rotation, scale and translation.
	 */
	public Vector3f mult(Vector3f vec) {
		// The bottom row m30 to m33 is never read, so no perspective divide takes place.
		Vector3f store = multNormal(vec, null);
		store.x += m03;
		store.y += m13;
		store.z += m23;
		return store;
	}

	/**
	 * Transforms a direction: the translation is left out. store may be null or vec.
	 */
	public Vector3f multNormal(Vector3f vec, Vector3f store) {
		if (store == null) {
			store = new Vector3f();
		}
		// The components are read before any is written, which is what lets store be vec.
		float vx = vec.x, vy = vec.y, vz = vec.z;
		store.x = m00 * vx + m01 * vy + m02 * vz;
		store.y = m10 * vx + m11 * vy + m12 * vz;
		store.z = m20 * vx + m21 * vy + m22 * vz;
		return store;
	}

	/**
	 * A plain copy of the upper 3x3 part, any scale included; it is not normalized.
	 */
	public Matrix3f toRotationMatrix() {
		Matrix3f r = new Matrix3f();
		r.m00 = m00; r.m01 = m01; r.m02 = m02;
		r.m10 = m10; r.m11 = m11; r.m12 = m12;
		r.m20 = m20; r.m21 = m21; r.m22 = m22;
		return r;
	}

	/**
	 * fromRotationMatrix normalizes the columns, so a scale set by setScale or setTransform is
	 * dropped here.
	 */
	public Quaternion toRotationQuat() {
		return new Quaternion().fromRotationMatrix(toRotationMatrix());
	}

	public Vector3f toTranslationVector() {
		return new Vector3f(m03, m13, m23);
	}
}
