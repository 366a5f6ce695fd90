// Stand-in for the host game's MathHelper.
package net.minecraft.util;

public class MathHelper {
	/** sin */
	public static float func_76126_a(float f) {
		// The host's sine reads a lookup table, so its results differ slightly.
		return (float) Math.sin(f);
	}

	/** cos */
	public static float func_76134_b(float f) {
		return (float) Math.cos(f);
	}

	/** wrapAngleTo180_float: the same angle in [-180, 180) */
	public static float func_76142_g(float f) {
		f %= 360.0F;
		if (f >= 180.0F) {
			f -= 360.0F;
		}
		if (f < -180.0F) {
			f += 360.0F;
		}
		return f;
	}
}
