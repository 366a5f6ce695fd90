package jaltalix.math;

/**
 * A rotation as x, y, z, w. a.mult(b) is the rotation b followed by a. Euler angles are in radians
 * in the order (x, y, z), applied x first, then z, then y.
 */
public class Quaternion {
	/**
	 * A new quaternion is the identity (0, 0, 0, 1).
	 */
	float x, y, z, w;

	public Quaternion() {
		w = 1;
	}

	public Quaternion(float x, float y, float z, float w) {
		set(x, y, z, w);
	}

	public Quaternion(Quaternion q) {
		set(q);
	}

	/**
	 * From Euler angles {x, y, z}.
	 */
	public Quaternion(float[] angles) {
		// angles needs at least three entries; fromAngles leaves the result normalized.
		fromAngles(angles[0], angles[1], angles[2]);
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

	public Quaternion set(float x, float y, float z, float w) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.w = w;
		return this;
	}

	public Quaternion set(Quaternion q) {
		return set(q.x, q.y, q.z, q.w);
	}

	public Quaternion mult(Quaternion q) {
		return mult(q, null);
	}

	/**
	 * this * q into res (a new quaternion when res is null); res may be this or q.
	 */
	public Quaternion mult(Quaternion q, Quaternion res) {
		if (res == null) {
			res = new Quaternion();
		}
		float qx = q.x, qy = q.y, qz = q.z, qw = q.w;
		// All four values are computed before set writes, so res may be this or q.
		return res.set(x * qw + y * qz - z * qy + w * qx,
				-x * qz + y * qw + z * qx + w * qy,
				x * qy - y * qx + z * qw + w * qz,
				-x * qx - y * qy - z * qz + w * qw);
	}

	public Quaternion multLocal(Quaternion q) {
		return mult(q, this);
	}

	public Vector3f mult(Vector3f v) {
		return mult(v, null);
	}

	/**
	 * Rotates v into store (a new vector when store is null); store may be v.
	 */
	public Vector3f mult(Vector3f v, Vector3f store) {
		if (store == null) {
			store = new Vector3f();
		}
		float vx = v.x, vy = v.y, vz = v.z;
		// t is 2 * (u x v) with u = (x, y, z), and the result is v + w * t + u x t; it is a pure
		// rotation only for a unit quaternion. Example: a 90 degree turn about z, z = w = 0.7071,
		// takes (1, 0, 0) to (0, 1, 0).
		float tx = 2 * (y * vz - z * vy);
		float ty = 2 * (z * vx - x * vz);
		float tz = 2 * (x * vy - y * vx);
		store.x = vx + w * tx + (y * tz - z * ty);
		store.y = vy + w * ty + (z * tx - x * tz);
		store.z = vz + w * tz + (x * ty - y * tx);
		return store;
	}

	public float dot(Quaternion q) {
		return x * q.x + y * q.y + z * q.z + w * q.w;
	}

	/**
	 * The squared length; no square root is taken.
	 */
	public float norm() {
		return dot(this);
	}

	/**
	 * A zero quaternion is left as it is.
	 */
	public Quaternion normalizeLocal() {
		float n = norm();
		if (n > 0) {
			float inv = (float) (1 / Math.sqrt(n));
			x *= inv;
			y *= inv;
			z *= inv;
			w *= inv;
		}
		return this;
	}

	/**
	 * Moves this toward q by blend along the shorter way and normalizes the result.
	 */
	public void nlerp(Quaternion q, float blend) {
		// q and -q are the same rotation; taking -q when the dot product is negative keeps to the
		// shorter way. blend 0 keeps this, 1 gives q or -q.
		float sign = dot(q) < 0 ? -1 : 1;
		float keep = 1 - blend;
		set(keep * x + sign * blend * q.x, keep * y + sign * blend * q.y,
				keep * z + sign * blend * q.z, keep * w + sign * blend * q.w);
		normalizeLocal();
	}

	/**
	 * Sets this to the spherical interpolation from q1 (t = 0) to q2 (t = 1) along the shorter
	 * way, and returns this.
	 */
	public Quaternion slerp(Quaternion q1, Quaternion q2, float t) {
		float cos = q1.dot(q2);
		float sign = 1;
		if (cos < 0) {
			cos = -cos;
			sign = -1;
		}
		// Within 0.001 of cos = 1, sin(theta) is near zero, so plain weights 1 - t and t are kept
		// and the result is not normalized. Example: cos = 0, t = 0.5 gives s0 = s1 = 0.7071.
		float s0 = 1 - t, s1 = t;
		if (1 - cos > 0.001f) {
			double theta = Math.acos(cos);
			double sin = Math.sin(theta);
			s0 = (float) (Math.sin((1 - t) * theta) / sin);
			s1 = (float) (Math.sin(t * theta) / sin);
		}
		s1 *= sign;
		// Every read of q1 and q2 comes before set, so this may be either of them.
		return set(s0 * q1.x + s1 * q2.x, s0 * q1.y + s1 * q2.y, s0 * q1.z + s1 * q2.z, s0 * q1.w + s1 * q2.w);
	}

	public Quaternion inverse() {
		return new Quaternion(this).inverseLocal();
	}

	public Quaternion inverseLocal() {
		// The conjugate divided by the squared length; for a unit quaternion only the signs of x,
		// y and z change. A zero quaternion is left as it is.
		float n = norm();
		if (n > 0) {
			float inv = 1 / n;
			set(-x * inv, -y * inv, -z * inv, w * inv);
		}
		return this;
	}

	/**
	 * Writes the rotation axis into axis and returns the angle in radians.
	 */
	public float toAngleAxis(Vector3f axis) {
		float sq = x * x + y * y + z * z;
		// The identity has no axis: (1, 0, 0) and angle 0 are reported.
		if (sq == 0) {
			if (axis != null) {
				axis.x = 1;
				axis.y = 0;
				axis.z = 0;
			}
			return 0;
		}
		float inv = (float) (1 / Math.sqrt(sq));
		if (axis != null) {
			axis.x = x * inv;
			axis.y = y * inv;
			axis.z = z * inv;
		}
		// The angle is right only for a unit quaternion; w is clamped so rounding past 1 can't
		// give NaN.
		return (float) (2 * Math.acos(Math.max(-1, Math.min(1, w))));
	}

	public Quaternion fromAngles(float xAngle, float yAngle, float zAngle) {
		double sx = Math.sin(xAngle / 2), cx = Math.cos(xAngle / 2);
		double sy = Math.sin(yAngle / 2), cy = Math.cos(yAngle / 2);
		double sz = Math.sin(zAngle / 2), cz = Math.cos(zAngle / 2);
		double cycz = cy * cz, sysz = sy * sz, cysz = cy * sz, sycz = sy * cz;
		set((float) (cycz * sx + sysz * cx), (float) (sycz * cx + cysz * sx),
				(float) (cysz * cx - sycz * sx), (float) (cycz * cx - sysz * sx));
		return normalizeLocal();
	}

	/**
	 * The Euler angles {x, y, z} that fromAngles turns back into this rotation.
	 */
	public float[] toAngles(float[] angles) {
		if (angles == null) {
			angles = new float[3];
		}
		// Dividing by unit lets a quaternion that is not normalized give the same angles.
		float sqw = w * w, sqx = x * x, sqy = y * y, sqz = z * z;
		float unit = sqx + sqy + sqz + sqw;
		float test = x * y + z * w;
		// test / unit is 0.5 when the z angle is exactly 90 degrees; past 0.499 of it, x and y
		// turn about the same axis, so x is set to 0 and y takes the whole turn.
		if (test > 0.499f * unit) {
			angles[1] = (float) (2 * Math.atan2(x, w));
			angles[2] = (float) (Math.PI / 2);
			angles[0] = 0;
		} else if (test < -0.499f * unit) {
			angles[1] = (float) (-2 * Math.atan2(x, w));
			angles[2] = (float) (-Math.PI / 2);
			angles[0] = 0;
		} else {
			angles[1] = (float) Math.atan2(2 * y * w - 2 * x * z, sqx - sqy - sqz + sqw);
			angles[2] = (float) Math.asin(2 * test / unit);
			angles[0] = (float) Math.atan2(2 * x * w - 2 * y * z, -sqx + sqy - sqz + sqw);
		}
		return angles;
	}

	/**
	 * Sets this to the rotation about x by rx, then about y by ry, then about z by rz (fixed
	 * axes), and returns this.
	 */
	public Quaternion rotate2(float rx, float ry, float rz) {
		Quaternion qx = new Quaternion((float) Math.sin(rx / 2), 0, 0, (float) Math.cos(rx / 2));
		Quaternion qy = new Quaternion(0, (float) Math.sin(ry / 2), 0, (float) Math.cos(ry / 2));
		Quaternion qz = new Quaternion(0, 0, (float) Math.sin(rz / 2), (float) Math.cos(rz / 2));
		// Since a.mult(b) applies b first, qz * qy * qx applies x, then y, then z. Each factor is
		// unit, so the product is too.
		return set(qz.mult(qy).mult(qx));
	}

	public Matrix3f toRotationMatrix() {
		return toRotationMatrix(new Matrix3f());
	}

	public Matrix3f toRotationMatrix(Matrix3f m) {
		float n = norm();
		// Dividing by the squared length lets a quaternion that is not normalized still give a
		// rotation; a zero quaternion gives s = 0 and so the identity.
		float s = (n == 1f) ? 2f : (n > 0f) ? 2f / n : 0;
		float xs = x * s, ys = y * s, zs = z * s;
		float xx = x * xs, xy = x * ys, xz = x * zs, xw = w * xs;
		float yy = y * ys, yz = y * zs, yw = w * ys;
		float zz = z * zs, zw = w * zs;
		m.m00 = 1 - (yy + zz);
		m.m01 = xy - zw;
		m.m02 = xz + yw;
		m.m10 = xy + zw;
		m.m11 = 1 - (xx + zz);
		m.m12 = yz - xw;
		m.m20 = xz - yw;
		m.m21 = yz + xw;
		m.m22 = 1 - (xx + yy);
		return m;
	}

	/**
	 * Sets this from a rotation matrix; the columns are normalized first, so a scale is ignored.
	 */
	public Quaternion fromRotationMatrix(Matrix3f m) {
		Vector3f c0 = m.getColumn(0), c1 = m.getColumn(1), c2 = m.getColumn(2);
		float[] l = { c0.dot(c0), c1.dot(c1), c2.dot(c2) };
		for (int i = 0; i < 3; i++) {
			// A zero-length column keeps a factor of 1, so there is no division by zero.
			l[i] = l[i] == 0 ? 1 : (float) (1 / Math.sqrt(l[i]));
		}
		float m00 = c0.x * l[0], m10 = c0.y * l[0], m20 = c0.z * l[0];
		float m01 = c1.x * l[1], m11 = c1.y * l[1], m21 = c1.z * l[1];
		float m02 = c2.x * l[2], m12 = c2.y * l[2], m22 = c2.z * l[2];
		float t = m00 + m11 + m22;
		// Each branch takes the square root of the largest of 4w^2, 4x^2, 4y^2 and 4z^2, so s is
		// never near zero. Example: the identity gives t = 3, s = 2, w = 1 and x = y = z = 0.
		if (t >= 0) {
			float s = (float) Math.sqrt(t + 1);
			w = 0.5f * s;
			s = 0.5f / s;
			return set((m21 - m12) * s, (m02 - m20) * s, (m10 - m01) * s, w);
		} else if (m00 > m11 && m00 > m22) {
			float s = (float) Math.sqrt(1 + m00 - m11 - m22);
			float qx = 0.5f * s;
			s = 0.5f / s;
			return set(qx, (m10 + m01) * s, (m02 + m20) * s, (m21 - m12) * s);
		} else if (m11 > m22) {
			float s = (float) Math.sqrt(1 + m11 - m00 - m22);
			float qy = 0.5f * s;
			s = 0.5f / s;
			return set((m10 + m01) * s, qy, (m21 + m12) * s, (m02 - m20) * s);
		}
		float s = (float) Math.sqrt(1 + m22 - m00 - m11);
		float qz = 0.5f * s;
		s = 0.5f / s;
		return set((m02 + m20) * s, (m21 + m12) * s, qz, (m10 - m01) * s);
	}
}
