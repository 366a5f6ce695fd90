// Stand-in for the host game's Vec3, a mutable double vector.
package net.minecraft.util;

public class Vec3 {
	public double field_72450_a, field_72448_b, field_72449_c; // xCoord, yCoord, zCoord

	protected Vec3(double x, double y, double z) {
		field_72450_a = x;
		field_72448_b = y;
		field_72449_c = z;
	}

	/** createVectorHelper */
	public static Vec3 func_72443_a(double x, double y, double z) {
		return new Vec3(x, y, z);
	}

	/** crossProduct */
	public Vec3 func_72431_c(Vec3 v) {
		return new Vec3(field_72448_b * v.field_72449_c - field_72449_c * v.field_72448_b,
				field_72449_c * v.field_72450_a - field_72450_a * v.field_72449_c,
				field_72450_a * v.field_72448_b - field_72448_b * v.field_72450_a);
	}

	/** normalize: a vector shorter than 1.0E-4 gives the zero vector */
	public Vec3 func_72432_b() {
		double len = Math.sqrt(field_72450_a * field_72450_a + field_72448_b * field_72448_b + field_72449_c * field_72449_c);
		return len < 1.0E-4D ? new Vec3(0, 0, 0) : new Vec3(field_72450_a / len, field_72448_b / len, field_72449_c / len);
	}

	/** distanceTo */
	public double func_72438_d(Vec3 v) {
		double dx = v.field_72450_a - field_72450_a, dy = v.field_72448_b - field_72448_b, dz = v.field_72449_c - field_72449_c;
		return Math.sqrt(dx * dx + dy * dy + dz * dz);
	}
}
