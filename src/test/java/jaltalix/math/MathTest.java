/*
 * Checks the Quaternion, Matrix3f and Matrix4f classes of jaltalix.math against rotations built by
 * hand with about. Floats are compared within E, vectors with assertVec, and quaternions with
 * assertSameRotation, which accepts either sign. The tests cover multiplication order, inverse,
 * slerp and nlerp, Euler angle order, conversion to matrices, and the scale, rotate, translate
 * order of setTransform.
 */
package jaltalix.math;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MathTest {
	/**
	 * The tolerance allows for float rounding in sine, cosine and products.
	 */
	private static final float E = 1e-4f;

	private static void assertVec(float x, float y, float z, Vector3f v) {
		assertEquals(x, v.x, E);
		assertEquals(y, v.y, E);
		assertEquals(z, v.z, E);
	}

	private static void assertSameRotation(Quaternion a, Quaternion b) {
		// q and -q are the same rotation
		float sign = a.dot(b) < 0 ? -1 : 1;
		assertEquals(a.getX(), sign * b.getX(), E);
		assertEquals(a.getY(), sign * b.getY(), E);
		assertEquals(a.getZ(), sign * b.getZ(), E);
		assertEquals(a.getW(), sign * b.getW(), E);
	}

	private static Quaternion about(float angle, float x, float y, float z) {
		// A unit quaternion holds the half angle. For π/2 about y, s and w are both sin(π/4) ≈
		// 0.7071.
		float s = (float) Math.sin(angle / 2);
		return new Quaternion(x * s, y * s, z * s, (float) Math.cos(angle / 2));
	}

	@Test
	public void multiplyAppliesTheRightOperandFirstAndInverseUndoes() {
		Quaternion yaw = about((float) Math.PI / 2, 0, 1, 0);
		Quaternion pitch = about((float) Math.PI / 2, 1, 0, 0);
		// pitch first: z turns to -y, then the yaw leaves it there
		assertVec(0, -1, 0, yaw.mult(pitch).mult(new Vector3f(0, 0, 1)));
		// yaw first: z turns to x, then the pitch leaves it there
		assertVec(1, 0, 0, pitch.mult(yaw).mult(new Vector3f(0, 0, 1)));
		Vector3f v = new Vector3f(1, 2, 3);
		// The inverse turns a rotated vector back to (1, 2, 3).
		assertVec(1, 2, 3, yaw.inverse().mult(yaw.mult(v)));
		Quaternion q = new Quaternion(yaw);
		// multLocal on a copy of yaw gives the same rotation as yaw.mult(pitch).
		q.multLocal(pitch);
		assertSameRotation(yaw.mult(pitch), q);
		// a store that is the input itself
		Vector3f same = new Vector3f(0, 0, 1);
		yaw.mult(same, same);
		// (1, 0, 0) shows that writing into the input vector did not spoil the rotation.
		assertVec(1, 0, 0, same);
	}

	@Test
	public void slerpAndNlerpGoHalfwayTheShortWay() {
		Quaternion a = new Quaternion();
		Quaternion b = about((float) Math.PI / 2, 0, 0, 1);
		// Halfway from no rotation to a quarter turn about z is an eighth turn about z.
		assertSameRotation(about((float) Math.PI / 4, 0, 0, 1), new Quaternion().slerp(a, b, 0.5f));
		Quaternion n = new Quaternion(a);
		n.nlerp(b, 0.5f);
		assertSameRotation(about((float) Math.PI / 4, 0, 0, 1), n);
		// the same rotation written as -q is still reached the short way
		Quaternion negB = new Quaternion(-b.getX(), -b.getY(), -b.getZ(), -b.getW());
		assertSameRotation(about((float) Math.PI / 4, 0, 0, 1), new Quaternion().slerp(a, negB, 0.5f));
		// t = 1 lands exactly on b.
		assertSameRotation(b, new Quaternion().slerp(a, b, 1));
	}

	@Test
	public void anglesRoundTrip() {
		Quaternion q = new Quaternion().fromAngles(0.3f, -0.7f, 0.2f);
		float[] angles = q.toAngles(null);
		assertEquals(0.3f, angles[0], E);
		assertEquals(-0.7f, angles[1], E);
		assertEquals(0.2f, angles[2], E);
		// The float array constructor gives the same rotation as fromAngles with the same x, y, z.
		assertSameRotation(q, new Quaternion(new float[] { 0.3f, -0.7f, 0.2f }));
		// fromAngles applies x, then z, then y
		Quaternion order = about(-0.7f, 0, 1, 0).mult(about(0.2f, 0, 0, 1)).mult(about(0.3f, 1, 0, 0));
		assertSameRotation(order, q);
		// rotate2 applies x, then y, then z
		Quaternion r = new Quaternion().rotate2(0.3f, -0.7f, 0.2f);
		assertSameRotation(about(0.2f, 0, 0, 1).mult(about(-0.7f, 0, 1, 0)).mult(about(0.3f, 1, 0, 0)), r);
	}

	@Test
	public void rotationMatrixAgreesWithTheQuaternion() {
		Quaternion q = new Quaternion().fromAngles(0.4f, 1.1f, -0.6f);
		Matrix4f m = new Matrix4f();
		m.setRotationQuaternion(q);
		Vector3f v = new Vector3f(0.5f, -2, 1.5f);
		Vector3f byQ = q.mult(v);
		assertVec(byQ.x, byQ.y, byQ.z, m.mult(v));
		Matrix3f r = q.toRotationMatrix();
		// Column 0 of the rotation matrix is where the x axis goes.
		Vector3f c = r.getColumn(0);
		Vector3f x = q.mult(new Vector3f(1, 0, 0));
		assertVec(x.x, x.y, x.z, c);
		assertSameRotation(q, m.toRotationQuat());
		// a scaled matrix still gives its rotation
		m.setScale(2, 3, 4);
		assertSameRotation(q, m.toRotationQuat());
		// Column 2's length becomes the z scale of 4.
		assertEquals(4, Math.sqrt(m.m02 * m.m02 + m.m12 * m.m12 + m.m22 * m.m22), E);
	}

	@Test
	public void transformScalesRotatesThenTranslates() {
		Matrix4f m = new Matrix4f();
		// Translation (10, 20, 30), scale 2 and a quarter turn about y.
		m.setTransform(new Vector3f(10, 20, 30), new Vector3f(2, 2, 2), about((float) Math.PI / 2, 0, 1, 0).toRotationMatrix(new Matrix3f()));
		// (0, 0, 1) scales to (0, 0, 2), turns to (2, 0, 0) and moves to (12, 20, 30). multNormal
		// stops before the move.
		assertVec(10 + 2, 20, 30, m.mult(new Vector3f(0, 0, 1)));
		assertVec(2, 0, 0, m.multNormal(new Vector3f(0, 0, 1), null));
		assertVec(10, 20, 30, m.toTranslationVector());
		float[] gl = new float[16];
		m.get(gl, false);
		// Without transposing, the translation sits at index 12. Transposed, it sits at index 3.
		assertEquals(10, gl[12], E);
		m.get(gl, true);
		assertEquals(10, gl[3], E);
		Matrix4f blend = m.mult(0.25f).add(new Matrix4f().mult(0.75f));
		// m takes (1, 0, 0) to (2, 0, 0), turns it to (0, 0, -2) and moves it to (10, 20, 28). A
		// quarter of that plus three quarters of (1, 0, 0) is (3.25, 5, 7).
		assertVec(0.25f * 10 + 0.75f, 0.25f * 20, 0.25f * 28, blend.mult(new Vector3f(1, 0, 0)));
	}
}
