// Stand-in for the host game's MovingObjectPosition, the result of a ray trace.
package net.minecraft.util;

/**
 * Only the hit point; the host's also gives hit type, block, side and entity.
 */
public class MovingObjectPosition {
	public Vec3 field_72307_f; // hitVec

	public MovingObjectPosition(Vec3 hitVec) {
		field_72307_f = hitVec;
	}
}
